/*
 * Base activity that gives the app's screens one font, loaded from the assets in onCreate, so
 * subclasses must call super.onCreate before they style their views. Screens install their toolbar
 * as the action bar and can hand a list of media files to other apps through one multi-file share
 * chooser.
 */
package com.torreto.gallerylocker.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torreto.gallerylocker.model.MediaItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Shared by the app's screens: the app font, the toolbar as action bar, and sharing files.
 */
public class BaseActivity extends AppCompatActivity {

    protected Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once per activity instance; applyTypeface reads this field, so it only works
        // after this line has run.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/SignikaNegative-Regular.ttf");
    }

    // The screens show their own title view inside the toolbar.
    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Walks the tree depth-first, styling only leaf text views; Button and EditText extend
     * TextView, so they get the font too.
     */
    public void applyTypeface(ViewGroup viewTree) {
        for (int i = 0; i < viewTree.getChildCount(); ++i) {
            View child = viewTree.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyTypeface((ViewGroup) child);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }

    public void shareItems(ArrayList<MediaItem> items) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // Each item's path becomes a file URI, in list order.
            uris.add(Uri.fromFile(new File(items.get(i).path)));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("video/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startActivity(Intent.createChooser(shareIntent, "Share Video"));
    }
}
