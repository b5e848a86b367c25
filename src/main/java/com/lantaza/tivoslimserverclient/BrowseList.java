/*
 * Shared list widget for the browse screens. It draws each element as one left-aligned text row
 * and turns remote keys into screen actions or player commands.
 */
package com.lantaza.tivoslimserverclient;

import com.tivo.hme.bananas.BEvent;
import com.tivo.hme.bananas.BList;
import com.tivo.hme.bananas.BText;
import com.tivo.hme.bananas.BView;

import java.io.IOException;

/**
 * Base list for the browse screens. Info pops to home, select posts "push", and reverse and
 * forward step the playlist index by -1 and +1.
 */
class BrowseList extends BList {
public BrowseList (BView parent, int x, int y, int width, int height, int rowHeight)
{
   super(parent, x, y, width, height, rowHeight);
   // The bar's left and right arrows send "pop" and "push" actions, which the owning screen picks
   // up in handleAction.
   this.setBarAndArrows(Integer.MAX_VALUE, 0, "pop", "push");
}

public void createRow(BView parent, int index) {
	BText text = new BText( parent, 0, 0, parent.getWidth(), parent.getHeight());
	text.setFont( "default-20.font");
	text.setFlags(RSRC_HALIGN_LEFT);
	text.setValue(this.get(index));		
}		

public boolean handleKeyPress(int code, long rawcode) {
	switch (code){
	case KEY_INFO:
		// back to the home screen
		getBApp().pop("home");
		return true;
	case KEY_SELECT:
		this.postEvent(new BEvent.Action(this, "push"));
		return true;
	case KEY_REVERSE:
		// Returns true only when both the command and the message succeed. On IOException the case
		// breaks and the key falls through to BList's default handling.
		try {
			((TivoSlimserverClient)this.getApp()).runCommand("playlist index -1");
			((TivoSlimserverClient)this.getApp()).showMessage("playing previous song...");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		break;
	case KEY_FORWARD:
		try {
			((TivoSlimserverClient)this.getApp()).runCommand("playlist index +1");
			((TivoSlimserverClient)this.getApp()).showMessage("playing next song...");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		break;
	}
	return super.handleKeyPress( code, rawcode );
}
}
