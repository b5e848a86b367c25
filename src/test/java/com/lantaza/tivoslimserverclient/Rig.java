package com.lantaza.tivoslimserverclient;

import hmehost.Launcher;
import musicserver.MusicServer;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The music-server stand-in on a test library, and the app started through the HME launcher. */
final class Rig implements AutoCloseable {

	static final String PLAYER = "00:04:20:12:23:45";
	static final String LIBRARY = String.join("\n",
			"pref|language|EN", "pref|ignoredarticles|The El La Los Las Le Les", "pref|maxBitrate|320",
			"track|1|Blue Harbor|Miles Harbor|Harbor Lights|Jazz|1|245|1",
			"track|3|Fog Horn|Miles Harbor|Harbor Lights|Jazz|3|198|1",
			"track|2|Low Tide|Miles Harbor|Harbor Lights|Jazz|2|312|1",
			"track|4|Midnight Set|Cora Vale|Late Set|Jazz|1|301|0",
			"track|5|Open Road|The Lanterns|The Long Road|Rock|1|210|0",
			"track|6|Mile Marker|The Lanterns|The Long Road|Rock|2|195|0",
			"track|7|Willow|Ada Quinn|Paper Boats|Folk|1|3725|1",
			"playlist|1|Evening|4,7,2", "playlist|2|Road Trip|5,6",
			"player|" + PLAYER + "|play|1|1,2,3");

	final MusicServer server;
	final Launcher launcher;

	/** stored: the receiver's persistent data from an earlier run, as key=value. */
	Rig(String library, String... stored) throws Exception {
		Path dir = Files.createTempDirectory("rig");
		Files.writeString(dir.resolve("library.txt"), library);
		Properties data = new Properties();
		for (String pair : stored) {
			data.setProperty(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		try (FileWriter out = new FileWriter(dir.resolve("hme.properties").toFile())) {
			data.store(out, null);
		}
		server = new MusicServer(dir.resolve("library.txt"));
		launcher = new Launcher(TivoSlimserverClient.class.getName(), "127.0.0.1", dir.resolve("hme.properties").toFile());
	}

	/** The test library, with its hardware player chosen in an earlier run. */
	Rig() throws Exception {
		this(LIBRARY, "playeraddr=" + PLAYER);
	}

	TivoSlimserverClient app() {
		return (TivoSlimserverClient) launcher.getApp();
	}

	/** Presses the keys in turn; returns the screen after the last. */
	String press(String... keys) throws Exception {
		String screen = null;
		for (String key : keys) {
			screen = launcher.press(key);
		}
		return screen;
	}

	/** The music server's reply to one command line, decoded. */
	String cli(String line) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", MusicServer.CLI_PORT);
				PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
			out.println(line);
			return URLDecoder.decode(in.readLine(), StandardCharsets.UTF_8);
		}
	}

	/** The titles in a player's playlist, in order. */
	List<String> queue(String player) throws Exception {
		Matcher title = Pattern.compile("title:(.*?) genre:").matcher(cli(player + " status 0 100"));
		List<String> titles = new ArrayList<>();
		while (title.find()) {
			titles.add(title.group(1));
		}
		return titles;
	}

	public void close() throws Exception {
		launcher.close();
		server.stop();
	}
}
