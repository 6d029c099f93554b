/*
 * Keeps one lazily created instance and uses it to store an integer security mode in a private
 * preferences file.
 */
package com.pages.other;

import android.content.Context;
import android.content.SharedPreferences;

public class SecurityMode {

	private Context context;
	public static SecurityMode instance;

	public final static SecurityMode getInstance(Context ctx) {
		if (instance == null) {
			instance = new SecurityMode();
			// Only the first caller's Context is kept; later calls return the same instance and
			// ignore their argument.
			instance.context = ctx;
		}
		return instance;
	}

	/* Stored value is the given mode plus one */
	public void saveSecMode(int val) {
		SharedPreferences settings = context.getSharedPreferences(
				"smartfrenLocalFile", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("_int_sec_mode", val + 1);
		editor.commit();
	}

	public void saveSecMode(String s) {
		saveSecMode(Integer.valueOf(s));
	}
}
