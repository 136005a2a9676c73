/*
 * Gives Robolectric tests one way to boot the app as a user would. Before each test, setUpDevice
 * points the vault folders at this test's external storage and grants both storage permissions.
 * startApp then registers the media provider, and launchApp builds MainActivity, drains the main
 * looper and answers the permission request the activity started. The other helpers add photos as
 * a PNG file plus a MediaStore row, run the looper until background work is done, tap popup-menu
 * items and collect visible texts for assertions. ext is set in setUpDevice, so every helper that
 * builds paths relies on that step having run first.
 */
package com.torreto.gallerylocker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torreto.gallerylocker.activity.MainActivity;
import com.torreto.gallerylocker.helper.StoragePaths;
import com.torreto.gallerylocker.stubs.LegacyMediaProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as its launcher does: the storage permission granted as a user grants it and the
 * device's media provider stand-in registered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Root of this test's external storage; addPhoto resolves its relative paths against it.
     */
    protected File ext;

    @Before
    public void setUpDevice() {
        ext = Environment.getExternalStorageDirectory();
        // Created up front so files and vault folders can be written under it.
        ext.mkdirs();
        // The vault folders are computed once per class loader; follow this test's storage folder.
        StoragePaths.imageDir = ext + File.separator + ".PhotoGallery1/image/";
        StoragePaths.videoDir = ext + File.separator + ".PhotoGallery1/video/";
        // selectedCount is a static field and outlives a single test, so it is set back to zero
        // here.
        StoragePaths.selectedCount = 0;
        // Granted on the shadow application, so permission checks report granted; launchApp still
        // expects a request intent to answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    protected void registerMediaStore() {
        // "media" is the MediaStore authority, so queries and inserts on MediaStore.Images URIs
        // through the content resolver reach LegacyMediaProvider.
        Robolectric.setupContentProvider(LegacyMediaProvider.class, "media");
    }

    protected MainActivity startApp() {
        registerMediaStore();
        // Use launchApp directly only when the test has already registered the provider itself.
        return launchApp();
    }

    /** Starts the launcher activity on the media store registered before. */
    protected MainActivity launchApp() {
        // setup() takes the activity through create, start, resume and visible; idle then runs the
        // work it posted, so the permission request has been started before it is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        answerPermissionRequest(activity, true);
        return activity;
    }

    /** The user's answer on the system's permission screen to the screen's latest request. */
    protected void answerPermissionRequest(Activity activity, boolean allow) {
        // This reads and removes the next started intent, so it must be the permission request, or
        // request is null.
        Intent request = shadowOf(activity).getNextStartedActivity();
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        // Every requested permission gets the same answer, with one result for each name in the
        // same order.
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent result = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Delivers the result against the request intent, which is how the activity receives its
        // permission answer.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        idle();
    }

    /** Writes a real PNG file of one colour. */
    protected File writeImage(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        // A tiny 8x8 bitmap keeps the file small; PNG is lossless, so the quality value 100 has no
        // effect.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A photo as a camera leaves it: the file and its media-store row. */
    protected File addPhoto(String relativePath) throws Exception {
        // For example, "Trip/a.png" lands in folder Trip, the album name the tests later look up.
        File file = writeImage(new File(ext, relativePath), Color.BLUE);
        ContentValues values = new ContentValues();
        // Only DATA is set, so columns such as DATE_ADDED keep whatever the provider gives them
        // unless a test updates them.
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    protected void idle() {
        // Runs the tasks due now on the main looper; tasks posted with a delay stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the app's background work has made the condition true. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times with 20 ms real sleeps, about 10 seconds, so background threads
        // can run. It never fails by itself; a condition that stays false, such as LaunchApp's,
        // just uses the full time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        // One more pass applies the UI updates posted by the same work that made the condition
        // true.
        idle();
    }

    /** Taps the item of the popup menu on screen. */
    protected void pickPopupMenuItem(int menuId) {
        // Lets the popup that a tap posted actually show before it is looked up.
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The items of a popup menu's list adapter are MenuItem objects, so the match is by
            // id, not by position.
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == menuId) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        // Fails the test when no item has the id.
        throw new AssertionError("menu item missing");
    }

    /**
     * Depth-first search that returns the first ListView in child order, or null if the tree has
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the visible TextViews (buttons included) under the view. */
    public static ArrayList<String> visibleTexts(View view) {
        ArrayList<String> texts = new ArrayList<>();
        // A hidden or gone view hides its whole subtree, so the recursion stops here. Ancestors
        // above the starting view are not checked.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Button extends TextView, so button labels are included; empty texts are skipped. Each
        // parent's text comes before its children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
