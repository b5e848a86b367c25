/*
 * Builds a read-only help screen listing remote-control shortcuts in a focusable scrolling text
 * area, with a Done button underneath. The Done button, the Left key and the Select key each post
 * a "pop" action from this screen. The constructor must finish building the text before setting
 * default focus, so that the text receives page keys on entry.
 */
package com.lantaza.tivoslimserverclient;

import com.tivo.hme.bananas.BApplication;
import com.tivo.hme.bananas.BButton;
import com.tivo.hme.bananas.BEvent;
import com.tivo.hme.bananas.BHighlights;

import java.awt.Color;
import java.io.IOException;

public class SettingsShortcuts extends ScreenTemplate
{
	ScrollText scrollText;
	BrowseList list;
	
	public SettingsShortcuts(BApplication app) throws IOException {
		super(app);
		// The button's top edge sits 48 + 50 pixels above the screen's bottom edge, below the text
		// area.
		BButton done = new BButton(getNormal(), 
				96, 
				getHeight()-48-50, 
				150, 
				35);
		done.setResource(createText("default-18.font", Color.white, "Done"));
		// The highlight bar's left arrow posts the "pop" action, the same action as the Left key,
		// and no other arrow has an action.
		done.setBarAndArrows(Integer.MAX_VALUE, 0, "pop", null, null, null, true);
		scrollText = new ScrollText(getNormal(), 
				96, 
				83, 
				getWidth()-128-35, 
				getHeight()-96-120, 
				30);
		BHighlights h = scrollText.getHighlights();
		// Page-up and page-down hints on the text's highlights signal that the text area scrolls.
		h.setPageHint("pageup", 83886112, 50331648);
		h.setPageHint("pagedown", 83886112, 83886080);
		scrollText.setFocusable(true);
		// Each add call is one display row, so longer sentences are split by hand across two calls
		// and empty strings give blank spacer rows.
		scrollText.add("There are a number of Tivo Remote shortcuts that you can use");
		scrollText.add("while browsing:");
		scrollText.add("");
		scrollText.add("On any screen use the Info button to return to the main info screen.");
		scrollText.add("");
		scrollText.add("While browsing:");
		scrollText.add("The Play button will play the selected item right away.");
		scrollText.add("The Thumbs Up button will add the selected item to the song queue.");
		scrollText.add("The Advance button (->|) will play the selected item next.");
		scrollText.add("");
		scrollText.add("Song Queue screen:");
		scrollText.add("The Select button will play the selected item.");
		scrollText.add("The Clear button will remove the selected item from the queue.");
		scrollText.add("The Thumbs Up button will move the selected item up in the queue.");
		scrollText.add("The Thumbs Down button will move the selected item down in the");
		scrollText.add("queue.");
		scrollText.add("");
		scrollText.add("Now Playing Screen:");
		scrollText.add("The FWD (fast forward) button will skip to the next song in the");
		scrollText.add("queue.");
		scrollText.add("The Back (rewind) button will skip to the previous song in the");
		scrollText.add("queue.");
		scrollText.add("The Pause button will pause playback.");
		scrollText.add("The Play button will resume playback.");
		// Focus starts on the text rather than the Done button, so paging scrolls the help
		// straight away.
		setFocusDefault(scrollText);
	}
	
	public String toString()
	{
		return "Shortcuts";
	}

	public boolean handleKeyPress(int code, long rawcode)
    {
		// Left and select post the same "pop" as the Done button; any other key falls through to
		// the default handling.
		switch(code) {
		case KEY_LEFT:
			postEvent(new BEvent.Action(this, "pop"));
			return true;
		case KEY_SELECT:
			postEvent(new BEvent.Action(this, "pop"));
			return true;
		}
		return super.handleKeyPress(code, rawcode);    	
	}
}
