package com.lantaza.tivoslimserverclient;

import com.tivo.hme.bananas.BApplication;
import com.tivo.hme.bananas.BHighlights;
import com.tivo.hme.bananas.BView;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Splits artists into alphabetic ranges using the counts from getAlphaArtists. Each row opens
 * BrowseArtist with an "artists start size" command.
 */
public class BrowseArtistAlpha extends ScreenTemplate {
	BrowseList list;
	TivoSlimserverClient.ConnectionDetails _conn = ((TivoSlimserverClient)this.getBApp()).getConn();
	List groups;
	TreeMap artistCounts = ((TivoSlimserverClient)getBApp()).getAlphaArtists();
	int top = 103;
	int border_left = 96;
	int text_width = this.getWidth() - 100;
	String filter;
	
	public BrowseArtistAlpha(BApplication app) {
		super(app);
		list = new BrowseList(getNormal(), border_left, top, 	this.getWidth()-96-32-50, 320, 35);
		BHighlights h = list.getHighlights();
		// page hint placement
		h.setPageHint("pageup", 83886112, 50331648);
		h.setPageHint("pagedown", 83886112, 83886080);

		// walk through the artist counts and build alphanumeric groups
		// of at most perGroup artists
		//max num items per sublist
		int perGroup = Integer.parseInt(((TivoSlimserverClient)getBApp()).getPerPage());
		
		Set keys = artistCounts.keySet();
		Iterator keyIter = keys.iterator();
		//starting artist
		int start = 0;
		int tally = 0;
		int thisCount;
		Object thisKey;
		String group = "";
		Group thisGroup;		
		// TreeMap keys arrive in sorted order, so each group covers a contiguous range and the
		// start offsets add up.
		while(keyIter.hasNext()) {
			thisKey = keyIter.next();
			thisCount = Integer.parseInt(artistCounts.get(thisKey).toString());
			// Example with perGroup 50 and counts A=30, B=15, C=20: A and B form "AB" (start 0,
			// size 45). Adding C would pass 50, so "AB" is added and C opens a new group at 45.
			if (tally > 0 && tally+thisCount > perGroup) {
				// time to add to the list groups
				thisGroup = new Group(group, start, tally);
				System.err.println(thisGroup);
				list.add(thisGroup);
				group = thisKey.toString();
				start = start + tally;
				tally = thisCount;
			} else {
				// keep adding to group
				tally = tally + thisCount;
				group = group + thisKey.toString();				
			}
		}
		// The last group is only added here, after the loop. With an empty map it has empty chars,
		// start 0 and size 0.
		thisGroup = new Group(group, start, tally);
		System.err.println(thisGroup);
		list.add(thisGroup);
		setFocus(list);
	}
	
	/*
	 * Group has the beginning of this group, the number of items this group has, 
	 * and the chars in this group
	 */
	public class Group {
		/**
		 * Start and size are kept as strings because they are only used to build command text.
		 */
		String chars, start, size;
		public Group(String chars, int start, int size) {
			this.chars = chars;
			this.start = String.valueOf(start);
			this.size = String.valueOf(size);
		}
		
		public String toString() {
			return chars;
		}
		
		public String getStart() {
			return this.start;
		}
		public String getSize() {
			return this.size;
		}
	}
	
    public boolean handleEnter( Object arg, boolean isReturn )
    {
		// if home -> pop 
		if (isReturn && arg != null && arg instanceof String) {
			if (arg.toString() == "home") {
				getBApp().pop("home");
				return true;
			}
		} else if (arg == null){
			filter = "";
		}
		return super.handleEnter(arg, isReturn);
    }
	public String toString() {
		return "Browse by Artist";
	}

	public boolean handleAction(BView view, Object action) {
		// create the artist list and push it like in BrowseArtist
		// pass it the filters listed here...
		if (action.equals("push")) {
			// This builds e.g. "artists 45 20", which BrowseArtist recognises by its "artist"
			// prefix and runs unchanged.
			String newFilter = "artists " +((Group)list.get(list.getFocus())).getStart()+" "+((Group)list.get(list.getFocus())).getSize(); 
			try {
				getBApp().push(new BrowseArtist(getBApp()), 1, newFilter);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return true;
		}
		return super.handleAction(view, action);
	}
}
