/*
 * Stand-in for TiVo's HME SDK, which no registry serves: an audio stream that the receiver plays.
 * Like the receiver, it opens the URL at once, so the music server sees the stream client, then
 * reads (and drops) the audio in the background until the application ends.
 */
package com.tivo.hme.sdk;

import com.tivo.hme.bananas.BApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class StreamResource extends Resource {

	StreamResource(BApplication app, String url) {
		super("[stream " + url + "]", 0);
		InputStream in;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			in = connection.getInputStream();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Thread player = new Thread(() -> {
			byte[] buffer = new byte[4096];
			try (in) {
				while (!app.isApplicationClosing() && in.read(buffer) >= 0) {
					// the receiver would play it
				}
			} catch (IOException e) {
				// the server went away: the stream ends
			}
		}, "receiver-stream");
		player.setDaemon(true);
		player.start();
	}
}
