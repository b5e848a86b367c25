/*
 * Shows the server's genres and lets the user open or queue one. The constructor sends "genres 0
 * 1000" through loadBrowseItems, which turns the reply into Genre rows. Select posts "push", and
 * handleAction then pushes a BrowseArtist screen with a "genre_id:<id>" filter. Play, advance and
 * thumbs up send playlistcontrol commands for the focused genre.
 */
package com.lantaza.tivoslimserverclient;

import com.tivo.hme.bananas.BApplication;
import com.tivo.hme.bananas.BEvent;
import com.tivo.hme.bananas.BHighlights;
import com.tivo.hme.bananas.BView;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.StringTokenizer;

public class BrowseGenre extends ScreenTemplate {
	/**
	 * Read from the application once, when the screen is built, and put in front of every
	 * playlistcontrol command this screen sends.
	 */
	String cmdprefix = ((TivoSlimserverClient)getApp()).cmdprefix;
	BrowseList list;
	/**
	 * Loading happens inside the constructor, so an IOException from the server reaches the caller
	 * and no screen is returned; BrowseMain then tries again on the next select.
	 */
	public BrowseGenre(BApplication app) throws IOException {
		super(app);
		list = new BrowseList(getNormal(), 96, 103, 	getWidth()-96-32-50, 320, 35);
		BHighlights h = list.getHighlights();
		// page hint placement
		h.setPageHint("pageup", 83886112, 50331648);
		h.setPageHint("pagedown", 83886112, 83886080);
		
		loadBrowseItems("genres 0 1000");
	}
	public boolean handleEnter(Object arg,  boolean isReturn )
    {
		// if home -> pop 
		if (isReturn && arg != null && arg instanceof String) {
			// A returning "home" argument is passed on by popping this screen with the same
			// argument.
			if (arg.toString() == "home") {
				getBApp().pop("home");
				return true;
			}
		}
		return super.handleEnter(arg, isReturn);
    }
	public boolean handleAction(BView view, Object action) {
		if (action.equals("push")) {
			// The filter is a bare "genre_id:<id>". BrowseArtist wraps it in its artists command
			// and appends "artist_id:<id>" after it on its own push.
			String newFilter = "genre_id:"+((Genre)list.get(list.getFocus())).getItemId(); 
			try {
				// push the artist list filtered by this genre
				getBApp().push(new BrowseArtist(getBApp()), 1, newFilter);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return true;
		}
		return super.handleAction(view, action);
	}
	
	public String toString() {
		return "Browse by Genre";
	}
	
	public void loadBrowseItems(String key) throws IOException {
		String statusResponse = ((TivoSlimserverClient)getApp()).runCommand(key);
		// Text before the first "id" in the reply is dropped. If there is none, indexOf gives -1
		// and Math.max keeps the whole reply.
		String browselistStr = statusResponse.substring(Math.max(0, statusResponse.indexOf("id")));
		System.err.println(browselistStr);
		StringTokenizer st = new StringTokenizer(browselistStr);
		String thisToken, genre, id;
		
		while (st.hasMoreTokens()) {
			thisToken = st.nextToken();
			// Each token starting with "id" is paired with the very next token as its name. A
			// token decoding to "id:12" followed by one decoding to "genre:Rock" becomes Genre
			// "12" shown as "Rock".
			if (thisToken.startsWith("id")) {
				// decode the id token and the genre token following it
				id = URLDecoder.decode(thisToken,"UTF-8");
				genre = URLDecoder.decode(st.nextToken(),"UTF-8");
				
				list.add(new Genre(id, genre));
			}
		}
		System.err.println(list);
		setFocus(list);
	}

	public class Genre {
		String id, genre;
		public Genre(String id, String title) {
			// strip off "id:"
			this.id = id.substring(3);
			// strip off "genre:"
			this.genre = title.substring(6);
			if (genre == null) 
				genre="Unknown";
			System.err.println(this.id + ": "+ genre);
		}
	
		public String toString() {
			return genre;
		}
		public String getItemId() {
			return this.id;
		}
	}

	/**
	 * Play, advance and thumbs up load, insert or add the focused genre, then break so the
	 * superclass still handles the key.
	 */
	public boolean handleKeyPress(int code, long rawcode) {
		switch (code) {
		case KEY_SELECT:
			postEvent(new BEvent.Action(this, "push"));
			return true;
		case KEY_PLAY:
			// start playing genre now
			try {
				((TivoSlimserverClient)getApp()).runCommand(cmdprefix+" playlistcontrol cmd:load genre_id:"+ ((Genre)list.get(list.getFocus())).getItemId());
				((TivoSlimserverClient)getApp()).showMessage("playing genre now...");
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case KEY_ADVANCE:
			// play genre next
			try {
				((TivoSlimserverClient)getApp()).runCommand(cmdprefix+" playlistcontrol cmd:insert genre_id:"+ ((Genre)list.get(list.getFocus())).getItemId());
				((TivoSlimserverClient)getApp()).showMessage("playing genre next...");
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case KEY_THUMBSUP:
			// add to queue
			try {
				((TivoSlimserverClient)getApp()).runCommand(cmdprefix+" playlistcontrol cmd:add genre_id:"+ ((Genre)list.get(list.getFocus())).getItemId());
				((TivoSlimserverClient)getApp()).showMessage("genre added to queue");
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		return super.handleKeyPress( code, rawcode );
	}
}
