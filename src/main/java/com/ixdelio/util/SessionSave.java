package com.ixdelio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's persistent key/value store (SharedPreferences). A key that was never saved, or was
 * saved as null, reads as "".
 */
public class SessionSave {
    private static final String PREFS_NAME = "ixdelio_session";

    private static SharedPreferences prefs(Context con) {
        return con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveSession(String key, String value, Context con) {
        SharedPreferences.Editor editor = prefs(con).edit();
        // putString with null removes the key, so it reads back as "".
        editor.putString(key, value);
        editor.commit();
    }

    public static String getSession(String key, Context con) {
        return prefs(con).getString(key, "");
    }

    /** Removes every saved value (used at logout). */
    public static void clearSession(Context con) {
        prefs(con).edit().clear().commit();
    }
}
