/*
 * Returns the text after a path's last slash, or the whole path when it has no slash.
 */
package com.torreto.gallerylocker.helper;

public class PathUtils {
    public static String MODULE_NAME = "Utilities";


    public static String getFileName(String photoPath) {
        return photoPath.substring(photoPath.lastIndexOf("/") + 1, photoPath.length());
    }


}
