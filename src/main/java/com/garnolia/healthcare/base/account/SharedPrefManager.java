/*
 * Wraps one private SharedPreferences file, named after the application package, behind static
 * typed getters and setters. initContext must run first: it stores the context and file name in
 * static fields that every other method reads. Until it gets a non-null context, each setter does
 * nothing and each getter returns a fallback. Ints are stored as strings and parsed back on read,
 * while long, float, string and boolean values use their own preference types. Each write commits
 * synchronously.
 */
package com.garnolia.healthcare.base.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPrefManager {
    private static final String TAG = "OSLPrefManager";

    /**
     * Shared by all callers; null means not initialised, which every method checks before touching
     * preferences.
     */
    protected static Context mContext;
    /**
     * Preference file name, taken from the application context's package name; left unchanged when
     * initContext gets null.
     */
    protected static String KEY_PREFERENCES;

    public static void initContext(Context context) {
        Log.v(TAG, "initContext");
        mContext = context;
        if (mContext != null) {
            KEY_PREFERENCES = mContext.getApplicationContext().getPackageName();
        }
    }

    public static void setSettings(String key, int value) {
        if (mContext != null) {
            SharedPreferences.Editor editor = mContext.getSharedPreferences(KEY_PREFERENCES, Activity.MODE_PRIVATE).edit();
            // Stored as a string, so reads must go through getSettings, which parses it back; for
            // 42 the file holds "42".
            editor.putString(key, String.valueOf(value));
            editor.commit();
        }
    }

    public static void setSettings(String key, long value) {
        if (mContext != null) {
            SharedPreferences.Editor editor = mContext.getSharedPreferences(KEY_PREFERENCES, Activity.MODE_PRIVATE).edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    public static void setSettings(String key, float value) {
        if (mContext != null) {
            SharedPreferences.Editor editor = mContext.getSharedPreferences(KEY_PREFERENCES, Activity.MODE_PRIVATE).edit();
            editor.putFloat(key, value);
            editor.commit();
        }
    }

    public static void setSettings(String key, String value) {
        if (mContext != null) {
            SharedPreferences.Editor editor = mContext.getSharedPreferences(KEY_PREFERENCES, Activity.MODE_PRIVATE).edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public static void setSettings(String key, boolean value) {
        if (mContext != null) {
            SharedPreferences.Editor editor = mContext.getSharedPreferences(KEY_PREFERENCES, Activity.MODE_PRIVATE).edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    public static int getSettings(String key) {
        if (mContext == null) {
            return 0;
        }

        SharedPreferences pref = mContext.getSharedPreferences(KEY_PREFERENCES, Activity.MODE_PRIVATE);
        // A missing key reads as "0" and parses to 0; a stored value that is not a decimal int,
        // such as "abc" written by the String setter, makes Integer.valueOf throw
        // NumberFormatException.
        return Integer.valueOf(pref.getString(key, "0"));
    }

    public static boolean getBooleanSettings(String key) {
        return getBooleanSettings(key, false);
    }
    public static boolean getBooleanSettings(String key, boolean def) {
        if (mContext == null) {
            return def;
        }

        SharedPreferences pref = mContext.getSharedPreferences(KEY_PREFERENCES, Activity.MODE_PRIVATE);
        return pref.getBoolean(key, def);
    }

    public static String getStringSettings(String key) {
        if (mContext == null) {
            return null;
        }

        SharedPreferences pref = mContext.getSharedPreferences(KEY_PREFERENCES, Activity.MODE_PRIVATE);
        return pref.getString(key, null);
    }

    public static String getStringSettings(String key, String def) {
        if (mContext == null) {
            return def;
        }

        SharedPreferences pref = mContext.getSharedPreferences(KEY_PREFERENCES, Activity.MODE_PRIVATE);
        return pref.getString(key, def);
    }

    public static int getSettings(String key, int def) {
        if (mContext == null) {
            return 0;
        }

        SharedPreferences pref = mContext.getSharedPreferences(KEY_PREFERENCES, Activity.MODE_PRIVATE);
        // The default is turned into a string so a missing key parses back to def, e.g. def 7
        // yields 7.
        return Integer.valueOf(pref.getString(key, String.valueOf(def)));
    }

    public static long getLongSettings(String key, long def) {
        if (mContext == null) {
            return 0;
        }

        SharedPreferences pref = mContext.getSharedPreferences(KEY_PREFERENCES, Activity.MODE_PRIVATE);
        return pref.getLong(key, def);
    }

    public static void removeSettings() {
        if (mContext == null) {
            return;
        }

        SharedPreferences pref = mContext.getSharedPreferences(KEY_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // Removes each key present now in a single commit, leaving the file empty.
        for (String key : pref.getAll().keySet())
            edit.remove(key);
        edit.commit();
    }

}
