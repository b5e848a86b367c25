/*
 * Stand-in for TiVo's Bananas toolkit, which no registry serves: a button showing its resource.
 * Focus moves only by setFocus here, so its arrows are not kept.
 */
package com.tivo.hme.bananas;

public class BButton extends BView {

	public BButton(BView parent, int x, int y, int width, int height) {
		super(parent, x, y, width, height);
	}

	public void setBarAndArrows(int bar, int offset, Object left, Object right, Object up, Object down,
			boolean inside) {}
}
