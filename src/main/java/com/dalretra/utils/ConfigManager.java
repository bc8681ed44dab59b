package com.dalretra.utils;

import android.content.Context;

import com.dalretra.wlan.utils.SharedDB;

import java.util.HashMap;

/**
 * The app's persistent settings, in the preferences file "FreeWlan". Saves are held until
 * commit(), but get and getBoolean already see them. An absent key reads as "" or false.
 */
public class ConfigManager {
	private static ConfigManager instance = null;
	private final SharedDB db;
	private final HashMap<String, Object> pending = new HashMap<String, Object>();

	private ConfigManager(Context c) {
		db = new SharedDB(c.getApplicationContext(), "FreeWlan", Context.MODE_PRIVATE);
	}

	public static synchronized ConfigManager getInstance(Context c) {
		if (instance == null) {
			instance = new ConfigManager(c);
		}
		return instance;
	}

	public synchronized String get(String key) {
		Object v = pending.get(key);
		return v instanceof String ? (String) v : db.getValue(key, "");
	}

	public synchronized boolean getBoolean(String key) {
		Object v = pending.get(key);
		return v instanceof Boolean ? (Boolean) v : db.getValue(key, false);
	}

	public synchronized void save(String key, String value) {
		db.OpenEditor();
		db.putValue(key, value);
		pending.put(key, value);
	}

	public synchronized void saveBoolean(String key, boolean value) {
		db.OpenEditor();
		db.putValue(key, value);
		pending.put(key, value);
	}

	public synchronized void commit() {
		db.commitEditor();
		db.closeEditor();
		pending.clear();
	}
}
