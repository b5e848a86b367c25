/*
 * Stand-in for TiVo's Bananas toolkit, which no registry serves: a line of text. Shown as its
 * value; in a list row also with its bold font and colour.
 */
package com.tivo.hme.bananas;

import java.awt.Color;

public class BText extends BView {

	private Object value = "";
	private String font = "";
	private Color color;

	public BText(BView parent, int x, int y, int width, int height) {
		super(parent, x, y, width, height);
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setShadow(Color color, int offset) {}

	public void setShadow(boolean shadow) {}

	public void setFlags(int flags) {}

	public String toString() {
		return String.valueOf(value);
	}

	public void show(StringBuilder out, String mark) {
		if (!isShown() || toString().isEmpty()) {
			return;
		}
		out.append(mark).append(this);
		if (!mark.isEmpty() && font.contains("bold")) {
			out.append("  (bold)");
		}
		if (!mark.isEmpty() && color != null) {
			out.append(Color.YELLOW.equals(color) ? "  (yellow)" : String.format("  (#%06x)", color.getRGB() & 0xffffff));
		}
		out.append('\n');
	}
}
