package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Stand-in for Firebase remote config: fetch reads key=value lines from the stand-in server's
 * remote-config route; activateFetched makes them the values read. An unknown key gives "" or 0.
 */
public class FirebaseRemoteConfig {
	static final String CONFIG_URL = "http://remoteconfig.stub.example/remoteconfig";
	private static FirebaseRemoteConfig instance;
	private Properties fetched = new Properties();
	private Properties active = new Properties();

	public static synchronized FirebaseRemoteConfig getInstance() {
		if (instance == null)
			instance = new FirebaseRemoteConfig();
		return instance;
	}

	public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
	}

	public Task<Void> fetch(long cacheExpirationSeconds) {
		return new Task<Void>(new Runnable() {
			@Override
			public void run() {
				Properties values = new Properties();
				try (InputStream in = new URL(CONFIG_URL).openStream()) {
					values.load(in);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				fetched = values;
			}
		});
	}

	public boolean activateFetched() {
		active = fetched;
		return true;
	}

	public String getString(String key) {
		return active.getProperty(key, "");
	}

	public long getLong(String key) {
		try {
			return Long.parseLong(getString(key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
