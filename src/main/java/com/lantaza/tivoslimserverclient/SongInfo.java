/*
 * Shows details for one track and offers queue actions for it. When the screen is first entered
 * with a String argument, handleEnter sends "songinfo 0 1000 <arg>" to the server. It reads
 * space-separated tag:value tokens from the reply into the text views and keeps the track id. It
 * then loads cover art from the server or falls back to a bundled image. Selecting a navigation
 * row posts "push", and handleAction maps the row index to an add, load or insert playlistcontrol
 * command for the saved track_id. Those commands therefore need handleEnter to have run first.
 */
package com.lantaza.tivoslimserverclient;

import com.tivo.hme.bananas.BApplication;
import com.tivo.hme.bananas.BEvent;
import com.tivo.hme.bananas.BList;
import com.tivo.hme.bananas.BText;
import com.tivo.hme.bananas.BView;
import com.tivo.hme.sdk.View;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.StringTokenizer;

public class SongInfo extends ScreenTemplate 
{
	/**
	 * Field initializers run right after super(app), so getApp() and getWidth() are already usable
	 * here.
	 */
	TivoSlimserverClient.ConnectionDetails _conn =((TivoSlimserverClient)getApp()).getConn();
	String		filter;
	String 		track_id;
	String		cmdprefix = ((TivoSlimserverClient)getApp()).cmdprefix;
	BText		songArtistView;
	BText		songTitleView;
	BText		songAlbumView;
	BText		songGenreView;
	BText		songDurationView;
	BrowseList 	navlist;
	/**
	 * Becomes "1" once a reply contains a coverart token, and it is not reset back to "0".
	 */
	String		coverart = "0";
	/**
	 * Running y cursor for the constructor's layout: 103, then 133 after the header, then 158,
	 * 183, 208 and 233 for the artist, title, album, genre and length rows, since each row adds 20
	 * + 5.
	 */
	int			top = 103;
	int			border_left = 96;
	int 		text_width = getWidth()-100;
	/**
	 * A 150x150 art slot on the left; the text column starts 170 pixels right of border_left so it
	 * clears the art.
	 */
	View artslot = new View(this, border_left, top, 150, 150);
	

	public SongInfo(BApplication app) throws IOException 
	{
		super(app);
		
		//This is a marker to allow text below to be positioned appropriately
		int textMarginLeft = border_left+170;
		BText nowPlaying = new BText(this, textMarginLeft, top, 200, 30);
		nowPlaying.setFont("default-20-bold.font");
		nowPlaying.setValue("Details:");
		nowPlaying.setFlags(RSRC_HALIGN_LEFT | RSRC_VALIGN_TOP);
		nowPlaying.setShadow(true);
		top += nowPlaying.getHeight();

				
		BText songArtistLabel = new BText(this, textMarginLeft, top, 50, 20);
		songArtistLabel.setFont("default-18.font");
		songArtistLabel.setValue("Artist:");
		songArtistLabel.setFlags(RSRC_HALIGN_LEFT | RSRC_VALIGN_TOP);
		songArtistView = new BText(this, textMarginLeft + 55, top, 280, 20);
		songArtistView.setFont("default-18.font");
		songArtistView.setFlags(RSRC_HALIGN_LEFT | RSRC_VALIGN_TOP | RSRC_TEXT_WRAP);
		top += songArtistView.getHeight()+5;
		
		BText songTitleLabel = new BText(this, textMarginLeft, top, 50, 20);
		songTitleLabel.setFont("default-18.font");
		songTitleLabel.setValue("Title:");
		songTitleLabel.setFlags(RSRC_HALIGN_LEFT | RSRC_VALIGN_TOP);
		songTitleView = new BText(this, textMarginLeft + 55, top, 280, 20);
		songTitleView.setFont("default-18.font");
		songTitleView.setFlags(RSRC_HALIGN_LEFT | RSRC_VALIGN_TOP | RSRC_TEXT_WRAP);
		top += songTitleView.getHeight()+5;
		
		BText songAlbumLabel = new BText(this, textMarginLeft, top, 50, 20);
		songAlbumLabel.setFont("default-18.font");
		songAlbumLabel.setFlags(RSRC_HALIGN_LEFT | RSRC_VALIGN_TOP);
		songAlbumLabel.setValue("Album:");
		songAlbumView = new BText(this, textMarginLeft + 55, top, 280, 20);
		songAlbumView.setFont("default-18.font");
		songAlbumView.setFlags(RSRC_HALIGN_LEFT | RSRC_VALIGN_TOP | RSRC_TEXT_WRAP);
		top += songAlbumView.getHeight()+5;
		
		BText songGenreLabel = new BText(this, textMarginLeft, top, 50, 20);
		songGenreLabel.setFont("default-18.font");
		songGenreLabel.setFlags(RSRC_HALIGN_LEFT | RSRC_VALIGN_TOP);
		songGenreLabel.setValue("Genre:");
		songGenreView = new BText(this, textMarginLeft + 55, top, 280, 20);
		songGenreView.setFont("default-18.font");
		songGenreView.setFlags(RSRC_HALIGN_LEFT | RSRC_VALIGN_TOP | RSRC_TEXT_WRAP);
		top += songGenreView.getHeight()+5;
		
		BText songDurationLabel = new BText(this, textMarginLeft, top, 50, 20);
		songDurationLabel.setFont("default-18.font");
		songDurationLabel.setFlags(RSRC_HALIGN_LEFT | RSRC_VALIGN_TOP);
		songDurationLabel.setValue("Length:");
		songDurationView = new BText(this, textMarginLeft + 55, top, 280, 20);
		songDurationView.setFont("default-18.font");
		songDurationView.setFlags(RSRC_HALIGN_LEFT | RSRC_VALIGN_TOP | RSRC_TEXT_WRAP);

		
		//Bottom of screen: Navigation
		navlist = new BrowseList(this, getNormal(), 
				border_left, 
				getHeight()-48-160, 
				getWidth()-128-70, 
				280, 
				35);
		// The row order must match the case indices in handleAction: 0 adds, 1 loads, 2 inserts.
		navlist.add("Add to Queue");
		navlist.add("Play Now");
		navlist.add("Play Next");
		setFocusDefault(navlist);
	}
	
	/**
	 * Text-only list whose Select key posts "push" for SongInfo.handleAction to act on.
	 */
	public static class BrowseList extends BList 
	{
		final SongInfo songInfo;

		public BrowseList(SongInfo info, BView parent, int x, int y, int width, int height, int itemSize) 
		{
            super(parent, x, y, width, height, itemSize);
            songInfo = info;
            // The left arrow posts "pop", which leaves the screen.
            setBarAndArrows(Integer.MAX_VALUE, 0, "pop", null);
		}
        
		protected void createRow(BView parent, int index) 
		{
            String str = get(index).toString();
            if (str == "") {
            	str = "Unknown album";
            } else if (str.length() > 50) {
            	// Keeps a label to 50 characters: a 60-character label becomes its first 47
            	// characters plus "...".
            	str = str.substring(0, 47) + "...";
            }
            
            BText text = new BText(parent, 0, 0, parent.getWidth(), parent.getHeight());
            text.setFont("default-20.font");
            text.setFlags(RSRC_HALIGN_LEFT);
            text.setValue(str);
		}
			
		public boolean handleKeyPress(int code, long rawcode) 
		{
			switch(code) {
			case KEY_SELECT:
				postEvent(new BEvent.Action(this, "push"));
				return true;
			}
            return super.handleKeyPress(code, rawcode);
		}
	}
		
	/**
	 * Only a first entry with a String argument triggers the lookup. A return carrying "home" pops
	 * once more, and a null argument clears filter.
	 */
	public boolean handleEnter(Object arg, boolean isReturn) 
	{
		if (!isReturn && arg != null && arg instanceof String) {
			System.err.println(arg.toString());
			filter = arg.toString();
			System.err.println(filter);
			
			//Look up song here, then populate labels with the data that comes back
			String statusResponse;
	        String browselistStr;
			try {
				statusResponse = ((TivoSlimserverClient)getApp()).runCommand("songinfo 0 1000 "+filter);
				// Cuts the reply at its first "id" so parsing starts at the track's tags. If "id"
				// is absent, indexOf gives -1 and substring throws
				// StringIndexOutOfBoundsException, which the IOException catch does not handle.
				browselistStr = statusResponse.substring(statusResponse.indexOf("id"));
				System.err.println(browselistStr);
				
				// Values are URL-encoded, so each tag:value pair is a single whitespace-free
				// token. A token is decoded first and then its tag length is cut off:
				// "title:Hello%20World" decodes to "title:Hello World", and substring(6) gives
				// "Hello World".
				StringTokenizer st = new StringTokenizer(browselistStr);
				while (st.hasMoreTokens()) {
					String thisToken = st.nextToken();
					System.err.println(thisToken);
					if (thisToken.startsWith("title:")) {
						String title = URLDecoder.decode(thisToken, "UTF-8").substring(6);
						songTitleView.setValue(title);
					} else if (thisToken.startsWith("artist:")) {
						String artist = URLDecoder.decode(thisToken, "UTF-8").substring(7);
						songArtistView.setValue(artist);
					} else if (thisToken.startsWith("album:")) {
						String album = URLDecoder.decode(thisToken, "UTF-8").substring(6);
						songAlbumView.setValue(album);
					} else if (thisToken.startsWith("genre:")) {
						String genre = URLDecoder.decode(thisToken, "UTF-8").substring(6);
						songGenreView.setValue(genre);
					} else if (thisToken.startsWith("duration:")) {
						String duration = URLDecoder.decode(thisToken, "UTF-8").substring(9);
						// The raw duration value is formatted through the nowPlaying screen's
						// toTimeString.
						String durationStr = ((TivoSlimserverClient)getApp()).nowPlaying.toTimeString(duration);
						songDurationView.setValue(durationStr);
					} else if (thisToken.startsWith("id:")) {
						// If several id tokens appear, the last one wins, and later playlist
						// commands use it.
						track_id = URLDecoder.decode(thisToken, "UTF-8").substring(3);
					} else if (thisToken.startsWith("coverart:")) {
						coverart = "1";
					}
				}
				//Try to get the cover art that was set in the loop above
				if (coverart.equals("1")) {
					// The art URL is built from the server base URL, the track id and the player
					// address, so it depends on the id token parsed above.
					String artworkurl = _conn.get_SlimURL()+
						"/music/"+
						track_id+
						"/cover.jpg?player="+
						_conn.get_playeraddr();
					artslot.setResource(createImage(artworkurl), RSRC_IMAGE_BESTFIT);
				} else {
					artslot.setResource("imagenotavailable.png", RSRC_IMAGE_BESTFIT);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else if (isReturn && arg != null && arg instanceof String) {
			// Passes a "home" return on down the stack by popping again with the same argument.
			if (arg.toString() == "home") {
				getBApp().pop("home");
				return true;
			}
		} else if (arg == null) {
			filter = "";
		}
		
		return super.handleEnter(arg, isReturn);
	}
		
	public boolean handleAction(BView view, Object action) 
	{
		if ("push".equals(action)) {
			
			// The focused row index selects the command.
			int idx = navlist.getFocus();
			switch(idx) {
			case 0:
				//Add song to play queue
				try {
					((TivoSlimserverClient)getApp()).runCommand(cmdprefix+" playlistcontrol cmd:add track_id:"+track_id);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The pop argument tells the previous screen which action was taken. A failed
				// command is only printed, and the screen still pops.
				getBApp().pop("add");
				break;
			case 1:
				//Clear play queue and play this song
				try {
					((TivoSlimserverClient)getApp()).runCommand(cmdprefix+" playlistcontrol cmd:load track_id:"+track_id);
				} catch (IOException e) {
					e.printStackTrace();
				}
				getBApp().pop("play");
				break;
			case 2:
				//Play next
				try {
					((TivoSlimserverClient)getApp()).runCommand(cmdprefix+" playlistcontrol cmd:insert track_id:"+track_id);
				} catch (IOException e) {
					e.printStackTrace();
				}
				getBApp().pop("insert");
				break;
			case 3:
				getBApp().pop();
				break;
			default:
				break;
			}
			return true;
		}
			
		return super.handleAction(view, action);
	}
	
	public String toString()
	{
		return "Song Info";
	}
        
}
