/*
 * Holds app-wide static state: three folders under external storage, computed once when the class
 * loads, and two counters any caller can read or change. The image and video folders sit under a
 * dot-prefixed folder.
 */
package com.torreto.gallerylocker.helper;

import android.os.Environment;

import java.io.File;

public class StoragePaths {

    public static String imageDir = Environment.getExternalStorageDirectory() + File.separator+".PhotoGallery1/image/";
    public static String videoDir = Environment.getExternalStorageDirectory() + File.separator+".PhotoGallery1/video/";
    public static String galleryDir = Environment.getExternalStorageDirectory() + File.separator+"PhotoGallery/";

    public static int selectedCount = 0;
    public static int  pendingCount = 0;


}
