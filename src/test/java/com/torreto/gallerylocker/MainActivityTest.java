/*
 * Exercises MainActivity through its screen. The tests cover the start state of title, bottom tabs
 * and first fragment, and the back key closing the navigation drawer before the exit dialog, whose
 * exit button stores lock status 1 and finishes the activity. They also cover the drawer's share,
 * rate and feedback entries and the intents they start or do not start. The last test denies the
 * storage permissions that AppTestBase grants and runs the launch steps itself so it can refuse
 * them, then checks the snackbar that offers the app's settings screen.
 */
package com.torreto.gallerylocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.torreto.gallerylocker.activity.MainActivity;
import com.torreto.gallerylocker.fragment.PhotoFragment;
import com.torreto.gallerylocker.helper.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsGalleryWithPhotosTab() {
        MainActivity activity = startApp();

        // titleView is a static field of MainActivity, read straight from the class.
        assertEquals("Gallery", MainActivity.titleView.getText().toString());
        Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu();
        assertEquals("Photos", tabs.getItem(0).getTitle().toString());
        assertEquals("Videos", tabs.getItem(1).getTitle().toString());
        assertEquals("Private", tabs.getItem(2).getTitle().toString());
        // After launch, the Photos fragment is what fills frame_layout.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof PhotoFragment);
    }

    @Test
    public void backClosesDrawerThenExitDialogRelocks() {
        // Written through the app's own preferences helper, so the activity reads the same store.
        new AppPreferences(RuntimeEnvironment.getApplication()).putInt("isLockStatus", 2);
        MainActivity activity = startApp();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        // Opened without animation, so the drawer is fully open at once. The listener is added
        // after that, so state[0] records only the change caused by back.
        drawer.openDrawer(Gravity.START, false);
        final int[] state = {DrawerLayout.STATE_IDLE};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                state[0] = newState;
            }
        });
        activity.onBackPressed();
        // The drawer starts sliding shut instead of the exit dialog showing.
        assertEquals(DrawerLayout.STATE_SETTLING, state[0]);
        // ShadowDialog has no latest dialog, so back created none in this test.
        assertEquals(null, latestDialog());
        // Closed without animation, so the next back reaches the exit-dialog path instead of the
        // drawer.
        drawer.closeDrawer(Gravity.START, false);

        // Unlocking after the start leaves status 2; the exit locks the vault again.
        new AppPreferences(activity).putInt("isLockStatus", 2);
        activity.onBackPressed();
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        idle(); // a dialog window is a normal dialog's width, not its content's narrowest
        assertTrue(dialog.getWindow().getDecorView().getWidth() > activity.getWindow().getDecorView().getWidth() / 2);
        dialog.findViewById(R.id.btnexitapp).performClick();
        // The default 0 would mean the key was never written; 1 is the value the exit button
        // stores.
        assertEquals(1, new AppPreferences(activity).getInt("isLockStatus", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerSharesRatesAndAsksForFeedback() {
        MainActivity activity = startApp();
        Menu drawerMenu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();

        // Runs the item through the navigation listener the activity registered, as a tap in the
        // drawer would.
        drawerMenu.performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is the string resource followed directly by the store URL, with no
        // separator.
        assertEquals(activity.getString(R.string.share_text)
                + "https://play.google.com/store/apps/details?id=com.torreto.gallerylocker",
                share.getStringExtra(Intent.EXTRA_TEXT));

        drawerMenu.performIdentifierAction(R.id.nav_rate, 0);
        assertEquals("market://details?id=com.torreto.gallerylocker",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // No mail app is installed on this device.
        shadowOf(activity).clearNextStartedActivities();
        drawerMenu.performIdentifierAction(R.id.nav_feedback, 0);
        // With no app to handle the mail intent, the user sees a toast instead.
        assertEquals(activity.getString(R.string.no_client_message), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedStoragePermissionOffersSettings() {
        // Overrides the grant made in setUpDevice, so the activity sees the permissions as
        // missing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        registerMediaStore();
        // The launch steps are repeated here instead of calling startApp, because launchApp always
        // answers allow.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        answerPermissionRequest(activity, false);

        View decor = activity.getWindow().getDecorView();
        assertTrue(visibleTexts(decor).contains(activity.getString(R.string.permission_force)));
        // The snackbar's action button is found by the design library's own view id.
        TextView action = decor.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals(activity.getString(R.string.permission_settings), action.getText().toString());
        action.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Opens the details screen for this app's own package.
        assertEquals("package:com.torreto.gallerylocker", settings.getDataString());

        // The action dismissed that bar; the Videos tab asks again and, refused, offers the same.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(visibleTexts(decor).contains(activity.getString(R.string.permission_force)));
        activity.findViewById(R.id.action_video).performClick();
        idle();
        answerPermissionRequest(activity, false);
        // Gives the refused request's snackbar time to appear before the texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(visibleTexts(decor).contains(activity.getString(R.string.permission_force)));
    }
}
