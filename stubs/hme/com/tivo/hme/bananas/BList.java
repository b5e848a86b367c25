/*
 * Stand-in for TiVo's Bananas toolkit, which no registry serves: a list with one focused row.
 * UP/DOWN move the focus, CHANNELUP/DOWN a page; LEFT/RIGHT post the actions given to
 * setBarAndArrows, or pass the key on. A row is made by createRow when it is first shown, and
 * kept until its item is removed; show() writes the rows of the page that holds the focus.
 */
package com.tivo.hme.bananas;

import java.util.ArrayList;
import java.util.List;

public abstract class BList extends BView {

	private final int rowHeight;
	private final List<Object> items = new ArrayList<>();
	private final List<BView> rows = new ArrayList<>();
	private int focus;
	private int top;
	private Object leftAction;
	private Object rightAction;

	public BList(BView parent, int x, int y, int width, int height, int rowHeight) {
		super(parent, x, y, width, height);
		this.rowHeight = rowHeight;
	}

	protected abstract void createRow(BView parent, int index);

	public void add(Object item) {
		add(items.size(), item);
	}

	public void add(int index, Object item) {
		items.add(index, item);
		rows.add(index, null);
	}

	public Object get(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	public void remove(int index) {
		items.remove(index);
		BView row = rows.remove(index);
		if (row != null) {
			row.remove();
		}
	}

	/** The focused row, or -1 when the list is empty. */
	public int getFocus() {
		return items.isEmpty() ? -1 : clamp(focus);
	}

	public void setFocus(int index, boolean animate) {
		focus = clamp(index);
	}

	/** The focus is clamped where it is read, so a row removed and put back leaves it in place. */
	private int clamp(int index) {
		return Math.max(0, Math.min(index, items.size() - 1));
	}

	/** Makes the rows not made yet. */
	public void refresh() {
		for (int i = 0; i < items.size(); i++) {
			row(i);
		}
	}

	public void setBarAndArrows(int bar, int offset, Object left, Object right) {
		leftAction = left;
		rightAction = right;
	}

	/** How many rows the list shows at once. */
	private int page() {
		return Math.max(1, getHeight() / rowHeight);
	}

	public boolean handleKeyPress(int code, long rawcode) {
		switch (code) {
			case KEY_UP:
				return moveFocus(-1);
			case KEY_DOWN:
				return moveFocus(1);
			case KEY_CHANNELUP:
				return moveFocus(-page());
			case KEY_CHANNELDOWN:
				return moveFocus(page());
			case KEY_LEFT:
				return arrow(leftAction);
			case KEY_RIGHT:
				return arrow(rightAction);
		}
		return super.handleKeyPress(code, rawcode);
	}

	private boolean moveFocus(int by) {
		int from = clamp(focus);
		int to = clamp(from + by);
		if (items.isEmpty() || to == from) {
			return false;
		}
		focus = to;
		return true;
	}

	private boolean arrow(Object action) {
		if (action == null) {
			return false;
		}
		postEvent(new BEvent.Action(this, action));
		return true;
	}

	private BView row(int index) {
		if (rows.get(index) == null) {
			BView row = new BView(this, 0, index * rowHeight, getWidth(), rowHeight);
			rows.set(index, row);
			createRow(row, index);
		}
		return rows.get(index);
	}

	public String toString() {
		return items.toString();
	}

	public void show(StringBuilder out, String mark) {
		if (!isShown()) {
			return;
		}
		int at = clamp(focus);
		top = Math.max(Math.min(top, at), at - page() + 1);
		for (int i = top; i < Math.min(items.size(), top + page()); i++) {
			row(i).show(out, mark + (i == at ? "> " : "  "));
		}
	}
}
