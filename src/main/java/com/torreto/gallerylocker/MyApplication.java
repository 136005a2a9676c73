/*
 * Stores the Application object in a static field during onCreate, so getInstance returns null
 * until the system has run onCreate.
 */
package com.torreto.gallerylocker;

import android.app.Application;

public class MyApplication extends Application {

    private static MyApplication instance;

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
    }

}
