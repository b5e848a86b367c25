/*
 * Stand-in for a SlimServer music server, which can't be had here: its music library, players
 * and prefs, read from a plain data file (library.txt beside this folder), and the answers of its
 * command-line interface, each computed from them.
 */
package musicserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class Library {

	static class Track {
		int id;
		String title, artist, album, genre;
		int tracknum, duration;
		boolean art;
	}

	static class Player {
		final String id;
		String mode = "stop";
		/**
		 * The current index changes only through playlist commands; nothing is played, so, unlike
		 * the real server, a player never moves on to the next song as time passes.
		 */
		int current;
		final List<Track> tracks = new ArrayList<>();

		Player(String id) {
			this.id = id;
		}
	}

	private final Map<String, String> prefs = new LinkedHashMap<>();
	private final List<Track> tracks = new ArrayList<>();
	private final Map<String, Integer> genreIds = new LinkedHashMap<>();
	private final Map<String, Integer> artistIds = new LinkedHashMap<>();
	private final Map<String, Integer> albumIds = new LinkedHashMap<>();
	private final Map<Integer, String> playlistNames = new LinkedHashMap<>();
	private final Map<Integer, List<Track>> playlistTracks = new LinkedHashMap<>();
	private final List<Player> players = new ArrayList<>();

	/** Lines: pref|name|value, track|id|title|artist|album|genre|tracknum|seconds|art 0/1,
	 * playlist|id|name|track ids, player|id|mode|current index|track ids. */
	public Library(Path file) throws IOException {
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			switch (line.startsWith("#") ? "" : f[0]) {
				case "pref":
					prefs.put(f[1], f[2]);
					break;
				case "track":
					Track t = new Track();
					t.id = Integer.parseInt(f[1]);
					t.title = f[2];
					t.artist = f[3];
					t.album = f[4];
					t.genre = f[5];
					t.tracknum = Integer.parseInt(f[6]);
					t.duration = Integer.parseInt(f[7]);
					t.art = f[8].equals("1");
					tracks.add(t);
					artistIds.putIfAbsent(t.artist, artistIds.size() + 1);
					albumIds.putIfAbsent(t.album, albumIds.size() + 1);
					genreIds.putIfAbsent(t.genre, genreIds.size() + 1);
					break;
				case "playlist":
					playlistNames.put(Integer.valueOf(f[1]), f[2]);
					playlistTracks.put(Integer.valueOf(f[1]), trackList(f[3]));
					break;
				case "player":
					Player p = new Player(f[1]);
					p.mode = f[2];
					p.current = Integer.parseInt(f[3]);
					p.tracks.addAll(trackList(f[4]));
					players.add(p);
					break;
			}
		}
	}

	private List<Track> trackList(String ids) {
		return Arrays.stream(ids.split(",")).filter(s -> !s.isBlank()).map(s -> track(Integer.parseInt(s.trim())))
				.collect(Collectors.toList());
	}

	synchronized Track track(int id) {
		return tracks.stream().filter(t -> t.id == id).findFirst().orElse(null);
	}

	/** A receiver that opens the stream becomes a player, named by its address. */
	synchronized void connect(String playerId) {
		if (player(playerId) == null) {
			players.add(new Player(playerId));
		}
	}

	/** The song a player is at, or null. */
	synchronized Track current(String playerId) {
		Player player = player(playerId);
		return player == null || player.tracks.isEmpty() ? null : player.tracks.get(player.current);
	}

	synchronized Player player(String id) {
		return players.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
	}

	static final List<String> PLAYER_COMMANDS = List.of("playlistcontrol", "playlist", "play", "pause", "status");

	/** The reply line to one request line. */
	public synchronized String answer(String line) {
		String[] terms = line.split(" ", -1);
		List<String> args = new ArrayList<>();
		for (int i = 0; i < terms.length; i++) {
			terms[i] = decode(terms[i]);
			if (!terms[i].isEmpty()) {
				args.add(terms[i]);
			}
		}
		Player player = args.isEmpty() ? null : player(args.get(0));
		String picked = "";
		if (player != null) {
			args.remove(0);
		} else if (!args.isEmpty() && PLAYER_COMMANDS.contains(args.get(0)) && !players.isEmpty()) {
			player = players.get(0);
			picked = encode(player.id) + " ";
		}
		List<String> results = new ArrayList<>();
		String result;
		try {
			result = run(player, args, results);
		} catch (RuntimeException e) {
			return line;
		}
		StringBuilder reply = new StringBuilder(picked);
		for (int i = 0; i < terms.length; i++) {
			boolean answered = result != null && i == terms.length - 1;
			reply.append(i > 0 ? " " : "").append(encode(answered ? result : terms[i]));
		}
		for (String r : results) {
			reply.append(' ').append(encode(r));
		}
		return reply.toString();
	}

	/** Runs the command; returns the answer of a query ("?" last), else null. */
	private String run(Player player, List<String> args, List<String> out) {
		String cmd = args.get(0);
		boolean query = args.get(args.size() - 1).equals("?");
		Map<String, String> tagged = new LinkedHashMap<>();
		for (String a : args) {
			if (a.indexOf(':') > 0) {
				tagged.put(a.substring(0, a.indexOf(':')), a.substring(a.indexOf(':') + 1));
			}
		}
		if (player == null && PLAYER_COMMANDS.contains(cmd)) {
			throw new IllegalArgumentException("no player");
		}
		switch (cmd) {
			case "pref":
				if (query) {
					return prefs.getOrDefault(args.get(1), "");
				}
				prefs.put(args.get(1), args.get(2));
				return null;
			case "info":
				if (args.get(1).equals("total") && query) {
					return String.valueOf(names(args.get(2).replaceAll("s$", "")).size());
				}
				break;
			case "player":
				if (args.get(1).equals("count") && query) {
					return String.valueOf(players.size());
				}
				if (args.get(1).equals("id") && query) {
					return players.get(Integer.parseInt(args.get(2))).id;
				}
				break;
			case "artists":
			case "albums":
			case "genres":
				String type = cmd.substring(0, cmd.length() - 1);
				List<String> names = sorted(matching(tagged).stream().map(field(type)).distinct().collect(Collectors.toList()),
						Function.identity());
				page(args, names, out, name -> List.of("id:" + names(type).get(name), type + ":" + name));
				return null;
			case "titles":
				List<Track> titles = matching(tagged);
				boolean bynum = "tracknum".equals(tagged.get("sort"));
				titles.sort(bynum ? Comparator.comparingInt(t -> t.tracknum) : Comparator.comparing(t -> sortKey(t.title)));
				String tags = tagged.getOrDefault("tags", "gald") + (bynum ? "t" : "");
				page(args, titles, out, t -> fields(t, tags));
				return null;
			case "songinfo":
				Track t = track(Integer.parseInt(tagged.get("track_id")));
				out.add("count:1");
				out.addAll(fields(t, tagged.getOrDefault("tags", "galdj")));
				return null;
			case "playlists":
				List<Integer> ids = new ArrayList<>(playlistNames.keySet());
				page(args, sorted(ids, playlistNames::get), out, id -> List.of("id:" + id, "playlist:" + playlistNames.get(id)));
				return null;
			case "playlisttracks":
				List<Track> list = playlistTracks.get(Integer.valueOf(tagged.get("playlist_id")));
				out.add("count:" + list.size());
				indexed(list, Integer.parseInt(args.get(1)), Integer.parseInt(args.get(2)), out);
				return null;
			case "playlistcontrol":
				playlistControl(player, tagged, out);
				return null;
			case "playlist":
				playlist(player, args);
				return null;
			case "play":
				player.mode = "play";
				return null;
			case "pause":
				player.mode = player.mode.equals("play") ? "pause" : player.mode.equals("pause") ? "play" : player.mode;
				return null;
			// The real server's status reply also carries fields such as player_name, power and
			// time. This one gives only mode, the current index when there are tracks, the track
			// count and the tracks from start.
			case "status":
				out.add("mode:" + player.mode);
				if (!player.tracks.isEmpty()) {
					out.add("playlist_cur_index:" + player.current);
				}
				out.add("playlist_tracks:" + player.tracks.size());
				int start = args.get(1).equals("-") ? player.current : Integer.parseInt(args.get(1));
				indexed(player.tracks, start, Integer.parseInt(args.get(2)), out);
				return null;
		}
		throw new IllegalArgumentException("unknown command " + cmd);
	}

	/** load: clear, add, play from the first; add: append; insert: after the current song. */
	private void playlistControl(Player player, Map<String, String> tagged, List<String> out) {
		List<Track> chosen;
		if (tagged.containsKey("playlist_id")) {
			chosen = playlistTracks.get(Integer.valueOf(tagged.get("playlist_id")));
		} else {
			chosen = matching(tagged);
			chosen.sort(Comparator.comparing((Track t) -> sortKey(t.album)).thenComparingInt(t -> t.tracknum));
		}
		boolean empty = player.tracks.isEmpty();
		switch (tagged.get("cmd")) {
			case "load":
				player.tracks.clear();
				player.tracks.addAll(chosen);
				player.current = 0;
				player.mode = "play";
				break;
			case "add":
				player.tracks.addAll(chosen);
				break;
			case "insert":
				player.tracks.addAll(empty ? 0 : player.current + 1, chosen);
				break;
			default:
				throw new IllegalArgumentException("unknown cmd");
		}
		if (empty) {
			player.current = 0;
		}
		out.add("count:" + chosen.size());
	}

	/** index n, +n or -n (relative, wrapping round), move from to, delete index. */
	private void playlist(Player player, List<String> args) {
		List<Track> list = player.tracks;
		int size = list.size();
		String what = args.get(1);
		if (what.equals("index") && size > 0) {
			String to = args.get(2);
			int index = to.startsWith("+") || to.startsWith("-") ? player.current + Integer.parseInt(to) : Integer.parseInt(to);
			player.current = Math.floorMod(index, size);
			player.mode = "play";
		} else if (what.equals("move")) {
			int from = Integer.parseInt(args.get(2));
			int to = Integer.parseInt(args.get(3));
			list.add(to, list.remove(from));
			if (player.current == from) {
				player.current = to;
			} else if (from < player.current && player.current <= to) {
				player.current--;
			} else if (to <= player.current && player.current < from) {
				player.current++;
			}
		} else if (what.equals("delete")) {
			int index = Integer.parseInt(args.get(2));
			list.remove(index);
			if (index < player.current) {
				player.current--;
			}
			if (player.current >= list.size()) {
				player.current = 0;
			}
			if (list.isEmpty()) {
				player.mode = "stop";
			}
		} else if (!what.equals("index")) {
			throw new IllegalArgumentException("unknown playlist command");
		}
	}

	private void indexed(List<Track> list, int start, int n, List<String> out) {
		for (int i = Math.max(0, start); i < Math.min(list.size(), start + n); i++) {
			out.add("playlist index:" + i);
			out.addAll(fields(list.get(i), "gald"));
		}
	}

	/** count:, then the items from start, at most n. */
	private <T> void page(List<String> args, List<T> items, List<String> out, Function<T, List<String>> fields) {
		int start = Integer.parseInt(args.get(1));
		int n = Integer.parseInt(args.get(2));
		out.add("count:" + items.size());
		for (int i = Math.max(0, start); i < Math.min(items.size(), start + n); i++) {
			out.addAll(fields.apply(items.get(i)));
		}
	}

	/** id:, title:, then a field for each tag letter. */
	private List<String> fields(Track t, String tags) {
		List<String> fields = new ArrayList<>(List.of("id:" + t.id, "title:" + t.title));
		for (char tag : tags.toCharArray()) {
			if (tag == 'g') {
				fields.add("genre:" + t.genre);
			} else if (tag == 'a') {
				fields.add("artist:" + t.artist);
			} else if (tag == 'l') {
				fields.add("album:" + t.album);
			} else if (tag == 'd') {
				fields.add("duration:" + t.duration);
			} else if (tag == 't') {
				fields.add("tracknum:" + t.tracknum);
			} else if (tag == 'j' && t.art) {
				fields.add("coverart:1");
			}
		}
		return fields;
	}

	/** The tracks that pass every filter given (genre_id, artist_id, album_id, track_id). */
	private List<Track> matching(Map<String, String> tagged) {
		return tracks.stream()
				.filter(t -> !tagged.containsKey("genre_id") || tagged.get("genre_id").equals(String.valueOf(genreIds.get(t.genre))))
				.filter(t -> !tagged.containsKey("artist_id") || tagged.get("artist_id").equals(String.valueOf(artistIds.get(t.artist))))
				.filter(t -> !tagged.containsKey("album_id") || tagged.get("album_id").equals(String.valueOf(albumIds.get(t.album))))
				.filter(t -> !tagged.containsKey("track_id") || tagged.get("track_id").equals(String.valueOf(t.id)))
				.collect(Collectors.toList());
	}

	private Map<String, Integer> names(String type) {
		return type.equals("artist") ? artistIds : type.equals("album") ? albumIds : genreIds;
	}

	private static Function<Track, String> field(String type) {
		return type.equals("artist") ? t -> t.artist : type.equals("album") ? t -> t.album : t -> t.genre;
	}

	private <T> List<T> sorted(List<T> items, Function<T, String> name) {
		items.sort(Comparator.comparing((T item) -> sortKey(name.apply(item))).thenComparing(item -> name.apply(item)));
		return items;
	}

	/** Upper case, without a leading article of the ignoredarticles pref or leading ( * # . and spaces. */
	String sortKey(String name) {
		String key = name.toUpperCase();
		for (String article : prefs.getOrDefault("ignoredarticles", "").toUpperCase().split(" ")) {
			if (!article.isEmpty() && key.startsWith(article + " ")) {
				key = key.substring(article.length() + 1);
			}
		}
		return key.replaceFirst("^[(*#. ]+", "");
	}

	/** Every byte but A-Z a-z 0-9 - _ . ~ becomes %XX, upper-case hex. */
	static String encode(String s) {
		StringBuilder out = new StringBuilder();
		for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
			char c = (char) (b & 0xff);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || "-_.~".indexOf(c) >= 0) {
				out.append(c);
			} else {
				out.append(String.format("%%%02X", b & 0xff));
			}
		}
		return out.toString();
	}

	static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] == '%' && i + 2 < bytes.length) {
				out.write(Integer.parseInt(new String(bytes, i + 1, 2, StandardCharsets.US_ASCII), 16));
				i += 2;
			} else {
				out.write(bytes[i]);
			}
		}
		return out.toString(StandardCharsets.UTF_8);
	}
}
