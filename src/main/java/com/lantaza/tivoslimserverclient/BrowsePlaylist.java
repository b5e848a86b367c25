/*
 * Shows the server's saved playlists. The constructor loads them with "playlists 0 1000" unless
 * the application reports a total of "0". Select pushes a PlaylistInfo screen for the focused
 * playlist, and Play loads it into the player at once. PlaylistList draws shortened rows and
 * handles Select and Play itself, reaching back through its owner for the focused entry.
 */
package com.lantaza.tivoslimserverclient;

import com.tivo.hme.bananas.BApplication;
import com.tivo.hme.bananas.BEvent;
import com.tivo.hme.bananas.BHighlights;
import com.tivo.hme.bananas.BText;
import com.tivo.hme.bananas.BView;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.StringTokenizer;

public class BrowsePlaylist extends ScreenTemplate {
	BrowseList list;
	public BrowsePlaylist(BApplication app) throws IOException {
		super(app);
		list = new PlaylistList(this, getNormal(), 96, 103, 	getWidth()-96-32-50, 320, 35);
		BHighlights h = list.getHighlights();
		// page hint placement
		h.setPageHint("pageup", 83886112, 50331648);
		h.setPageHint("pagedown", 83886112, 83886080);
	
		// The total is compared as a string, so only the exact text "0" skips the server request.
		if (!((TivoSlimserverClient)getApp()).getPlaylistTotal().equals("0")) {
			// load the first 1000 playlists
			try {
				// An IOException here is only printed. The screen is still built, with an empty
				// list.
				loadBrowseItems("playlists 0 1000");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
		// The list takes Left and Info even when there is nothing to load.
		setFocus(list);
	}
	
	public boolean handleAction(BView view, Object action)
	{
		if (action.equals("push"))
		{
			// The "playlist_id:<id>" string is handed to PlaylistInfo as its enter argument.
			String newFilter = "playlist_id:"+((Playlist)list.get(list.getFocus())).getItemId(); 
			try {
				getBApp().push(new PlaylistInfo(getBApp()), 1, newFilter);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return true;
		}
		return super.handleAction(view, action);
	}
	
    public boolean handleEnter(Object arg, boolean isReturn )
    {
		// if home -> pop 
		if (isReturn && arg != null && arg instanceof String) {
			if (arg.toString() == "home") {
				getBApp().pop("home");
			}
		}
		return super.handleEnter(arg, isReturn);
    }

	public String toString()
	{
		return "Browse Playlists";
	}	
	
	public void loadBrowseItems(String key) throws IOException {
		String statusResponse = ((TivoSlimserverClient)getApp()).runCommand(key);
		// As in BrowseGenre, text before the first "id" is dropped and each "id" token is paired
		// with the next token as its title.
		String browselistStr = statusResponse.substring(Math.max(0, statusResponse.indexOf("id")));
		System.err.println(browselistStr);
		StringTokenizer st = new StringTokenizer(browselistStr);
		String thisToken, title, id;
		
		while (st.hasMoreTokens()) {
			thisToken = st.nextToken();
			System.err.println(thisToken);
			if (thisToken.startsWith("id")) {
				// decode the id token
				id = URLDecoder.decode(thisToken,"UTF-8");
				//title
				title = URLDecoder.decode(st.nextToken(),"UTF-8");
				list.add(new Playlist(id, title));
			}
		}
		System.err.println(list);
		setFocus(list);
	}

	public class Playlist {
		String id, title;
		public Playlist(String id, String title) {
			// strip off "id:"
			this.id = id.substring(3);
			// strip off the 9-character field name prefix
			this.title = title.substring(9);
		}
	
		public String toString() {
			return title;
		}
		public String getItemId() {
			return this.id;
		}
	}
	public static class PlaylistList extends BrowseList
	{
		/**
		 * Gives key handling access to the screen's list. Once BrowsePlaylist's constructor has
		 * assigned it, owner.list is this same list.
		 */
		final BrowsePlaylist owner;
		
		public PlaylistList (BrowsePlaylist owner, BView parent, int x, int y, int width, int height, int rowHeight)
		{
			super(parent, x, y, width, height, rowHeight);
			this.owner = owner;
			// first parameter is the index of scroll "thumb" or max index
			// second parameter is the index offset. Index offset (0).
			setBarAndArrows(Integer.MAX_VALUE, 0, "pop", "push"); 			
		}
		
		public void createRow(BView parent, int index) {
			String str = get(index).toString();
			// Titles over 50 characters are cut to 47 plus "...", so a 60-character title is shown
			// as exactly 50 characters.
			if (str.length()>50) {
				str = str.substring(0, 47) + "...";
			}
			BText text = new BText(parent,0,0,parent.getWidth(), parent.getHeight());
			text.setFont("default-20.font");
			text.setFlags(RSRC_HALIGN_LEFT);
			text.setValue(str);	
		}	
					
		public boolean handleKeyPress(int code, long rawcode) {
			switch (code){
			case KEY_SELECT:
				postEvent(new BEvent.Action(this, "push"));
				return true;
			// Play sends a load for the focused playlist and shows no message. It then breaks, so
			// the superclass handler still sees the key.
			case KEY_PLAY:
				// start playing playlist now
				try {
					((TivoSlimserverClient)getApp()).runCommand(((TivoSlimserverClient)getApp()).cmdprefix + " playlistcontrol cmd:load playlist_id:"+ ((Playlist)get(owner.list.getFocus())).getItemId());
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
			return super.handleKeyPress( code, rawcode );
		}

	}	
	
}
