/*
 * Reads and writes strings in a private preference file kept apart from the default one, which the
 * sorting dialogs use to remember the chosen sort. getPref returns null for a key never written,
 * and setPref saves with commit, which writes before returning.
 */
package com.torreto.gallerylocker.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class GalleryPrefs {

    public static String getPref(Context context, String key) {
        SharedPreferences reader = context.getSharedPreferences("photogallerydata", Context.MODE_PRIVATE);
        return reader.getString(key, null);
    }

    public static void setPref(Context context, String key, String value) {
        SharedPreferences writer = context.getSharedPreferences("photogallerydata", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = writer.edit();
        edit.putString(key, value);
        edit.commit();
    }
}
