package com.torreto.gallerylocker.manager;

import android.app.Activity;

import com.torreto.gallerylocker.helper.StoragePaths;

import java.io.File;

/**
 * Keeps the screen the user is on and makes sure the vault folders exist.
 */
public class VaultManager {

    private Activity activity;

    public VaultManager(Activity activity) {
        this.activity = activity;
    }

    public void initialize() {
        new File(StoragePaths.imageDir).mkdirs();
        new File(StoragePaths.videoDir).mkdirs();
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }
}
