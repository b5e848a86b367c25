/*
 * Top-level browse menu with four fixed entries, whose order matches focus indexes 0 to 3 in
 * handleAction. Each sub-screen is built the first time it is chosen and kept in a field, so later
 * selects reuse it together with its loaded list.
 */
package com.lantaza.tivoslimserverclient;

import com.tivo.hme.bananas.BApplication;
import com.tivo.hme.bananas.BView;

import java.io.IOException;

public class BrowseMain extends ScreenTemplate {
	BrowseList list;
	BrowsePlaylist browsePlaylists;
	BrowseGenre browseGenres;
	BrowseAlbumAlpha browseAlbums;
	BrowseArtistAlpha browseArtists;
	TivoSlimserverClient.ConnectionDetails _conn = ((TivoSlimserverClient)this.getBApp()).getConn();
	int top = 103;
	int border_left = 96;
	int text_width = this.getWidth() - 100;	
	String criteria;
	
	public BrowseMain(BApplication app) {
		super(app);
		list = new BrowseList(getNormal(), border_left, top, 	this.getWidth()-96-32-50, 320, 35);
		list.add("Browse by Genre");
		list.add("Browse by Artist");
		list.add("Browse by Album");
		list.add("Browse Playlists");
		setFocusDefault(list);		
	}

	public String toString() {
		return "Browse";
	}
	
    public boolean handleEnter( Object arg, boolean isReturn ) {
		// if home -> pop 
		if (isReturn && arg != null && arg instanceof String) {
			if (arg.toString() == "home") {
				getBApp().pop("home");
				return true;
			}
		}
		return super.handleEnter(arg, isReturn);
    }
    
	public boolean handleAction(BView view, Object action) {
		if ("push".equals(action)) {
			// The focused row index picks the case, so reordering the list.add calls in the
			// constructor means reordering these cases too.
			int idx = list.getFocus();
			switch (idx) {
			// browse by genres
			case 0:
				// BrowseGenre and BrowsePlaylist load from the server in their constructors. If
				// that throws, the field stays null, nothing is pushed, and the next select tries
				// again.
				if (browseGenres == null) {
					try {
						browseGenres = new BrowseGenre(getBApp());
					} catch (IOException e) {
						e.printStackTrace();
					}
				} 
				if (browseGenres != null) getBApp().push(browseGenres, 1);
				break;
			case 1:
				// create artist list browse window
				if (browseArtists == null) {
					browseArtists = new BrowseArtistAlpha(getBApp());
				} 
				// The artist groups screen gets an empty string instead of null, so its
				// handleEnter skips the branch that resets filter.
				getBApp().push(browseArtists, 1, "");
				break;
			case 2:
				if (browseAlbums == null)	{
					browseAlbums = new BrowseAlbumAlpha(getBApp()); 
				}				
					getBApp().push(browseAlbums, 1);
				break;
			case 3:
				if (browsePlaylists == null){
					try {
						browsePlaylists = new BrowsePlaylist(getBApp());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (browsePlaylists != null) getBApp().push(browsePlaylists, 1);
				break;
			}
			return true;
		}
		return super.handleAction(view, action);
	}

}
