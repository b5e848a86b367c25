/*
 * Drives the app end to end as a remote would, one test per job. Each test builds a Rig (the music
 * server on a library text, plus the app under the HME launcher) and presses keys with Rig.press.
 * It then checks the rendered screen text with has, the server state through cli and queue, and
 * the receiver's persistent data. In the screen text the focused list row is marked "> " and the
 * others with two spaces, and styled rows carry "(bold)" and "(yellow)". Each Rig is closed by
 * try-with-resources, so its server and launcher stop before the next Rig in the same test starts.
 */
package com.lantaza.tivoslimserverclient;

import static com.lantaza.tivoslimserverclient.Rig.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** One test a job, run as a user runs the app: keys through the launcher, against the music server. */
class JobsTest {

	/**
	 * Checks that each part appears somewhere in the screen; the order of the parts is not
	 * checked. A failure message quotes the missing part and the whole screen.
	 */
	static void has(String screen, String... parts) {
		for (String part : parts) {
			assertTrue(screen.contains(part), "no «" + part + "» in\n" + screen);
		}
	}

	@Test
	void startShowsTheCurrentSong() throws Exception {
		// The default Rig stores playeraddr for the library's player, so the app starts on the
		// home screen without asking for a player.
		try (Rig rig = new Rig()) {
			String screen = rig.launcher.screen();
			// The image part ends at ", " because only the start of the image line is matched. The
			// length 05:12 is Low Tide's 312 seconds (5*60+12).
			has(screen, "=== NowPlayingScreen ===\nWelcome to SlimServer\n> Browse\n  Song Queue\n  Settings\n  Quit\n",
					"[image http://127.0.0.1:9000/music/current/cover.jpg?player=" + PLAYER + ", ",
					"Artist:\nMiles Harbor\nTitle:\nLow Tide\nAlbum:\nHarbor Lights\nGenre:\nJazz\nLength:\n05:12\n",
					"now playing: Low Tide from Harbor Lights by Miles Harbor");
		}
	}

	@Test
	void firstStartChoosesTheOnlyPlayerOrOpensTheChooserAndTransportKeysDriveIt() throws Exception {
		String library = Rig.LIBRARY.replace("player|" + PLAYER + "|play|1|1,2,3", "player|127.0.0.1|pause|0|4,5,6");
		try (Rig rig = new Rig(library)) {
			assertEquals("127.0.0.1", rig.launcher.getPersistentData("playeraddr"));
			// Midnight Set (track 4) is first in the new playlist, and its screen shows the
			// image-not-available picture.
			has(rig.launcher.screen(), "Title:\nMidnight Set\n", "[image imagenotavailable.png]");
			has(rig.press("play"), "playing...");
			has(rig.cli("127.0.0.1 status - 1"), "mode:play");
			has(rig.press("pause"), "pausing playback...");
			has(rig.cli("127.0.0.1 status - 1"), "mode:pause");
			// Next moves the index from 0 to 1, which is track 5, Open Road.
			has(rig.press("forward"), "playing next song...");
			has(rig.cli("127.0.0.1 status - 1"), "playlist_cur_index:1", "title:Open Road");
			has(rig.press("reverse"), "playing previous song...");
			has(rig.cli("127.0.0.1 status - 1"), "playlist_cur_index:0");
		}
		String other = "00:04:20:99:88:77", twoPlayers = Rig.LIBRARY + "\nplayer|" + other + "|play|0|4,5";
		try (Rig rig = new Rig(twoPlayers)) {
			// LEFT on a first-start chooser goes home without choosing, so nothing is saved.
			has(rig.press("left"), "=== NowPlayingScreen ===");
			assertNull(rig.launcher.getPersistentData("playeraddr"));
		}
		// A fresh Rig starts again from no stored data, so the chooser opens again.
		try (Rig rig = new Rig(twoPlayers)) {
			String screen = rig.launcher.screen();
			has(screen, "=== SettingsChoosePlayer ===\nChoose Player\n", PLAYER + "\n", other + "\n", "127.0.0.1\n");
			// Presses down until the other player is focused, because the chooser's row order is
			// not asserted.
			while (!screen.contains("> " + other)) {
				screen = rig.press("down");
			}
			has(rig.press("select", "pause"), "=== NowPlayingScreen ===", "pausing playback...");
			assertEquals(other, rig.launcher.getPersistentData("playeraddr"));
			has(rig.cli(other + " status - 1"), "mode:pause");
			has(rig.cli(PLAYER + " status - 1"), "mode:play");
		}
	}

	@Test
	void browseByGenreDownToTracksAndQueueEachLevel() throws Exception {
		try (Rig rig = new Rig()) {
			// The genres are listed sorted, with the first one focused.
			has(rig.press("select", "select"), "Browse by Genre\n> Folk\n  Jazz\n  Rock\n");
			// Play replaces the queue with the genre's tracks; Folk has only Willow.
			has(rig.press("play"), "playing genre now...");
			assertEquals(List.of("Willow"), rig.queue(PLAYER));
			has(rig.press("down", "select"), "Browse by Genre\n> Cora Vale\n  Miles Harbor\n");
			// Thumbs-up appends all of Cora Vale's tracks to the queue.
			has(rig.press("thumbsup"), "artist added to queue");
			assertEquals(List.of("Willow", "Midnight Set"), rig.queue(PLAYER));
			has(rig.press("down", "select"), "Browse by Genre\n> Harbor Lights\n");
			// Advance inserts the album after the current song (Willow, index 0), ahead of
			// Midnight Set. The album's tracks go in track-number order 1,2,3, although the
			// library lists Fog Horn before Low Tide.
			has(rig.press("advance"), "playing album next...");
			assertEquals(List.of("Willow", "Blue Harbor", "Low Tide", "Fog Horn", "Midnight Set"), rig.queue(PLAYER));
			has(rig.press("select"), "> All songs...\n  Blue Harbor\n  Low Tide\n  Fog Horn\n");
			// Down skips the "All songs..." row to Blue Harbor; Play replaces the whole queue with
			// it.
			has(rig.press("down", "play"), "playing song now...");
			assertEquals(List.of("Blue Harbor"), rig.queue(PLAYER));
		}
		// A library with no tracks, so every browse list is empty and "--- below" follows the
		// title directly.
		try (Rig rig = new Rig(RulesTest.library(), "playeraddr=" + PLAYER)) {
			has(rig.press("select", "select"), "=== BrowseGenre ===\nBrowse by Genre\n--- below");
			has(rig.press("left", "down", "select", "select"), "=== BrowseArtist ===\nBrowse by Artist\n--- below");
			// LEFT from the empty artist list returns to the letter screen it came from.
			has(rig.press("left"), "=== BrowseArtistAlpha ===");
		}
	}

	@Test
	void browseByArtistAndAlbumInLetterGroupsOfItemsPerPage() throws Exception {
		// Builds 30 Apple, 25 Berry and 10 Cherry names with two-digit numbers, so that the names
		// sort as text.
		List<String> names = new ArrayList<>();
		for (String[] letter : new String[][] {{"Apple", "30"}, {"Berry", "25"}, {"Cherry", "10"}}) {
			for (int i = 1; i <= Integer.parseInt(letter[1]); i++) {
				names.add(letter[0] + " " + (i < 10 ? "0" : "") + i);
			}
		}
		names.add("The Bees");
		// With 50 per page, A (30) stays alone, since A plus B would be 56. B (25 plus The Bees,
		// counted under B) and C (10) make 36, so they join into one "BC" group.
		try (Rig rig = new Rig(RulesTest.library(names.toArray(new String[0])), "playeraddr=" + PLAYER, "perpage=50")) {
			has(rig.press("select", "down", "select"), "Browse by Artist\n> A\n  BC\n");
			rig.press("down", "select");
			// The screen shows only one page of rows, so the group's full contents are read from
			// the list's items instead.
			assertOnlyBAndC(((BrowseArtist) rig.app().getCurrentScreen()).list.toString());
			has(rig.press("left", "left", "down", "select"), "Browse by Album\n> A\n  BC\n");
			rig.press("down", "select");
			assertOnlyBAndC(((BrowseAlbum) rig.app().getCurrentScreen()).list.toString());
		}
	}

	static void assertOnlyBAndC(String items) {
		// Strips the brackets that List.toString adds, then splits on ", "; none of the names
		// contains a comma.
		List<String> names = List.of(items.substring(1, items.length() - 1).split(", "));
		// 36 is the 25 Berry names, the 10 Cherry names and The Bees.
		assertEquals(36, names.size(), items);
		assertTrue(names.contains("The Bees") && names.stream().allMatch(n -> n.matches("(Berry|Cherry) \\d\\d|The Bees")), items);
	}

	@Test
	void browsePlaylistsPlaysOneAndOpensItsTracks() throws Exception {
		try (Rig rig = new Rig()) {
			// Browse Playlists is the fourth row of the Browse menu.
			has(rig.press("select", "down", "down", "down", "select"), "Browse Playlists\n> Evening\n  Road Trip\n");
			// Play on Road Trip replaces the queue with its tracks 5 and 6.
			rig.press("down", "play");
			assertEquals(List.of("Open Road", "Mile Marker"), rig.queue(PLAYER));
			// A playlist's tracks keep the playlist's order 4,7,2, not track order.
			has(rig.press("up", "select"), "Browse Playlist\n> All songs...\n  Midnight Set\n  Willow\n  Low Tide\n");
		}
		// With both playlists removed, the list is empty; LEFT goes back to Browse, and INFO goes
		// home.
		try (Rig rig = new Rig(Rig.LIBRARY.replace("playlist|1|Evening|4,7,2\nplaylist|2|Road Trip|5,6\n", ""), "playeraddr=" + PLAYER)) {
			has(rig.press("select", "down", "down", "down", "select"), "=== BrowsePlaylist ===\nBrowse Playlists\n--- below");
			has(rig.press("left"), "=== BrowseMain ===");
			has(rig.press("select", "info"), "=== NowPlayingScreen ===");
		}
		// A playlist with no track ids still shows its "All songs..." row.
		try (Rig rig = new Rig(Rig.LIBRARY + "\nplaylist|3|Quiet|", "playeraddr=" + PLAYER)) {
			has(rig.press("select", "down", "down", "down", "select", "down", "select"), "Browse Playlist\n> All songs...\n--- below");
			has(rig.press("left"), "=== BrowsePlaylist ===");
		}
	}

	@Test
	void allSongsOfAnAlbumAndOfAPlaylist() throws Exception {
		try (Rig rig = new Rig()) {
			// Browse, Genre, Jazz, Miles Harbor, then the album Harbor Lights, landing on its "All
			// songs..." row.
			rig.press("select", "select", "down", "select", "down", "select", "select");
			has(rig.press("select"), "All Songs...\n> Add All Songs to Queue\n  Play All Songs Now\n  Play All Songs Next\n");
			// Add appends the album's three tracks to the queue, which already holds them, so each
			// appears twice.
			has(rig.press("select"), "all songs added to queue");
			assertEquals(List.of("Blue Harbor", "Low Tide", "Fog Horn", "Blue Harbor", "Low Tide", "Fog Horn"), rig.queue(PLAYER));
			// INFO goes home, then the route opens the Evening playlist and its "All songs..."
			// menu.
			rig.press("info", "select", "down", "down", "down", "select", "select");
			has(rig.press("select", "down", "select"), "playing all songs now");
			assertEquals(List.of("Midnight Set", "Willow", "Low Tide"), rig.queue(PLAYER));
			// Play Next inserts Evening's three tracks after the current song (index 0), so they
			// sit between the two copies.
			has(rig.press("select", "down", "down", "select"), "playing all songs next...");
			assertEquals(List.of("Midnight Set", "Midnight Set", "Willow", "Low Tide", "Willow", "Low Tide"), rig.queue(PLAYER));
		}
	}

	@Test
	void songInfoShowsTheSongAndQueuesIt() throws Exception {
		try (Rig rig = new Rig()) {
			rig.press("select", "select", "down", "select", "down", "select", "select");
			// The image URL uses the track id 1. The length 04:05 is 245 seconds.
			has(rig.press("down", "select"), "Song Info\n> Add to Queue\n  Play Now\n  Play Next\n",
					"[image http://127.0.0.1:9000/music/1/cover.jpg?player=" + PLAYER + ", ",
					"Artist:\nMiles Harbor\nTitle:\nBlue Harbor\nAlbum:\nHarbor Lights\nGenre:\nJazz\nLength:\n04:05\n");
			// Adding a song returns to the album screen and appends the song to the queue.
			has(rig.press("select"), "=== AlbumInfo ===", "song added to queue");
			assertEquals(List.of("Blue Harbor", "Low Tide", "Fog Horn", "Blue Harbor"), rig.queue(PLAYER));
			// Select reopens Song Info on the same focused row; Play Now replaces the queue with
			// the song.
			has(rig.press("select", "down", "select"), "playing song now...");
			assertEquals(List.of("Blue Harbor"), rig.queue(PLAYER));
			has(rig.press("select", "down", "down", "select"), "playing song next...");
			assertEquals(List.of("Blue Harbor", "Blue Harbor"), rig.queue(PLAYER));
		}
	}

	@Test
	void songQueueJumpsMovesAndDeletes() throws Exception {
		try (Rig rig = new Rig()) {
			has(rig.press("down", "select"), "Song Queue\n> Blue Harbor\n  Low Tide  (bold)  (yellow)\n  Fog Horn\n");
			// Thumbs-up on the first row and thumbs-down on the last row change nothing, as the
			// unchanged queue shows.
			has(rig.press("thumbsup", "down", "down", "thumbsdown", "up", "up"), "Song Queue\n> Blue Harbor\n  Low Tide  (bold)  (yellow)\n  Fog Horn\n---");
			assertEquals(List.of("Blue Harbor", "Low Tide", "Fog Horn"), rig.queue(PLAYER));
			// Thumbs-down moves the focused song one place down, and the focus follows it. Low
			// Tide is now at index 0 and is still the current song.
			has(rig.press("thumbsdown"), "Song Queue\n  Low Tide  (bold)  (yellow)\n> Blue Harbor\n  Fog Horn\n");
			has(rig.cli(PLAYER + " status - 1"), "playlist_cur_index:0");
			has(rig.press("thumbsup"), "Song Queue\n> Blue Harbor\n  Low Tide  (bold)  (yellow)\n  Fog Horn\n");
			// Select jumps playback to the focused song, which takes the bold yellow mark.
			has(rig.press("select"), "> Blue Harbor  (bold)  (yellow)\n  Low Tide\n");
			has(rig.cli(PLAYER + " status - 1"), "playlist_cur_index:0");
			has(rig.press("thumbsdown"), "  Low Tide\n> Blue Harbor  (bold)  (yellow)\n  Fog Horn\n");
			assertEquals(List.of("Low Tide", "Blue Harbor", "Fog Horn"), rig.queue(PLAYER));
			rig.press("thumbsup");
			assertEquals(List.of("Blue Harbor", "Low Tide", "Fog Horn"), rig.queue(PLAYER));
			// Clear deletes the focused last row, and the focus falls back to the new last row.
			has(rig.press("down", "down", "clear"), "Song Queue\n  Blue Harbor  (bold)  (yellow)\n> Low Tide\n");
			assertEquals(List.of("Blue Harbor", "Low Tide"), rig.queue(PLAYER));
			has(rig.press("select"), "Song Queue\n  Blue Harbor\n> Low Tide  (bold)  (yellow)\n");
			has(rig.press("up", "thumbsdown"), "Song Queue\n  Low Tide  (bold)  (yellow)\n> Blue Harbor\n");
			// Play also jumps to the focused song, here at index 1.
			has(rig.press("play"), "Song Queue\n  Low Tide\n> Blue Harbor  (bold)  (yellow)\n");
			has(rig.cli(PLAYER + " status - 1"), "playlist_cur_index:1");
			assertEquals(List.of("Low Tide", "Blue Harbor"), rig.queue(PLAYER));
		}
		// After a clear, the highlight follows the server's current song.
		try (Rig rig = new Rig(Rig.LIBRARY.replace("|1,2,3", "|1,2,3,4,5"), "playeraddr=" + PLAYER)) {
			// The queue is 1 to 5 with Low Tide current. Clear removes Blue Harbor from row 0, so
			// Low Tide becomes index 0.
			rig.press("down", "select", "clear");
			// Moving Fog Horn above Low Tide makes the current song index 1.
			has(rig.press("down", "thumbsup"), "> Fog Horn\n  Low Tide  (bold)  (yellow)\n  Midnight Set\n  Open Road\n---");
			has(rig.cli(PLAYER + " status - 1"), "playlist_cur_index:1");
			rig.press("clear");
			has(rig.press("down", "select"), "  Low Tide\n> Midnight Set  (bold)  (yellow)\n  Open Road\n---");
			has(rig.cli(PLAYER + " status - 1"), "playlist_cur_index:1");
			// Clearing the current song makes the song that takes its place current, still at
			// index 1.
			has(rig.press("clear"), "Song Queue\n  Low Tide\n> Open Road  (bold)  (yellow)\n---");
			has(rig.cli(PLAYER + " status - 1"), "playlist_cur_index:1");
			// Clearing the last row leaves Low Tide, at index 0, as the current song.
			has(rig.press("clear"), "Song Queue\n> Low Tide  (bold)  (yellow)\n---");
			has(rig.cli(PLAYER + " status - 1"), "playlist_cur_index:0");
			has(rig.press("clear"), "Song Queue\n---");
			assertEquals(List.of(), rig.queue(PLAYER));
		}
	}

	@Test
	void settingsChoosePlayerItemsPerPageBitrateAndShortcuts() throws Exception {
		try (Rig rig = new Rig()) {
			// Settings, then Choose Player; the current player is shown bold and yellow.
			String players = rig.press("down", "down", "select", "select");
			has(players, "Choose Player\n", PLAYER + "  (bold)  (yellow)\n", "127.0.0.1\n");
			if (!players.contains("> 127.0.0.1")) {
				rig.press("down");
			}
			// The play key goes to the newly chosen player, as the mode check shows.
			rig.press("select", "left", "play");
			assertEquals("127.0.0.1", rig.launcher.getPersistentData("playeraddr"));
			has(rig.cli("127.0.0.1 status - 1"), "mode:play");
			// Items per page: 50 is focused and the stored 250 is marked.
			has(rig.press("select", "down", "down", "select"), "> 50\n", "  250  (bold)  (yellow)\n");
			rig.press("select");
			assertEquals("50", rig.launcher.getPersistentData("perpage"));
			has(rig.press("down", "down", "select"), "  320  (bold)  (yellow)\n");
			// Selecting the row four below the marked 320 sets the server's maxBitrate to 192.
			rig.press("down", "down", "down", "down", "select");
			has(rig.cli("pref maxBitrate ?"), "pref maxBitrate 192");
			// Shortcuts is a ScrollText, which gives BList no LEFT action, so LEFT passes up to
			// the screen and goes back.
			has(rig.press("up", "select"), "Shortcuts\n", "> There are a number of Tivo Remote shortcuts");
			has(rig.press("left"), "=== SettingsMenu ===");
		}
	}

	@Test
	void screensaverFromSettingsAndOnIdleClosesOnAnyKey() throws Exception {
		try (Rig rig = new Rig()) {
			has(rig.press("down", "down", "select", "down", "select"),
					"=== ScreenSaver ===\n[image http://127.0.0.1:9000/music/current/cover.jpg?player=" + PLAYER + ", ");
			has(rig.press("select"), "=== SettingsMenu ===");
			// The idle key opens the screensaver, and any key closes it.
			has(rig.press("idle"), "=== ScreenSaver ===");
			has(rig.press("up"), "=== SettingsMenu ===");
		}
	}

	@Test
	void infoGoesHomeFromDeepInBrowseAndQuitEnds() throws Exception {
		try (Rig rig = new Rig()) {
			has(rig.press("select", "select", "down", "select", "down", "select"), "=== BrowseAlbum ===");
			has(rig.press("info"), "=== NowPlayingScreen ===");
			assertFalse(rig.launcher.ended());
			// Quit is the fourth row of the home menu, and selecting it ends the app.
			rig.press("down", "down", "down", "select");
			assertTrue(rig.launcher.ended());
		}
	}
}
