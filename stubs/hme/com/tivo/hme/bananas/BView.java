/*
 * Stand-in for TiVo's Bananas toolkit, which no registry serves: a view that takes part in focus,
 * keys and actions. A key goes to the focused view's handleEvent, then up its parents; an action
 * posted with postEvent goes to handleAction of its view, then up its parents to the application.
 */
package com.tivo.hme.bananas;

import com.tivo.hme.sdk.HmeEvent;
import com.tivo.hme.sdk.View;

public class BView extends View {

	private BHighlights highlights;

	public BView(BView parent, int x, int y, int width, int height) {
		super(parent, x, y, width, height);
	}

	/** The root view of an application. */
	BView(BApplication app, int width, int height) {
		super(app, null, width, height);
	}

	public BApplication getBApp() {
		return getApp();
	}

	/** Hands a key press to handleKeyPress; other events are not this view's. */
	public boolean handleEvent(HmeEvent event) {
		if (event instanceof HmeEvent.Key) {
			HmeEvent.Key key = (HmeEvent.Key) event;
			if (key.getAction() == KEY_PRESS) {
				return handleKeyPress(key.getCode(), key.getRawCode());
			}
		}
		return false;
	}

	public boolean handleKeyPress(int code, long rawcode) {
		return false;
	}

	public boolean handleAction(BView view, Object action) {
		return false;
	}

	/** Delivered after the current event. */
	public void postEvent(HmeEvent event) {
		getBApp().post(event);
	}

	/** Focus moves only by setFocus here, so this changes nothing. */
	public void setFocusable(boolean focusable) {}

	public boolean hasFocus() {
		for (View view = this; view != null; view = view.getParent()) {
			if (view instanceof BScreen) {
				return ((BScreen) view).getFocus() == this;
			}
		}
		return false;
	}

	public BHighlights getHighlights() {
		if (highlights == null) {
			highlights = new BHighlights();
		}
		return highlights;
	}
}
