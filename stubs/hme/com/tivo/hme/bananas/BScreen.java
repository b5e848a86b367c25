/*
 * Stand-in for TiVo's Bananas toolkit, which no registry serves: a full-screen view with a below
 * and a normal layer. Keys go to the view set by setFocus, else the focus default, else the
 * screen itself.
 */
package com.tivo.hme.bananas;

public class BScreen extends BView {

	private final BView below;
	private final BView normal;
	private BView focus;
	private BView focusDefault;

	public BScreen(BApplication app) {
		super(app.getRoot(), 0, 0, app.getWidth(), app.getHeight());
		setVisible(false);
		below = new BView(this, 0, 0, getWidth(), getHeight());
		normal = new BView(this, 0, 0, getWidth(), getHeight());
	}

	public BView getBelow() {
		return below;
	}

	public BView getNormal() {
		return normal;
	}

	public void setFocusDefault(BView view) {
		focusDefault = view;
	}

	public void setFocus(BView view) {
		focus = view;
	}

	public BView getFocus() {
		return focus != null ? focus : focusDefault != null ? focusDefault : this;
	}

	/** Called when the screen is pushed (isReturn false) and when the screen above is popped. */
	public boolean handleEnter(Object arg, boolean isReturn) {
		return true;
	}
}
