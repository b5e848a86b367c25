/*
 * Stand-in for a SlimServer music server, which can't be had here: its command-line interface on
 * port 9090 (one request line, one reply line) and its HTTP port 9000 (the stream, cover images),
 * both on loopback, over the library of a data file.
 *
 *   java -cp target/classes musicserver.MusicServer [stubs/slimserver/library.txt]
 *
 * There are no audio files: the stream sends silent MP3 frames in place of the songs, and each
 * cover is a generated one-colour image (grey for "no artwork").
 */
package musicserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class MusicServer {

	public static final int CLI_PORT = 9090;
	public static final int HTTP_PORT = 9000;

	/** An MPEG-1 layer III frame, 128 kbit/s at 44.1 kHz, whose audio is all zero: silence. */
	private static final byte[] SILENT_FRAME = new byte[417];
	static {
		SILENT_FRAME[0] = (byte) 0xFF;
		SILENT_FRAME[1] = (byte) 0xFB;
		SILENT_FRAME[2] = (byte) 0x90;
	}

	private final Library library;
	private final ServerSocket cli;
	private final HttpServer http;

	public MusicServer(Path data) throws IOException {
		library = new Library(data);
		InetAddress loopback = InetAddress.getLoopbackAddress();
		cli = new ServerSocket();
		cli.setReuseAddress(true);
		cli.bind(new InetSocketAddress(loopback, CLI_PORT));
		http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
		http.setExecutor(Executors.newCachedThreadPool(daemon("music-http")));
		http.createContext("/stream.mp3", this::stream);
		http.createContext("/music/", this::cover);
		http.start();
		daemon("music-cli").newThread(this::acceptCommands).start();
	}

	private static java.util.concurrent.ThreadFactory daemon(String name) {
		return work -> {
			Thread thread = new Thread(work, name);
			thread.setDaemon(true);
			return thread;
		};
	}

	public void stop() throws IOException {
		cli.close();
		http.stop(0);
	}

	private void acceptCommands() {
		while (!cli.isClosed()) {
			try {
				Socket socket = cli.accept();
				daemon("music-cli-client").newThread(() -> answer(socket)).start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void answer(Socket socket) {
		try (socket;
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8)) {
			String line;
			while ((line = in.readLine()) != null) {
				out.print(library.answer(line) + "\n");
				out.flush();
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	/** The caller becomes a player named by its address, and hears silence while it stays. */
	private void stream(HttpExchange exchange) throws IOException {
		library.connect(exchange.getRemoteAddress().getAddress().getHostAddress());
		exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
		exchange.sendResponseHeaders(200, 0);
		try (OutputStream out = exchange.getResponseBody()) {
			while (true) {
				for (int i = 0; i < 38; i++) {
					out.write(SILENT_FRAME);
				}
				out.flush();
				Thread.sleep(1000);
			}
		} catch (IOException | InterruptedException e) {
			// the receiver went away
		}
	}

	/** /music/<track id>/cover.jpg or /music/current/cover.jpg?player=<id>. */
	private void cover(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		String query = exchange.getRequestURI().getQuery();
		Library.Track track = null;
		if (path.length == 4 && path[3].equals("cover.jpg") && path[2].equals("current")) {
			Library.Player player = library.player(query == null ? "" : query.replaceFirst("^player=", ""));
			track = player == null || player.tracks.isEmpty() ? null : player.tracks.get(player.current);
		} else if (path.length == 4 && path[3].equals("cover.jpg") && path[2].matches("\\d+")) {
			track = library.track(Integer.parseInt(path[2]));
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Color color = track != null && track.art ? Color.getHSBColor(Math.floorMod(track.album.hashCode(), 360) / 360f, 0.6f, 0.8f) : Color.GRAY;
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 100; y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
		exchange.sendResponseHeaders(200, jpeg.size());
		try (OutputStream out = exchange.getResponseBody()) {
			jpeg.writeTo(out);
		}
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		System.setProperty("java.awt.headless", "true");
		Path data = Path.of(args.length > 0 ? args[0] : "stubs/slimserver/library.txt");
		new MusicServer(data);
		System.out.println("music server stand-in on 127.0.0.1: CLI " + CLI_PORT + ", HTTP " + HTTP_PORT + ", library " + data);
		Thread.currentThread().join();
	}
}
