/*
 * Stores and reads int values in one private preferences file, so counts survive a restart of the
 * app.
 */
package io.talviren.android.ocr.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's shared preferences across sessions.
 */
public class ScreenUtils {

    private static final String PREFERENCES = "talviren_ocr";

    public static void sharedPreferenceIntPush(Context context, String key, int value) {
        // apply writes to disk in the background, but the new value can be read at once from the
        // same preferences.
        preferences(context).edit().putInt(key, value).apply();
    }

    public static int sharedPreferenceIntFetch(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
