/*
 * Lists the tracks of one playlist and lets each one be played, queued or opened. On first entry
 * with a String argument, handleEnter saves that argument as the filter and calls loadBrowseItems.
 * loadBrowseItems sends a playlisttracks command and turns each id token, with the token after it,
 * into a Song row below the fixed "All songs..." row. Select posts "push": handleAction sends the
 * "All songs..." row to BatchOptions with the saved filter, and a Song row to SongInfo with a
 * track_id filter. On a Song row, the play, advance and thumbs-up keys send load, insert and add
 * commands built from cmdprefix.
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

public class PlaylistInfo extends ScreenTemplate { 
	
	TivoSlimserverClient.ConnectionDetails _conn = ((TivoSlimserverClient)getApp()).getConn();
	/**
	 * Copied from the application when the screen is built; SongList reads it through its info
	 * reference when it sends commands.
	 */
	String cmdprefix = ((TivoSlimserverClient)getApp()).cmdprefix;
	
	/**
	 * Set on first entry from the argument and passed on unchanged when "All songs..." is chosen.
	 */
	String filter;
    BrowseList list;
	int top = 103;
	int border_left = 96;
	int text_width = getWidth()-100;
	
	public PlaylistInfo(BApplication app) throws IOException {
		super(app);
		
		// Built as a SongList so that the key handling below applies to its rows.
		this.list = new SongList(this, getNormal(), border_left, top, getWidth()-128-50, 320, 35);
		BHighlights highlights = this.list.getHighlights();
		highlights.setPageHint("pageup", 83886112, 50331648);
		highlights.setPageHint("pagedown", 83886112, 83886080);
		
		// This fixed first row is not a Song. handleAction tells it apart by its label, and
		// SongList by its type.
		this.list.add("All songs...");
			
	}
	
	public boolean handleAction(BView view, Object action) {
		if (action.equals("push")) {
			// The label test routes the fixed row; any other row is cast to Song to read its item
			// id.
			if (list.get(list.getFocus()).toString().equals("All songs...")) {
				try {
					getBApp().push(new BatchOptions(getBApp()), 1, filter);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				String newFilter = "track_id:" + ((Song) list.get(list.getFocus())).getItemId();
				try {
					getBApp().push(new SongInfo(getBApp()), 1, newFilter);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
		
		return super.handleAction(view,action);
	}
	
	public String toString() {
		return "Browse Playlist";
	}
	
	public boolean handleEnter(final Object arg, boolean isReturn) {
		// Tracks load only on first entry, so returning from SongInfo or BatchOptions keeps the
		// rows already shown.
		if (!isReturn && arg != null && arg instanceof String) {
			System.err.println(arg.toString());
			filter = (String) arg;
			System.err.println(filter);
			
			try {
				// Requests tracks from offset 0 with a limit of 1000, followed by the saved
				// filter.
				loadBrowseItems("playlisttracks 0 1000 "+filter);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} else if (isReturn && arg != null && arg instanceof String) {
			if (arg.toString() == "home") {
				getBApp().pop("home");
				return true;
			} else if (arg.toString() == "play"){
				((TivoSlimserverClient) getApp()).showMessage("playing song now");
				return true;
			} else if (arg.toString() == "add"){
				((TivoSlimserverClient) getApp()).showMessage("song added to queue");
				return true;
			} else if (arg.toString() == "insert") {
				((TivoSlimserverClient) getApp()).showMessage("song added to top of queue");
				return true;
			} else if (arg.toString() == "play all") {
				((TivoSlimserverClient) getApp()).showMessage("playing all songs now");
				return true;
			} else if (arg.toString() == "add all") {
				((TivoSlimserverClient) getApp()).showMessage("all songs added to queue");
				return true;
			} else if (arg.toString() == "insert all") {
				((TivoSlimserverClient) getApp()).showMessage("playing all songs next...");
				return true;
			}	
		}
		return super.handleEnter(arg, isReturn);
	}
	
	public void loadBrowseItems(String key) throws IOException {
		String statusResponse = ((TivoSlimserverClient) getApp()).runCommand(key);
		// The response is cut at its first "id". If "id" is absent, as for an empty playlist, it
		// is read whole and adds no rows.
		String browselistStr = statusResponse.substring(Math.max(0, statusResponse.indexOf("id")));
		System.err.println(browselistStr);
		
		// Tokens are split on whitespace. The values arrive percent-encoded, so the spaces inside
		// a title stay within one token until it is decoded.
		StringTokenizer tokenizer = new StringTokenizer(browselistStr);
		while (tokenizer.hasMoreTokens()) {
			String thisToken = tokenizer.nextToken();
			System.err.println(thisToken);
			// Each token starting with "id" begins a row, and the next token is taken as its
			// title. If an id token came last, nextToken would throw NoSuchElementException.
			if (thisToken.startsWith("id")){
				String id = URLDecoder.decode(thisToken, "UTF-8");
				String title = URLDecoder.decode(tokenizer.nextToken(), "UTF-8");
				
				list.add(new Song(id, title));
			}
			
		}
		System.err.println(list);
		
		// Focus moves to the list once the rows are added, so keys go to SongList.
		setFocus(this.list);
		
	}
	
	public static class SongList extends BrowseList {
		
		final PlaylistInfo info;
		
		public SongList(PlaylistInfo info, BView parent, int x, int y, int width, int height, int itemHeight) {
			super(parent, x, y, width, height, itemHeight);
			this.info = info;
			// The left arrow carries the "pop" action and the right arrow none.
			this.setBarAndArrows(Integer.MAX_VALUE,0,"pop", null);
		}
		
		public void createRow(BView parent, int index) {
			String label = get(index).toString();
			// Labels longer than 50 characters keep 47 characters plus "...", 50 in all.
			if (label.length() > 50) {
				label = label.substring(0,47) + "...";
			}
			
			BText text = new BText(parent, 0, 0, parent.getWidth(), parent.getHeight());
			text.setFont("default-20.font");
			text.setFlags(RSRC_HALIGN_LEFT);
			text.setValue(label);
		}
		
		public boolean handleKeyPress(int code, long rawcode) {
			// Cases end with break, not return, so super also receives these keys after the
			// command is sent. The "All songs..." row is not a Song; only select acts on it.
			if (code != KEY_SELECT && !(info.list.get(info.list.getFocus()) instanceof Song)) return super.handleKeyPress(code, rawcode);
			switch (code) {
				case KEY_SELECT:
					// The "push" action is handled in PlaylistInfo.handleAction, which picks the
					// next screen.
					postEvent(new BEvent.Action(this, "push"));
					return true;
				// Play, advance and thumbs-up send load, insert and add for the focused track's
				// id, matching the messages for playing now, playing next and adding to the queue.
				case KEY_PLAY:
					try {
						((TivoSlimserverClient) getApp()).runCommand(info.cmdprefix + " playlistcontrol cmd:load track_id:"+((Song)info.list.get(info.list.getFocus())).getItemId());
						((TivoSlimserverClient) getApp()).showMessage("playing song now...");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case KEY_ADVANCE:
					try {
						((TivoSlimserverClient) getApp()).runCommand(info.cmdprefix + " playlistcontrol cmd:insert track_id:"+((Song)info.list.get(info.list.getFocus())).getItemId());
						((TivoSlimserverClient) getApp()).showMessage("playing song next...");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case KEY_THUMBSUP:
					try {
						((TivoSlimserverClient) getApp()).runCommand(info.cmdprefix + " playlistcontrol cmd:add track_id:"+((Song)info.list.get(info.list.getFocus())).getItemId());
						((TivoSlimserverClient) getApp()).showMessage("song added to queue");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
			}
			return super.handleKeyPress(code, rawcode);
		}
	}
	
}
