package com.lantaza.tivoslimserverclient;

import com.tivo.hme.bananas.BList;
import com.tivo.hme.bananas.BText;
import com.tivo.hme.bananas.BView;

/**
 * A scrolling block of text, one row per added line. It has no arrow actions, so SELECT and LEFT
 * go on to the screen.
 */
public class ScrollText extends BList {

	public ScrollText(BView parent, int x, int y, int width, int height, int rowHeight) {
		super(parent, x, y, width, height, rowHeight);
	}

	protected void createRow(BView parent, int index) {
		BText text = new BText(parent, 0, 0, parent.getWidth(), parent.getHeight());
		text.setFont("default-18.font");
		text.setFlags(RSRC_HALIGN_LEFT);
		text.setValue(get(index));
	}
}
