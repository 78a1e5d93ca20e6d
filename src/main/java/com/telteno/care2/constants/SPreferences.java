/*
 * Reads and writes a few app settings in one private SharedPreferences file, all through static
 * methods that take a Context. String values go through shared helpers, so a missing key reads
 * back as an empty string. Every write uses apply, which updates memory at once and writes to disk
 * in the background. The user list is kept as a single string holding a JSON array.
 */
package com.telteno.care2.constants;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The app's stored settings. Unset strings read back as ""; the user list keeps its order
 * (stored as a JSON array).
 */
public class SPreferences {

    private static final String PREFS_NAME = "care_preferences";
    private static final String KEY_LANG_NAME = "lang_name";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_FW_VERSION = "fw_version";
    private static final String KEY_USER_NAME_SET = "user_name_set";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getLangName(Context context) {
        return getString(context, KEY_LANG_NAME);
    }

    public static void setLangName(Context context, String name) {
        putString(context, KEY_LANG_NAME, name);
    }

    public static String getUserName(Context context) {
        return getString(context, KEY_USER_NAME);
    }

    public static void setUserName(Context context, String name) {
        putString(context, KEY_USER_NAME, name);
    }

    public static String getFWVersion(Context context) {
        return getString(context, KEY_FW_VERSION);
    }

    public static void setFWVersion(Context context, String version) {
        putString(context, KEY_FW_VERSION, version);
    }

    public static ArrayList<String> getUserNameSet(Context context) {
        ArrayList<String> users = new ArrayList<>();
        try {
            // A missing key parses as the empty array "[]", which gives an empty list.
            JSONArray array = new JSONArray(prefs(context).getString(KEY_USER_NAME_SET, "[]"));
            for (int i = 0; i < array.length(); i++) {
                users.add(array.getString(i));
            }
        } catch (JSONException e) {
            // When the stored value is malformed, the names read before the bad entry are still
            // returned, so the caller gets a possibly shorter list and no exception.
            e.printStackTrace();
        }
        return users;
    }

    public static void setUserNameSet(Context context, ArrayList<String> users) {
        // Replaces the whole stored list and keeps its order; for example, ["a","b"] reads back as
        // a then b.
        putString(context, KEY_USER_NAME_SET, new JSONArray(users).toString());
    }
}
