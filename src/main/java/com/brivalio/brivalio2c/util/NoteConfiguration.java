package com.brivalio.brivalio2c.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Notes kept in the app's settings.
 */
public class NoteConfiguration {
	private static final String NAME = "noteconfiguration";
	private static final long CHECK_INTERVAL = 24 * 60 * 60 * 1000L;

	/**
	 * True at most once a day: when it is, the time is noted so that the next call within a day
	 * answers false.
	 */
	public static boolean isCheckNewVersion(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		long now = System.currentTimeMillis();
		long last = sp.getLong("checkVersionTime", 0);
		if (now - last < CHECK_INTERVAL && now >= last) {
			return false;
		}
		sp.edit().putLong("checkVersionTime", now).commit();
		return true;
	}
}
