/*
 * Stand-in for TiVo's Bananas toolkit, which no registry serves: the application, with its stack
 * of screens. Only the top screen is visible. The host (hmehost.Launcher) calls init, then hands
 * in keys with dispatch on the event thread of Ticker; actions posted while an event is handled
 * are delivered after it.
 */
package com.tivo.hme.bananas;

import com.tivo.hme.interfaces.IContext;
import com.tivo.hme.sdk.HmeConstants;
import com.tivo.hme.sdk.HmeEvent;
import com.tivo.hme.sdk.Resource;
import com.tivo.hme.sdk.View;
import com.tivo.hme.sdk.util.Ticker;

import java.util.ArrayDeque;
import java.util.Deque;

public class BApplication implements HmeConstants {

	private IContext context;
	private BView root;
	private BView below;
	private final Deque<BScreen> screens = new ArrayDeque<>();
	private final Deque<HmeEvent> posted = new ArrayDeque<>();
	private volatile boolean closing;

	public void init(IContext context) throws Exception {
		this.context = context;
		root = new BView(this, 640, 480);
		below = new BView(root, 0, 0, 640, 480);
	}

	public IContext getContext() {
		return context;
	}

	public BApplication getApp() {
		return this;
	}

	public BView getRoot() {
		return root;
	}

	public BView getBelow() {
		return below;
	}

	public int getWidth() {
		return root.getWidth();
	}

	public int getHeight() {
		return root.getHeight();
	}

	public int getID() {
		return 1;
	}

	public void setSkin(BResSkin skin) {}

	public BScreen getCurrentScreen() {
		return screens.peek();
	}

	public void push(BScreen screen, int transition) {
		push(screen, transition, null);
	}

	public void push(BScreen screen, int transition, Object arg) {
		if (!screens.isEmpty()) {
			screens.peek().setVisible(false);
		}
		screens.push(screen);
		screen.setVisible(true);
		screen.handleEnter(arg, false);
	}

	public void pop() {
		pop(null);
	}

	/** Popping the last screen does nothing. */
	public void pop(Object arg) {
		if (screens.size() > 1) {
			screens.pop().setVisible(false);
			screens.peek().setVisible(true);
			screens.peek().handleEnter(arg, true);
		}
	}

	/** Sounds are the receiver's; none is heard here. */
	public void play(String sound) {}

	public void flush() {}

	public boolean isApplicationClosing() {
		return closing;
	}

	public void setActive(boolean active) {
		closing = !active;
	}

	public void acknowledgeIdle(boolean handled) {}

	public boolean handleIdle(boolean isIdle) {
		return false;
	}

	public boolean handleAction(BView view, Object action) {
		return false;
	}

	public Resource getResource(Object what) {
		return root.getResource(what);
	}

	/** The event comes back from the receiver when the animation ends. */
	public void sendEvent(HmeEvent event, Resource animation) {
		Ticker.master.later(animation.millis, () -> {
			dispatch(event);
			return null;
		});
	}

	void post(HmeEvent event) {
		posted.add(event);
	}

	/** An event for the top screen: to its focus, then up the parents; then the posted actions. */
	public void dispatch(HmeEvent event) {
		try {
			View view = closing || screens.isEmpty() ? null : screens.peek().getFocus();
			for (; view != null; view = view.getParent()) {
				if (view instanceof BView && ((BView) view).handleEvent(event)) {
					break;
				}
			}
		} finally {
			while (!posted.isEmpty()) {
				deliver((BEvent.Action) posted.remove());
			}
		}
	}

	private void deliver(BEvent.Action action) {
		for (View view = action.getView(); view != null; view = view.getParent()) {
			if (view instanceof BView && ((BView) view).handleAction(action.getView(), action.getAction())) {
				return;
			}
		}
		handleAction(action.getView(), action.getAction());
	}
}
