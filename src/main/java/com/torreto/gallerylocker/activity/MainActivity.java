/*
 * Hosts the app's main screen: a full-screen layout with a toolbar, a navigation drawer and a
 * content frame that shows HomeFragment on first launch. onCreate builds the shared VaultManager.
 * It stores that manager, the application context, this activity and several toolbar views in
 * static fields so other screens can reach them; SecurityQuetion, for one, attaches itself to that
 * manager. A drawer selection either swaps the fragment, opens another screen, or fires an intent
 * to the store, a share chooser or a mail client. Back closes an open drawer first and otherwise
 * asks for confirmation before exit. The integer preference "isLockStatus" decides whether a
 * password change starts with the security question.
 */
package com.torreto.gallerylocker.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torreto.gallerylocker.R;
import com.torreto.gallerylocker.fragment.HomeFragment;
import com.torreto.gallerylocker.helper.AppPreferences;
import com.torreto.gallerylocker.helper.CustomTypefaceSpan;
import com.torreto.gallerylocker.manager.VaultManager;

import java.util.List;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {



    private ProgressDialog progressDialog;
    ImageView openDrawerButton;
    /**
     * These statics are reassigned in every onCreate, so they always refer to the views of the
     * most recently created MainActivity.
     */
    public static Toolbar toolbar;
    public static Activity mainActivity;
    /**
     * Stays null until this activity has been created once, which is why other activities check it
     * for null before attaching to it.
     */
    public static VaultManager galleryManager;
    public static TextView titleView;
    DrawerLayout drawerLayout;
    /**
     * Application context rather than the activity; sendFeedback reaches the package manager
     * through it.
     */
    public static Context appContext;
    public static ImageView sortAlbumButton;
    private AppPreferences preferences;
    public  static  ImageView selectAllButton;
    public static ImageView addAlbumButton;
    /**
     * Replaces the content frame with a fresh instance of cls made by reflection, falling back to
     * newFragment only if instantiation throws, then closes the drawer. The transaction is not
     * added to the back stack, so Back never returns to the previous fragment and goes to
     * onBackPressed instead.
     */
    private void showFragment(final Fragment newFragment, Class cls) {


        Fragment fragment = newFragment;

        try {
            fragment = (Fragment) cls.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).commit();

        drawerLayout.closeDrawer(GravityCompat.START);

    }

    /**
     * Wraps each item's title in a span carrying the shared typeface over its full length; only
     * this menu's own indices are walked, so items inside submenus are not visited.
     */
    private void applyMenuFont(final Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem mi = menu.getItem(i);
            final SpannableString mNewTitle = new SpannableString(mi.getTitle());
            mNewTitle.setSpan(new CustomTypefaceSpan("", typeface), 0, mNewTitle.length(),
                    12);
            mi.setTitle(mNewTitle);

        }

    }

    /**
     * Builds the exit confirmation from a custom layout with no title bar. The exit button applies
     * the same lock-status rule as onCreate: a nonzero value is rewritten to 1 and a stored 0 is
     * kept, and only then does the activity finish. Cancel, or the back key since the dialog is
     * cancelable, just dismisses it.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(this, R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_app_dialog);
        dialog.setCancelable(true);


        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(typeface);

        TextView textView = (TextView) dialog.findViewById(R.id.exithint1);
        textView.setTypeface(typeface);

        Button exitapp = (Button) dialog.findViewById(R.id.btnexitapp);
        exitapp.setTypeface(typeface);
        exitapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (preferences.getInt("isLockStatus", 0) != 0) {
                    preferences.putInt("isLockStatus", 1);
                }
                finish();
                dialog.dismiss();
            }
        });

        Button cancelapp = (Button) dialog.findViewById(R.id.btncancelexit);
        cancelapp.setTypeface(typeface);
        cancelapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The full-screen flag is set before super.onCreate and setContentView, so the window is
        // laid out without the status bar from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A new manager replaces the static one each time this activity is created, and it is
        // initialized before any other screen can attach to it.
        MainActivity.galleryManager = new VaultManager(this);
        MainActivity.galleryManager.initialize();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Recover file..");
        progressDialog.setCancelable(false);

        MainActivity.appContext = getApplicationContext();

        MainActivity.mainActivity = this;

        preferences = new AppPreferences(getApplicationContext());

        toolbar = (Toolbar) findViewById(R.id.drawerToolbar);
        setupToolbar(toolbar);

        // Any nonzero lock status becomes 1 and 0 stays 0; onNavigationItemSelected treats 0 as
        // the case where the security question has to be set first.
        if (preferences.getInt("isLockStatus", 0) != 0) {
            preferences.putInt("isLockStatus", 1);
        }

        titleView = (TextView) toolbar.findViewById(R.id.tootbatTitle);
        titleView.setText("Gallery");
        titleView.setTypeface(typeface);
        openDrawerButton = (ImageView) toolbar.findViewById(R.id.opendrawer);
        addAlbumButton = (ImageView) toolbar.findViewById(R.id.btnAddAlbum);
        sortAlbumButton=(ImageView) toolbar.findViewById(R.id.btnSortAlbum);
        selectAllButton=(ImageView) toolbar.findViewById(R.id.btnSelectAll);

        // Runs only on a fresh start: after recreation the fragment manager restores the fragment
        // it already held, and adding HomeFragment again would replace it.
        if (savedInstanceState == null) {

            Fragment newFragment = null;
            try {
                newFragment =HomeFragment.class
                        .newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }

            getSupportFragmentManager().beginTransaction().replace(R.id.flContent, newFragment).commit();
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);


        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);


        navigationView.setNavigationItemSelectedListener(this);

        applyMenuFont(navigationView.getMenu());
        openDrawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main2, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The sort action is consumed here with no further effect; every other id goes to the
        // default handling.
        if (id == R.id.action_sort) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {


        // Every path returns true, so the tapped item is shown as selected. Home resets the title
        // and swaps in a new HomeFragment, which also closes the drawer. More-apps leaves the
        // drawer open. The remaining known ids close it after launching. Unknown ids return early
        // and also leave the drawer open.
        int id = item.getItemId();
        if (id == R.id.nav_more_app) {
            openMoreApps();
        } else if (id == R.id.nav_home) {
            titleView.setText("Gallery");
            showFragment(null, HomeFragment.class);

        } else {
            if (id == R.id.nav_changepassword) {
                // A lock status of 0 sends the user to set a security question first; any other
                // value goes straight to changing the password.
                if (preferences.getInt("isLockStatus", 0) == 0) {
                    startActivity(new Intent(this, SecurityQuetion.class));
                } else {
                    startActivity(new Intent(this, ChangePassword.class));
                }
            } else if (id == R.id.nav_rate) {
                rateApp();
            } else if (id == R.id.nav_share) {
                shareApp();
            } else if (id == R.id.nav_feedback) {
                sendFeedback();
            } else {
                return true;
            }

            drawerLayout.closeDrawer(GravityCompat.START);
        }

        return true;
    }
    /**
     * Opens a fixed store listing in a separate document task with no history; if no activity
     * handles that, it retries the same address as a plain view intent without those flags.
     */
    public void openMoreApps() {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.dp.learn.hairstylevideo.wedding");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dp.learn.hairstylevideo.wedding")));
        }
    }
    public void rateApp() {
        // Tries the market scheme for this app's own package first, then falls back to the web
        // listing when no app handles that scheme.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * The share text is the share_text resource followed directly by the store address and this
     * package name, with no separator added. Any exception is caught and only logged.
     */
    public void shareApp() {
        try {

            final String appPackageName = getPackageName();
            String string = getResources().getString(R.string.share_text);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.intent.action.SEND");
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(string);
            stringBuilder.append("https://play.google.com/store/apps/details?id=");
            stringBuilder.append(appPackageName);
            intent.putExtra("android.intent.extra.TEXT", stringBuilder.toString());

            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, "Share this via"));
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }
    /**
     * Sends feedback only through one mail client, identified by a hard-coded package name. It
     * first finds which of that package's activities accepts a SEND of type text/html. It then
     * fills in the recipient, the subject and a body that embeds the OS release and this app's
     * versionName between three string resources. If that client has no such activity, a toast is
     * shown and nothing is sent.
     */
    protected void sendFeedback() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/html");
        PackageInfo pInfo = null;
        String packageName = "com.google.android.gm";
        String gmailActivity = null;
        // Look up the Gmail activity that handles the send intent
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(i, 0);
        // Stops at the first activity from the target package; entries from other packages leave
        // gmailActivity null and the loop moves on.
        for (ResolveInfo info : resInfo) {
            if (info.activityInfo.packageName.equals(packageName))
                gmailActivity = info.activityInfo.name;
            if (gmailActivity == null || gmailActivity.isEmpty()) {

            } else {
                break;

            }

        }


        String osVersion = Build.VERSION.RELEASE + "";
        PackageManager manager = MainActivity.appContext.getPackageManager();
        try {
            pInfo = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String version = pInfo.versionName;
        osVersion = osVersion.toString();
        String emailid[] = {getResources().getString(R.string.to_emai)};
        if (gmailActivity == null) {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.no_client_message),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Setting the class name pins the intent to the resolved activity, so no chooser is shown.
        i.setData(Uri.parse("mailto:"));
        i.setClassName("com.google.android.gm", gmailActivity);
        i.putExtra(Intent.EXTRA_EMAIL, emailid);

        i.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_subject));
        i.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.emailbody1) + "" + osVersion + "" + getResources().getString(R.string.emailbody2) + "" + version + "" + getResources().getString(R.string.emailbody3));
        try {


            this.startActivity(i);


        } catch (ActivityNotFoundException exception) {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.no_client_message),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back first closes an open drawer and consumes the press. Otherwise it shows the exit dialog
     * instead of calling super, so the activity only finishes through that dialog's exit button.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = ((DrawerLayout) findViewById(R.id.drawer_layout));
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }
        showExitDialog();
    }


    @Override
    public void onClick(View v) {

    }
}
