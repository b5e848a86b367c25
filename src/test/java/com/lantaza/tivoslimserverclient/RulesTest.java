/*
 * Checks the rules under the jobs (letter counts, letter groups, time text and command results) on
 * the running app, mostly through its methods directly. library builds small libraries of one
 * track per artist for these tests and for JobsTest.
 */
package com.lantaza.tivoslimserverclient;

import static com.lantaza.tivoslimserverclient.Rig.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on, through the running app. */
class RulesTest {

	/** A track by each artist, on an album of the artist's name. */
	static String library(String... artists) {
		// Keeps only the pref lines before the first track, so the default tracks, playlists and
		// player are dropped.
		StringBuilder library = new StringBuilder(Rig.LIBRARY.substring(0, Rig.LIBRARY.indexOf("track")));
		for (int i = 0; i < artists.length; i++) {
			library.append("track|").append(i + 1).append("|Song|").append(artists[i]).append('|').append(artists[i])
					.append("|Pop|1|100|0\n");
		}
		return library.toString();
	}

	@Test
	void countAlphasIgnoresArticlesAndLeadingPunctuationAndNamesEmptyOnesUnknown() throws Exception {
		try (Rig rig = new Rig(library("The Bees", "(Hash) Band", "...Dots", "", "###", "apple", "Blue", "%Off"), "playeraddr=" + PLAYER)) {
			// apple counts under A, both The Bees and Blue count under B, and the letters sort in
			// the map's string form.
			assertEquals("{%=1, A=1, B=2, D=1, H=1, U=1}", rig.app().countAlphas("artist").toString());
		}
	}

	@Test
	void aLetterAboveItemsPerPageFormsOneGroupEvenWhenFirst() throws Exception {
		// 52 Apple names and 4 Berry names.
		String[] artists = new String[56];
		for (int i = 0; i < 56; i++) {
			artists[i] = (i < 52 ? "Apple " : "Berry ") + i;
		}
		try (Rig rig = new Rig(library(artists), "playeraddr=" + PLAYER, "perpage=50")) {
			JobsTest.has(rig.press("select", "down", "select"), "Browse by Artist\n> A\n  B\n--- below");
			JobsTest.has(rig.press("left", "down", "select"), "Browse by Album\n> A\n  B\n--- below");
		}
	}

	@Test
	void toTimeStringCutsFractionsAndPadsMinutesAndSecondsOnly() throws Exception {
		try (Rig rig = new Rig()) {
			NowPlayingScreen screen = rig.app().nowPlaying;
			// 245.7 drops its fraction; 245 seconds gives 04:05.
			assertEquals("04:05", screen.toTimeString("245.7"));
			assertEquals("00:59", screen.toTimeString("59"));
			// 3725 seconds is 1 h 2 min 5 s; the hours are not padded.
			assertEquals("1:02:05", screen.toTimeString("3725"));
			assertThrows(NumberFormatException.class, () -> screen.toTimeString("n/a"));
		}
	}

	@Test
	void runCommandKeepsTheAnswerOfAQueryTheResultsOfACommandAndTheCommandOnFailure() throws Exception {
		try (Rig rig = new Rig()) {
			TivoSlimserverClient app = rig.app();
			// A query ending in "?" yields just the answer.
			assertEquals("EN", app.runCommand("pref language ?"));
			assertEquals("count:3 id:3 genre:Folk", app.runCommand("genres 0 1"));
			assertEquals(PLAYER, app.runCommand("player id 0 ?"));
			rig.server.stop();
			// With the server stopped, the command text itself comes back.
			assertEquals("genres 0 1", app.runCommand("genres 0 1"));
		}
	}
}
