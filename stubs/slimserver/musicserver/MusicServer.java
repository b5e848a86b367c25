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
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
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
	private final ServerSocket http;
	private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
	private final List<Thread> listeners = new ArrayList<>();

	public MusicServer(Path data) throws IOException {
		library = new Library(data);
		cli = listen(CLI_PORT, this::answer);
		try {
			http = listen(HTTP_PORT, this::serve);
		} catch (IOException e) {
			cli.close();
			throw e;
		}
	}

	/** Listens on loopback; each connection gets a thread of its own. */
	private ServerSocket listen(int port, Consumer<Socket> handler) throws IOException {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		listeners.add(daemon(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					connections.add(socket);
					daemon(() -> {
						handler.accept(socket);
						connections.remove(socket);
					});
				} catch (IOException e) {
					// closed
				}
			}
		}));
		return server;
	}

	private static Thread daemon(Runnable work) {
		Thread thread = new Thread(work, "music-server");
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/** Stops listening (the ports are free when it returns) and drops every client. */
	public void stop() throws IOException, InterruptedException {
		cli.close();
		http.close();
		for (Thread listener : listeners) {
			listener.join();
		}
		for (Socket socket : connections) {
			socket.close();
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

	/** One HTTP/1.0 GET: the stream, or a cover. */
	private void serve(Socket socket) {
		try (socket; OutputStream out = socket.getOutputStream()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
			String[] request = String.valueOf(in.readLine()).split(" ");
			for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
				// headers are not needed
			}
			URI uri = URI.create(request.length > 1 ? request[1] : "/");
			if (uri.getPath().equals("/stream.mp3")) {
				stream(socket.getInetAddress().getHostAddress(), out);
				return;
			}
			byte[] cover = cover(uri.getPath().split("/"), uri.getQuery());
			out.write(((cover == null ? "HTTP/1.0 404 Not Found" : "HTTP/1.0 200 OK\r\nContent-Type: image/jpeg\r\nContent-Length: "
					+ cover.length) + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			if (cover != null) {
				out.write(cover);
			}
		} catch (IOException | RuntimeException e) {
			// the client went away, or asked for nothing known
		}
	}

	/** The caller becomes a player named by its address, and hears silence while it stays. */
	private void stream(String address, OutputStream out) throws IOException {
		library.connect(address);
		out.write("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		try {
			while (true) {
				for (int i = 0; i < 38; i++) {
					out.write(SILENT_FRAME);
				}
				out.flush();
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** /music/<track id>/cover.jpg or /music/current/cover.jpg?player=<id>; null for other paths. */
	private byte[] cover(String[] path, String query) throws IOException {
		if (path.length != 4 || !path[1].equals("music") || !path[3].equals("cover.jpg")) {
			return null;
		}
		Library.Track track;
		if (path[2].equals("current")) {
			track = library.current(query == null ? "" : query.replaceFirst("^player=", ""));
		} else {
			track = library.track(Integer.parseInt(path[2]));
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
		return jpeg.toByteArray();
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		System.setProperty("java.awt.headless", "true");
		Path data = Path.of(args.length > 0 ? args[0] : "stubs/slimserver/library.txt");
		new MusicServer(data);
		System.out.println("music server stand-in on 127.0.0.1: CLI " + CLI_PORT + ", HTTP " + HTTP_PORT + ", library " + data);
		Thread.currentThread().join();
	}
}
