/*
 * Stand-in for the HME host and the TiVo receiver, which can't be had here. It does their part
 * and no more: it creates the application, gives it a context (base URI on this machine unless
 * -Dhme.host names another host; persistent data in the properties file -Dhme.data), calls init,
 * then hands in the keys typed on standard input and prints the screen as text after each one.
 *
 *   java -cp target/classes hmehost.Launcher com.lantaza.tivoslimserverclient.TivoSlimserverClient
 */
package hmehost;

import com.tivo.hme.bananas.BApplication;
import com.tivo.hme.bananas.BScreen;
import com.tivo.hme.interfaces.IContext;
import com.tivo.hme.sdk.HmeConstants;
import com.tivo.hme.sdk.HmeEvent;
import com.tivo.hme.sdk.util.Ticker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Callable;

public final class Launcher implements IContext, HmeConstants {

	static final Map<String, Integer> KEYS = new TreeMap<>(Map.ofEntries(Map.entry("up", KEY_UP),
			Map.entry("down", KEY_DOWN), Map.entry("left", KEY_LEFT), Map.entry("right", KEY_RIGHT),
			Map.entry("select", KEY_SELECT), Map.entry("play", KEY_PLAY), Map.entry("pause", KEY_PAUSE),
			Map.entry("reverse", KEY_REVERSE), Map.entry("forward", KEY_FORWARD),
			Map.entry("advance", KEY_ADVANCE), Map.entry("thumbsup", KEY_THUMBSUP),
			Map.entry("thumbsdown", KEY_THUMBSDOWN), Map.entry("clear", KEY_CLEAR),
			Map.entry("info", KEY_INFO), Map.entry("channelup", KEY_CHANNELUP),
			Map.entry("channeldown", KEY_CHANNELDOWN)));

	private final URL baseURI;
	private final File dataFile;
	private final Properties data = new Properties();
	private final BApplication app;

	public Launcher(String appClass, String host, File dataFile) throws Exception {
		String name = appClass.substring(appClass.lastIndexOf('.') + 1).toLowerCase();
		baseURI = new URL("http://" + host + ":7288/" + name + "/");
		this.dataFile = dataFile;
		if (dataFile.exists()) {
			try (FileReader in = new FileReader(dataFile)) {
				data.load(in);
			}
		}
		app = (BApplication) Class.forName(appClass).getConstructor().newInstance();
		onEventThread(() -> {
			app.init(this);
			return null;
		});
	}

	public URL getBaseURI() {
		return baseURI;
	}

	public String getPersistentData(String key) {
		return data.getProperty(key);
	}

	public void setPersistentData(String key, String value) {
		data.setProperty(key, value);
		try (FileWriter out = new FileWriter(dataFile)) {
			data.store(out, "persistent data of the receiver");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public BApplication getApp() {
		return app;
	}

	/** Presses the named key ("idle" sends the idle event) and returns the screen after it. */
	public String press(String keyName) throws Exception {
		Integer code = KEYS.get(keyName);
		if (code == null && !keyName.equals("idle")) {
			return "unknown key " + keyName + "; keys: " + KEYS.keySet() + " and idle\n";
		}
		onEventThread(() -> {
			if (code == null) {
				app.handleIdle(true);
			} else {
				app.dispatch(new HmeEvent.Key(app.getID(), KEY_PRESS, code, code));
			}
			return null;
		});
		return screen();
	}

	/** The top screen and the application's below layer, as text. */
	public String screen() throws Exception {
		return onEventThread(() -> {
			BScreen top = app.getCurrentScreen();
			StringBuilder out = new StringBuilder();
			if (top != null) {
				out.append("=== ").append(top.getClass().getSimpleName()).append(" ===\n");
				top.show(out, "");
			}
			out.append("--- below ---\n");
			app.getBelow().show(out, "");
			return out.toString();
		});
	}

	public boolean ended() {
		return app.isApplicationClosing();
	}

	/** Ends the application, as the receiver does when the user leaves it. */
	public void close() throws Exception {
		onEventThread(() -> {
			app.setActive(false);
			return null;
		});
	}

	private <T> T onEventThread(Callable<T> work) throws Exception {
		return Ticker.master.later(0, work).get();
	}

	public static void main(String[] args) throws Exception {
		Launcher launcher = new Launcher(args[0], System.getProperty("hme.host", "127.0.0.1"),
				new File(System.getProperty("hme.data", "hme-data.properties")));
		System.out.print(launcher.screen());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while (!launcher.ended() && (line = in.readLine()) != null) {
			if (!line.isBlank()) {
				System.out.print(launcher.press(line.trim()));
			}
		}
		launcher.close();
		System.exit(0);
	}
}
