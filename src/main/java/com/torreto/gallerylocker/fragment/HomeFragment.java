/*
 * Hosts the bottom navigation bar that swaps the photo, video-album and private screens into
 * R.id.frame_layout. When its view is created it shows the add-album button, attaches the gallery
 * manager if one exists, styles the menu font and commits PhotoFragment as the first screen.
 * currentTab records the tab on screen so that selecting it again does nothing. Each switch also
 * rewrites the shared title view in MainActivity. Transactions go through the activity's fragment
 * manager rather than a child manager.
 */
package com.torreto.gallerylocker.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.torreto.gallerylocker.R;
import com.torreto.gallerylocker.activity.MainActivity;
import com.torreto.gallerylocker.helper.AppPreferences;
import com.torreto.gallerylocker.helper.CustomTypefaceSpan;
import com.torreto.gallerylocker.view.BottomNavHelper;

public class HomeFragment extends BaseMediaFragment implements NavigationView.OnNavigationItemSelectedListener {

    private View rootView;

    /**
     * Index of the tab on screen: 0 for photos, 1 for videos, 2 for private; it starts at 0 to
     * match the PhotoFragment committed in onCreateView.
     */
    private int currentTab = 0;
    private BottomNavigationView bottomNav;

    /**
     * Wraps each menu title in a span that covers the full text with the bundled font; the font is
     * loaded again from assets for every item.
     */
    private void applyMenuFont(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SignikaNegative-Regular.ttf");
            SpannableString spannableString = new SpannableString(menuItem.getTitle());
            spannableString.setSpan(new CustomTypefaceSpan("", typeface), 0, spannableString.length(), 10);
            menuItem.setTitle(spannableString);
        }
    }

    /**
     * These lifecycle overrides only delegate to super and add no behavior.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // Writes to static views owned by MainActivity, so that activity must have set them before
        // this fragment's view is built.
        MainActivity.addAlbumButton.setVisibility(View.VISIBLE);

        if (MainActivity.galleryManager != null) {
            MainActivity.galleryManager.attach(getActivity());
        }

        storageHelper = new AppPreferences(getActivity());


        bottomNav = rootView.findViewById(R.id.navigation);
        BottomNavHelper.disableShiftMode(bottomNav);

        // Selecting the current tab returns true without a new transaction; unknown item ids also
        // return true, which keeps them shown as selected.
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_photo:
                        if (currentTab == 0) {
                            return true;
                        }
                        currentTab = 0;
                        MainActivity.titleView.setText("Gallery");
                        switchFragment(PhotoFragment.newInstance());
                        return true;
                    case R.id.action_video:
                        if (currentTab == 1) {
                            return true;
                        }
                        currentTab = 1;
                        MainActivity.titleView.setText("Videos");

                        switchFragment(VideoAlbumFragment.newInstance());
                        return true;
                    case R.id.action_private:
                        if (currentTab == 2) {
                            return true;
                        }
                        currentTab = 2;
                        MainActivity.titleView.setText("Private");

                        switchFragment(PrivateFragment.newInstance());

                        return true;
                }
                return true;
            }
        });

        applyMenuFont(bottomNav.getMenu());

        // Each view creation commits PhotoFragment into the frame as the starting screen.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_layout, PhotoFragment.newInstance());
        ft.commit();

        return rootView;
    }

    /**
     * Required by NavigationView's listener interface; returning false means the tapped item is
     * not shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Replaces whatever fragment is in R.id.frame_layout through the activity's fragment manager,
     * with no back-stack entry; commit schedules the change rather than running it at once.
     */
    public void switchFragment(Fragment fragment) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        ft.replace(R.id.frame_layout, fragment);
        ft.commit();
    }
}
