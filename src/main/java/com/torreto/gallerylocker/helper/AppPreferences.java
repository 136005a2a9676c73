/*
 * Wraps the app's default SharedPreferences for typed reads and writes, and keeps a list of
 * strings as one joined string under a single key. putStringList joins the items with a fixed
 * separator and getStringList splits on that same separator. An item that itself contains the
 * separator therefore reads back as several items. Writes use apply, so they are saved in the
 * background.
 */
package com.torreto.gallerylocker.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Declare the preference functions
 */
public class AppPreferences {

    // Shared Preferences
    private SharedPreferences prefs;
    private String defaultValue = "";

    public AppPreferences(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getInt(final String key, final int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public String getString(final String key) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(final String key, final String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putStringList(final String key, final ArrayList<String> value) {
        final String[] items = value.toArray(new String[value.size()]);
        prefs.edit().putString(key, TextUtils.join("\u201a\u2017\u201a", items)).apply();
    }

    public ArrayList<String> getStringList(final String key) {
        // A missing key yields an empty string, which TextUtils.split turns into an empty array,
        // so the result is an empty list rather than null.
        return new ArrayList<String>(Arrays.asList(TextUtils.split(prefs.getString(key, ""), "\u201a\u2017\u201a")));
    }

    public void putInt(final String key, final int value) {
        prefs.edit().putInt(key, value).apply();
    }

}
