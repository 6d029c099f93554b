package com.pages.log;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Values kept in the app's default SharedPreferences.
 */
public class PrefsUtils {

    /** 0 when nothing is stored under key. */
    public static float getFloat(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, 0f);
    }

    public static void putFloat(Context context, String key, float value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(key, value).apply();
    }
}
