/*
 * Shows the current track of the selected player, with a menu for moving to other screens. The
 * constructor lays out an artwork slot, five label and value text pairs and a four-row navigation
 * list, then calls showStatus. showStatus copies the application's status fields into the value
 * texts, the artwork slot and a banner, and it runs again on every handleEnter. The first
 * handleEnter also makes sure a player address is known, either from the server or by pushing a
 * chooser. Select or the list's right arrow posts "push", which handleAction routes by list index,
 * and transport keys send play, pause and playlist-step commands built from the application's
 * command prefix.
 */
package com.lantaza.tivoslimserverclient;

import com.tivo.hme.bananas.BApplication;
import com.tivo.hme.bananas.BEvent;
import com.tivo.hme.bananas.BList;
import com.tivo.hme.bananas.BText;
import com.tivo.hme.bananas.BView;
import com.tivo.hme.sdk.View;

import java.io.IOException;

public class NowPlayingScreen extends ScreenTemplate { 
	
	/**
	 * Initialized after the superclass constructor returns and before the constructor body runs.
	 * handleEnter stores the player address here, and showStatus reads it to build the artwork
	 * URL.
	 */
	TivoSlimserverClient.ConnectionDetails _conn = ((TivoSlimserverClient)getApp()).getConn();
	
	String artworkurl;
	
	BrowseList navlist;
	
	/**
	 * Created lazily in handleAction and reused on later pushes; settingsScreen follows the same
	 * pattern.
	 */
	BrowseMain browseMain;
	SettingsMenu settingsScreen;
	QueueScreen queue;
	
	/**
	 * Running y position for the constructor's layout. With 20-pixel rows, each row adds its
	 * height plus 5, so the artist row sits at 133 (103 plus the 30-pixel heading), the title at
	 * 158, the album at 183, the genre at 208 and the length at 233.
	 */
	int top = 103;
	int border_left = 96;
	int text_width = getWidth()-100;
    
	View artslot;
	BText songArtistView;
	BText songTitleView;
	BText songAlbumView;
	BText songGenreView;
	BText songDurationView;
	BText nowPlayingBanner;

	public NowPlayingScreen(BApplication app) throws IOException {
	   super(app);

		// Parented to the application's below layer rather than to this screen, and placed 48
		// pixels above the bottom edge with 64-pixel side margins; showStatus writes the short
		// now-playing line into it.
		nowPlayingBanner = new BText(getBApp().getBelow(),
			64, getHeight() - 48, getWidth() - 128, 55);
		nowPlayingBanner.setFont("default-16.font");
		nowPlayingBanner.setFlags(RSRC_HALIGN_CENTER | RSRC_VALIGN_TOP | RSRC_TEXT_WRAP);
		
		// The artwork box is 150x150 at the left border, so the labels start 170 pixels and the
		// values 225 pixels to the right of the border to clear it.
		artslot = new View(this, border_left, top, 150, 150);
		
		BText nowPlaying = new BText(this, border_left+170, top, 200, 30);
		nowPlaying.setFont("default-20-bold.font");
		nowPlaying.setValue("Now Playing:");
		nowPlaying.setFlags(RSRC_HALIGN_LEFT | RSRC_VALIGN_TOP);
		nowPlaying.setShadow(true);
		top += nowPlaying.getHeight();
		
		//artist
		BText songArtistLabel = new BText(this, border_left+170, top, 50, 20);
		songArtistLabel.setFont("default-18.font");
		songArtistLabel.setValue("Artist:");
		songArtistLabel.setFlags(RSRC_HALIGN_LEFT | RSRC_VALIGN_TOP);
		
		songArtistView = new BText(this, border_left+225, top, 280, 20);
		songArtistView.setFont("default-18.font");
		songArtistView.setFlags(RSRC_HALIGN_LEFT | RSRC_VALIGN_TOP | RSRC_TEXT_WRAP);
		top += songArtistView.getHeight()+5;
		
		//title
		BText songTitleLabel = new BText(this, border_left+170, top, 50, 20);
		songTitleLabel.setFont("default-18.font");
		songTitleLabel.setValue("Title:");
		songTitleLabel.setFlags(RSRC_HALIGN_LEFT | RSRC_VALIGN_TOP);
		
		songTitleView = new BText(this, border_left+225, top, 280, 20);
		songTitleView.setFont("default-18.font");
		songTitleView.setFlags(RSRC_HALIGN_LEFT | RSRC_VALIGN_TOP | RSRC_TEXT_WRAP);
		top += songTitleView.getHeight()+5;
		
		
		//album
		BText songAlbumLabel = new BText(this, border_left+170, top, 50, 20);
		songAlbumLabel.setFont("default-18.font");
		songAlbumLabel.setFlags(RSRC_HALIGN_LEFT | RSRC_VALIGN_TOP);
		songAlbumLabel.setValue("Album:");
		songAlbumView = new BText(this, border_left+225, top, 280, 20);
		songAlbumView.setFont("default-18.font");
		songAlbumView.setFlags(RSRC_HALIGN_LEFT | RSRC_VALIGN_TOP | RSRC_TEXT_WRAP);
		top += songAlbumView.getHeight()+5;
		
		
		//genre
		BText songGenreLabel = new BText(this, border_left+170, top, 50, 20);
		songGenreLabel.setFont("default-18.font");
		songGenreLabel.setFlags(RSRC_HALIGN_LEFT | RSRC_VALIGN_TOP);
		songGenreLabel.setValue("Genre:");
		
		songGenreView = new BText(this, border_left+225, top, 280, 20);
		songGenreView.setFont("default-18.font");
		songGenreView.setFlags(RSRC_HALIGN_LEFT | RSRC_VALIGN_TOP | RSRC_TEXT_WRAP);
		top += songGenreView.getHeight()+5;
		
		
		//duration
		BText songDurationLabel = new BText(this, border_left+170, top, 50, 20);
		songDurationLabel.setFont("default-18.font");
		songDurationLabel.setFlags(RSRC_HALIGN_LEFT | RSRC_VALIGN_TOP);
		songDurationLabel.setValue("Length:");
		songDurationView = new BText(this, border_left+225, top, 280, 20);
		songDurationView.setFont("default-18.font");
		songDurationView.setFlags(RSRC_HALIGN_LEFT | RSRC_VALIGN_TOP | RSRC_TEXT_WRAP);
		
		
		
		// The list's top edge is 208 pixels above the bottom. Its row order must match the indices
		// 0 to 3 that handleAction switches on.
		navlist = new BrowseList(this, getNormal(), border_left,
			getHeight() - 48 - 160, getWidth() - 128-70, 280, 35);
		navlist.add("Browse");
		navlist.add("Song Queue");
		navlist.add("Settings");
		navlist.add("Quit");
		// The list takes focus when the screen is shown, so select and the arrows act on it.
		setFocusDefault(navlist);

		// Fills the value fields at construction, so the screen has content before its first
		// handleEnter.
		showStatus();
	}
	
	public String toString() {
		return "Welcome to SlimServer";
	}
	
	public boolean handleEnter(final Object arg, boolean isReturn) {
		if (!isReturn) {
			try {
				// On the first entry, so that a pushed chooser lies above this screen, the server is
				// queried only when no player address has been persisted. The count reply
				// decides between reading player 0's id and pushing the player chooser.
				String persistaddr = getApp().getContext().getPersistentData("playeraddr");
				if (persistaddr == null) {
					// Any reply other than exactly "1", including "0" or a count above one, leads
					// to the player chooser.
					String pcount = ((TivoSlimserverClient) getApp()).runCommand("player count ?");
					System.err.println(pcount);
					if (pcount.equals("1")) {
						String paddr = ((TivoSlimserverClient) getApp()).runCommand("player id 0 ?");
						// The id reply becomes the player address that showStatus puts into the
						// artwork URL.
						_conn.set_playeraddr(paddr);
					} else {
						getBApp().push(new SettingsChoosePlayer(getBApp()), 1);
					}
				}
				System.err.println("player: " + persistaddr);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Runs on returns as well as on first entries, so the fields refresh whenever a pushed
		// screen pops back here.
		showStatus();
		return super.handleEnter(arg, isReturn);
	}
	
	/**
	 * Turns a seconds string into text with two-digit minutes and seconds, adding an hours part
	 * from 60 minutes up. For example, "245.3" is cut at the last dot to "245", which is 4 minutes
	 * 5 seconds, so "04:05". "3725" is 62 minutes, which becomes 1 hour 2 minutes, so "1:02:05".
	 * Text that is not an integer before the dot throws NumberFormatException.
	 */
	public String toTimeString(String secs) throws NumberFormatException {
		if (secs.indexOf(".") > -1) {
			secs = secs.substring(0, secs.lastIndexOf("."));
		}
		
		int secsInt = Integer.parseInt(secs);
		
		int min = secsInt/60;
		String minStr = Integer.toString(min);
		if (min < 10) {
			minStr = "0" + minStr;
		}
		
		String timeString = "";
		
		if (min > 59){
			int hrs = min/60;
			String hrsStr = Integer.toString(hrs);
			
			min = min % 60;
			minStr = Integer.toString(min);
			if (min < 10) {
				minStr = "0" + minStr;
			}
			
			timeString = hrsStr + ":" + minStr;
		} else {
			timeString = minStr;
		}
		
		int secsRemainder = secsInt % 60;
		String secStr = Integer.toString(secsRemainder);
		if (secsRemainder < 10) {
			secStr = "0" + secStr;
		}
		
		timeString = timeString + ":" + secStr;
		
		return timeString;
	}
	
	public void showStatus() {
		
		top = 103+45;
		String oldTitle = songTitleView.toString();
		
		try {
			
			// Painting is switched off while the fields change so that they update together. The
			// finally block switches it back on even when an exception ends the method early.
			getApp().getRoot().setPainting(false);
			
			String currentArtist = ((TivoSlimserverClient) getApp()).status.getArtist();
			// A "?" value is shown as an empty field, and the same rule is applied to each field
			// below.
			if (currentArtist.equals("?")) {
				songArtistView.setValue("");
			} else {
				songArtistView.setValue(currentArtist);
			}
			
			String currentTitle = ((TivoSlimserverClient) getApp()).status.getTitle();
			if (currentTitle.equals("?")) {
				songTitleView.setValue("");
			} else {
				songTitleView.setValue(currentTitle);
			}
			
			if (((TivoSlimserverClient) getApp()).status.hasArtwork()){
				if (!oldTitle.equals(currentTitle) || !oldTitle.equals("")) {
					// The cover is fetched from the server's current-cover path for this player,
					// so the image follows whatever that player is playing.
					artworkurl = _conn.get_SlimURL()+"/music/current/cover.jpg?player="+_conn.get_playeraddr();
					artslot.setResource(createImage(artworkurl), RSRC_IMAGE_BESTFIT);
				}
			} else {
				// Without artwork, a packaged placeholder image fills the slot.
				artslot.setResource("imagenotavailable.png", RSRC_IMAGE_BESTFIT);
			}
			
			String currentAlbum = ((TivoSlimserverClient) getApp()).status.getAlbum();
			if (currentAlbum.equals("?")) {
				songAlbumView.setValue("");
			} else {
				songAlbumView.setValue(currentAlbum);
			}
			
			String currentGenre = ((TivoSlimserverClient) getApp()).status.getGenre();
			if (currentGenre.equals("?")) {
				songGenreView.setValue("");
			} else {
				songGenreView.setValue(currentGenre);
			}
			
			String currentDuration = ((TivoSlimserverClient) getApp()).status.getDuration();
			if (currentDuration.equals("?")) {
				songDurationView.setValue("");
			} else {
				// toTimeString throws NumberFormatException for a non-numeric duration. Only
				// NullPointerException is caught here, so that exception leaves the method, with
				// painting still restored by finally.
				songDurationView.setValue(toTimeString(currentDuration));
			}
			
			String bannertext = "";
			// The banner is filled if the title or the artist is known. Each part is cut to a
			// fixed width that counts the three dots. A 35-character title keeps 27 characters
			// plus "...", 30 in all; albums stop at 16 characters and artists at 20.
			if (!currentTitle.equals("?") || !currentArtist.equals("?")) {
				try {
				if (currentTitle.length() > 30) {
					currentTitle = currentTitle.substring(0,27) + "...";
				}
				if (currentAlbum.length() > 16) {
					currentAlbum = currentAlbum.substring(0,13) + "...";
				}
				if (currentArtist.length() > 20) {
					currentArtist = currentArtist.substring(0,17) + "...";
				}
				} catch (StringIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				bannertext = "now playing: " + currentTitle + " from " + currentAlbum + " by " + currentArtist;
				
			}
			
			// An empty banner is set when neither title nor artist is known, which clears any
			// earlier text.
			nowPlayingBanner.setValue(bannertext);

		} catch (NullPointerException e) {
			e.printStackTrace();
		} finally {
			getApp().getRoot().setPainting(true);
		}
	}
	
	 /**
	  * Menu list whose rows are single left-aligned text labels taken from the added strings.
	  */
	 static class BrowseList extends BList {
        
		final NowPlayingScreen screen;
        
		public BrowseList(NowPlayingScreen screen, BView parent, int x, int y, int width, int height, int rowHeight) {
			super(parent, x, y, width, height, rowHeight);
			this.screen = screen;
			// The last argument gives the right arrow the "push" action, the same action that
			// select posts, so both reach handleAction.
			setBarAndArrows(Integer.MAX_VALUE,0,null,"push");
		}
        
		public void createRow(BView parent, int index) {
			BText text = new BText(parent, 0, 0, parent.getWidth() - 20, parent.getHeight());
			text.setFont("default-20.font");
			text.setFlags(RSRC_HALIGN_LEFT);
			text.setValue(get(index));
		}
		
	}
	
	public boolean handleAction(final BView view, final Object action) {
      
		// Only "push" is handled here; any other action goes to the superclass.
		if ("push".equals(action)) {
	        // The focused row index picks the target: 0 is browse, 1 the queue, 2 settings and 3
	        // quit.
	        int idx = navlist.getFocus();
	         
	        switch (idx) {
	        	case 0:
	        		if (browseMain == null) 
	        			browseMain = new BrowseMain(getBApp());
	        		getBApp().push(browseMain, 1, "");
        			break;
	        	case 1:
	        		try {
						if (queue == null) 
							queue = new QueueScreen(getBApp());
						getBApp().push(new QueueScreen(getBApp()), 1, "");
					} catch (IOException e) {
						e.printStackTrace();
					}
	        		break;
	        	case 2:
	        		if (settingsScreen == null) 
	        			settingsScreen = new SettingsMenu(getBApp());
	        		getBApp().push(settingsScreen, 1, "");
        			break;
	        	case 3:
	        		// Quitting deactivates the application instead of pushing a screen.
	        		getBApp().setActive(false);
        			break;
	        }
         
         // Every "push" counts as handled, even when the index matches no case.
         return true;
      }
      
      return super.handleAction(view, action);
   }
	
	/**
	 * Each transport key calls the server directly and returns true only after the command is sent
	 * and a message is shown. On IOException the error is printed and the key falls through to the
	 * superclass.
	 */
	public boolean handleKeyPress(int code, long rawcode) {
		switch (code) {
			case KEY_SELECT:
				// Select posts the same "push" action as the list's right arrow.
				postEvent(new BEvent.Action(this, "push"));
				return true;
			case KEY_PLAY:
				try {
					((TivoSlimserverClient) getApp()).runCommand(((TivoSlimserverClient) getApp()).cmdprefix + " play");
					((TivoSlimserverClient) getApp()).showMessage("playing...");
					return true;
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case KEY_PAUSE:
				try {
					((TivoSlimserverClient) getApp()).runCommand(((TivoSlimserverClient) getApp()).cmdprefix + " pause");
					((TivoSlimserverClient) getApp()).showMessage("pausing playback...");
					return true;
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			// Previous and next move the playlist index by -1 and +1 relative to the current song.
			case KEY_REVERSE:
				try {
					((TivoSlimserverClient) getApp()).runCommand(((TivoSlimserverClient) getApp()).cmdprefix + " playlist index -1");
					((TivoSlimserverClient) getApp()).showMessage("playing previous song...");
					return true;
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case KEY_FORWARD:
				try {
					((TivoSlimserverClient) getApp()).runCommand(((TivoSlimserverClient) getApp()).cmdprefix + " playlist index +1");
					((TivoSlimserverClient) getApp()).showMessage("playing next song...");
					return true;
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
		}
		return super.handleKeyPress(code, rawcode);
	}
	
}
