// Stand-in of the valvadex agent's Configure: settings from a properties file, reread when it changes.
package valvadex.agent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import valvadex.lang.conf.ConfObserver;
import valvadex.util.ThreadUtil;

public class Configure extends Thread {
	private static Configure instance;
	private final File file = new File(System.getProperty("valvadex.config", "valvadex.conf"));
	private long lastModified;
	private volatile Properties props;

	public static synchronized Configure getInstance() {
		if (instance == null) {
			instance = new Configure();
			instance.reload();
			instance.setName("ValvaDexConfigure");
			instance.setDaemon(true);
			instance.start();
		}
		return instance;
	}

	public void run() {
		while (true) {
			ThreadUtil.sleep(1000);
			if (file.lastModified() != lastModified) {
				reload();
				ConfObserver.run();
			}
		}
	}

	private void reload() {
		lastModified = file.lastModified();
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			p.load(in);
		} catch (IOException e) {
		}
		props = p;
	}

	public String getValue(String key, String def) {
		String value = props.getProperty(key);
		return value == null ? def : value.trim();
	}

	public int getInt(String key, int def) {
		String value = getValue(key, null);
		return value == null ? def : Integer.parseInt(value);
	}

	public boolean getBoolean(String key, boolean def) {
		String value = getValue(key, null);
		return value == null ? def : Boolean.parseBoolean(value);
	}
}
