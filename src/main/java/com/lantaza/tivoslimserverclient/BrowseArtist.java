package com.lantaza.tivoslimserverclient;

import com.tivo.hme.bananas.BApplication;
import com.tivo.hme.bananas.BEvent;
import com.tivo.hme.bananas.BHighlights;
import com.tivo.hme.bananas.BText;
import com.tivo.hme.bananas.BView;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.StringTokenizer;

/**
 * Lists artists from a server response. It is entered either with a complete command string from
 * BrowseArtistAlpha or with a filter such as genre_id from BrowseGenre.
 */
public class BrowseArtist extends ScreenTemplate {
	BrowseList list;
	/**
	 * This is read once, when the screen is built, so every playlist command from this screen uses
	 * the prefix the app held at that time.
	 */
	String cmdprefix = ((TivoSlimserverClient)getApp()).cmdprefix;
	String filter = "";
	
	public BrowseArtist(BApplication app) throws IOException {
		super(app);
		// ArtistList gets this screen as its owner so its key handler can reach the focused artist
		// and cmdprefix.
		list = new ArtistList(this, getNormal(), 96, 103, 	getWidth()-96-32-50, 320, 35);
		BHighlights h = list.getHighlights();
		// page hint placement
		h.setPageHint("pageup", 83886112, 50331648);  
		h.setPageHint("pagedown", 83886112, 83886080);
	}

	public boolean handleAction(BView view, Object action) {
		if (action.equals("push")) {
			// This appends to the current filter, so after a genre browse the album screen gets
			// e.g. "genre_id:5 artist_id:12". An alpha group's "artists <start> <size>" command is
			// not a filter and is left out.
			String newFilter = (filter.startsWith("artist") ? "" : filter+" ")+"artist_id:"+((Artist)list.get(list.getFocus())).getItemId(); 
			try {
				// push the album listing for this artist
				getBApp().push(new BrowseAlbum(getBApp()), 1, newFilter);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return true;
		}
		return super.handleAction(view, action);
	}

	public String toString() {
		return "Browse by Artist";
	}
	
	/**
	 * handleEnter
	 * @param arg	either "home" or the complete filter entry, passed by BrowseArtistAlpha
	 * @param isReturn	true, basically if this will be poped
	 * 
	 */
	public boolean handleEnter(Object arg,  boolean isReturn )
    {
		// Only a fresh entry with a String argument replaces the filter and loads. Coming back
		// from a pushed screen keeps the list already loaded.
		if (!isReturn && arg != null && arg instanceof String) {
			System.err.println(arg.toString());
			filter = arg.toString();
			System.err.println(filter);
			// if filtering by genre, change window title
			if (filter.indexOf("genre_id") != -1) {
				title.setValue("Browse by Genre");
			}
			// we now know the complete filter we have been passed -- run command
			try {
				// A string starting with "artist" is run as is, e.g. "artists 45 20" from an alpha
				// group. Anything else is treated as a filter and wrapped in an artists command.
				if(filter.startsWith("artist")) {
					// for alphasearch -- we've been passed the complete command string
					System.err.println("alpha browse");
					loadBrowseItems(filter);
				} else {
					// otherwise build the artists command around the filter
					loadBrowseItems("artists 0 10000 " + filter);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if ( isReturn && arg != null && arg instanceof String) {
			// if home -> pop 
			if (arg.toString() == "home") {
				getBApp().pop("home");
				return true;
			}
		} else if (arg == null){
			// A null argument clears the filter, so a later push carries no filter from an earlier
			// genre.
			filter = "";
		}
		return super.handleEnter(arg, isReturn);
    }
	
	/**
	 * New rows are appended to whatever the list already holds.
	 */
	public void loadBrowseItems(String cmd) throws IOException {
		// parse artistlist into list
		// works for both alphasearch and filtered browses
		System.err.println(cmd);
		String statusResponse = ((TivoSlimserverClient)getApp()).runCommand(cmd);
		// Text before the first "id" is dropped, so header fields are never read as artists.
		String browselistStr = statusResponse.substring(Math.max(0, statusResponse.indexOf("id")));
		System.err.println(browselistStr);
		StringTokenizer st = new StringTokenizer(browselistStr);
		String thisToken, artist, id;
		
		while (st.hasMoreTokens()) {
			thisToken = st.nextToken();
			// Each token starting with "id" is paired with the very next token, which is taken as
			// that artist's name.
			if (thisToken.startsWith("id")) {
				try {
					// decode the id token and the artist token following it
					id = URLDecoder.decode(thisToken,"UTF-8");
					artist = URLDecoder.decode(st.nextToken(),"UTF-8");
					list.add(new Artist(id, artist));
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
		setFocus(list);
	}

	public static class ArtistList extends BrowseList {

		final BrowseArtist owner;

		public ArtistList(BrowseArtist owner, BView parent, int x, int y, int width, int height, int rowHeight) {
			super(parent, x, y, width, height, rowHeight);
			this.owner = owner;
			setBarAndArrows(Integer.MAX_VALUE,0,"pop","push");				
		}
	
		public void createRow(BView parent, int index) {
			String str = get(index).toString();
			if (str=="") {
				str = "Unknown artist";
			} else if (str.length()>50) {
				// Names over 50 characters are cut to 47 plus "...", giving exactly 50.
				str = str.substring(0, 47) + "...";
			}
			BText text = new BText(parent,0,0,parent.getWidth(), parent.getHeight());
			text.setFont("default-20.font");
			text.setFlags(RSRC_HALIGN_LEFT);
			text.setValue(str);	
		}	
		
		public boolean handleKeyPress(int code, long raw) {
			switch (code) {
			case KEY_SELECT:
				// The posted "push" reaches BrowseArtist.handleAction, which opens the albums of
				// the focused artist.
				postEvent(new BEvent.Action(this, "push"));
				return true;
			// Play, advance and thumbs up send load, insert and add for the focused artist, then
			// break so the superclass still sees the key.
			case KEY_PLAY:
				// start playing artist now
				try {
					((TivoSlimserverClient)getApp()).runCommand(owner.cmdprefix+" playlistcontrol cmd:load artist_id:"+ ((Artist)owner.list.get(owner.list.getFocus())).getItemId());
					((TivoSlimserverClient)getApp()).showMessage("playing artist now...");
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case KEY_ADVANCE:
				// play artist next
				try {
					((TivoSlimserverClient)getApp()).runCommand(owner.cmdprefix+" playlistcontrol cmd:insert artist_id:"+ ((Artist)owner.list.get(owner.list.getFocus())).getItemId());
					((TivoSlimserverClient)getApp()).showMessage("playing artist next...");
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case KEY_THUMBSUP:
				// add to queue
				try {
					((TivoSlimserverClient)getApp()).runCommand(owner.cmdprefix+" playlistcontrol cmd:add artist_id:"+ ((Artist)owner.list.get(owner.list.getFocus())).getItemId());
					((TivoSlimserverClient)getApp()).showMessage("artist added to queue");
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
			return super.handleKeyPress( code, raw );
		}
	}
}
