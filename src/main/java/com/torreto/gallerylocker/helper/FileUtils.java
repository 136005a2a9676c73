package com.torreto.gallerylocker.helper;

import android.content.Context;
import android.text.format.Formatter;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    public static String formatFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    /**
     * The extension without the dot, case kept.
     */
    public static String getExtension(File file) {
        return FilenameUtils.getExtension(file.getName());
    }

    public static File copyFile(File src, File dst) throws IOException {
        org.apache.commons.io.FileUtils.copyFile(src, dst);
        return dst;
    }

    /**
     * dir + name, or, while a file stands there, dir + the current millis + name, so that no file
     * already there is overwritten.
     */
    public static File unusedFile(String dir, String name) {
        File file = new File(dir + name);
        while (file.exists()) {
            file = new File(dir + System.currentTimeMillis() + name);
        }
        return file;
    }

    /**
     * Renames the file, or copies it and deletes the source when a rename is not possible.
     */
    public static File moveFile(File src, File dst) throws IOException {
        if (!src.renameTo(dst)) {
            org.apache.commons.io.FileUtils.copyFile(src, dst);
            src.delete();
        }
        return dst;
    }
}
