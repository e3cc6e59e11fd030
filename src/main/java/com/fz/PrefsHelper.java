/*
 * Thin wrapper over the private SharedPreferences file "alarmer". Every instance opens that same
 * file, so values written through one are read by all others. Writes use apply, so they land in
 * memory at once and reach disk in the background; each getter returns its default when the key is
 * absent.
 */
package com.fz;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, one shared preferences file.
 */
public class PrefsHelper {
	private final SharedPreferences prefs;

	public PrefsHelper(Context context) {
		prefs = context.getSharedPreferences("alarmer", Context.MODE_PRIVATE);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}

	public long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}
}
