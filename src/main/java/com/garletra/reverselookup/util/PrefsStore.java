/*
 * Thin wrapper over the app's default SharedPreferences. setBoolean writes synchronously through
 * commit, and each getter returns the given default when the key is absent.
 */
package com.garletra.reverselookup.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsStore {
	private Context context;
	private SharedPreferences prefs;
	
	public PrefsStore(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public void setBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
	    editor.putBoolean(key, value);
	    // commit blocks until the value is written, so a read right after sees it.
	    editor.commit();
	}
	
	public boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}
	
	public int getInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}
	
	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}
}
