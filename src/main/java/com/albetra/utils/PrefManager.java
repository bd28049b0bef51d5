package com.albetra.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's string preferences, all in one file.
 */
public class PrefManager {

	private static final String PREF_FILE = "albetra_prefs";

	private SharedPreferences preferences;

	public PrefManager(Context context) {
		preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
	}

	public String readPreference(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	/**
	 * Writes each key with the value at the same index.
	 */
	public void writeIntoPreferences(String[] keys, String[] values) {
		SharedPreferences.Editor editor = preferences.edit();
		for (int i = 0; i < keys.length; i++) {
			editor.putString(keys[i], values[i]);
		}
		editor.commit();
	}

	public void clearPreferences() {
		preferences.edit().clear().commit();
	}
}
