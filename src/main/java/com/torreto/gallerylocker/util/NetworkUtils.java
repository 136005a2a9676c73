/*
 * Reports whether the application's ConnectivityManager has an active network that is connected;
 * with no active network it returns false.
 */
package com.torreto.gallerylocker.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torreto.gallerylocker.MyApplication;

public class NetworkUtils {

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
