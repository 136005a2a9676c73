/*
 * Full-screen pager over a list of media items that another screen leaves in a static field, with
 * the "activityname" extra choosing which one. onCreate reads the starting index and count from
 * the intent, and every page change goes through showCurrentImage, which keeps currentIndex,
 * mediaPath and the "n/total" label in step. The toolbar buttons act on mediaPath: the details
 * dialog, the set-as chooser and the share chooser.
 */
package com.torreto.gallerylocker.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreto.gallerylocker.R;
import com.torreto.gallerylocker.fragment.HidePhotoFragment;
import com.torreto.gallerylocker.helper.FileUtils;
import com.torreto.gallerylocker.helper.PathUtils;
import com.torreto.gallerylocker.model.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Full-screen photo viewer that pages over the media list chosen by the "activityname" extra,
 * starting at "currenrtPosition".
 */
public class ImageEditor extends BaseActivity implements View.OnClickListener {
    Toolbar toolbar;
    ViewPager viewPager;
    ArrayList<MediaItem> items;
    /**
     * Path of the photo on screen; showCurrentImage rewrites it on every page change, so the
     * buttons act on the page being shown.
     */
    String mediaPath;
    /**
     * Comes from the "totalimage" extra rather than from the list size, and is only used as the
     * denominator of the page label.
     */
    int totalCount = 0;
    /**
     * Zero-based position in the list; the number shown is currentIndex + 1.
     */
    int currentIndex = 0;
    private TextView txtCurrentImageNo;
    private String arrayType = "null";
    private String activityName = "null";
    /**
     * Request code passed with the set-as chooser.
     */
    private int setAsRequestCode = 111;

    /**
     * Offers the current photo to other apps through ATTACH_DATA. Any exception from building or
     * launching the chooser is only printed.
     */
    private void setAsWallpaper() {
        try {
            Uri fromFile = Uri.fromFile(new File(this.mediaPath));
            Intent intent = new Intent("android.intent.action.ATTACH_DATA");
            intent.setDataAndType(fromFile, "image/*");
            intent.putExtra("jpg", "image/*");
            startActivityForResult(Intent.createChooser(intent, getString(R.string.set_as)), this.setAsRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the current photo as a single stream through a chooser; any exception is only printed.
     */
    public void shareImage() {
        try {
            Uri fromFile = Uri.fromFile(new File(this.mediaPath));
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/*");
            intent.putExtra("android.intent.extra.STREAM", fromFile);
            startActivity(Intent.createChooser(intent, "Share Image"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the name, path, size and last-modified date of the current photo. If the file does
     * not exist, the text views keep the layout's own contents.
     */
    public void showDetailsDialog() {
        final Dialog dialog = new Dialog(this, R.style.ThemeWithCorners);
        dialog.setContentView(R.layout.image_detail_dialog);
        dialog.setCancelable(true);
        TextView nameView = (TextView) dialog.findViewById(R.id.txtImageName);
        TextView pathView = (TextView) dialog.findViewById(R.id.txtImagePath);
        TextView sizeView = (TextView) dialog.findViewById(R.id.txtImageSize);
        TextView dateView = (TextView) dialog.findViewById(R.id.txtImageDate);
        File file = new File(this.mediaPath);
        if (file.exists()) {
            nameView.setText(PathUtils.getFileName(this.mediaPath));
            pathView.setText(this.mediaPath);
            sizeView.setText(FileUtils.formatFileSize(this, file.length()));
            // Concatenation calls Date.toString, so the date appears in that fixed default format
            // rather than a localized one.
            dateView.setText("" + new Date(file.lastModified()));
        }
        dialog.findViewById(R.id.btnCloseDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Runs after setContentView so the dialog's text views exist when the font is applied.
        applyTypeface((ViewGroup) dialog.findViewById(android.R.id.content));
        dialog.show();
    }

    /**
     * Makes position the current photo and shows its number, e.g. index 4 of 10 shows "5/10".
     */
    private void showCurrentImage(int position) {
        this.currentIndex = position;
        this.mediaPath = this.items.get(position).path;
        this.txtCurrentImageNo.setText((this.currentIndex + 1) + "/" + this.totalCount);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                return;
            case R.id.btnImageDetails:
                showDetailsDialog();
                return;
            case R.id.btnSetWallpaper:
                setAsWallpaper();
                return;
            case R.id.btnShareImage:
                shareImage();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The full-screen flag goes on the window before super.onCreate and before the content
        // view is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        setContentView(R.layout.image_editor);
        if (MainActivity.galleryManager != null) {
            // The static manager is null-checked because it is set outside this screen.
            MainActivity.galleryManager.attach(this);
        }
        this.toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        ((ImageView) this.toolbar.findViewById(R.id.btnBack)).setOnClickListener(this);
        setupToolbar(this.toolbar);
        Intent intent = getIntent();
        // Replaced below by showCurrentImage with the path at currentIndex in the chosen list.
        this.mediaPath = intent.getStringExtra("imagePath");
        this.totalCount = intent.getIntExtra("totalimage", 0);
        // The key spelled "currenrtPosition" has to match the sender; InnerImageSelectActivity
        // uses the same spelling.
        this.currentIndex = intent.getIntExtra("currenrtPosition", 0);
        this.arrayType = intent.getStringExtra("arrayType");
        // This name chooses the list below; only "HidePhotoFragment" and
        // "InnerImageSelectActivity" are matched, and items is read unconditionally afterwards, so
        // the opener has to send one of them.
        this.activityName = intent.getStringExtra("activityname");

        // Which list is paged depends on the screen that opened this one.
        if ("HidePhotoFragment".equals(this.activityName)) {
            // The pager reads the same list object the fragment left in its static field, not a
            // copy.
            this.items = HidePhotoFragment.clickedPhotos;
        } else if ("InnerImageSelectActivity".equals(this.activityName)) {
            // currentItems is set by InnerImageSelectActivity.openImageEditor just before it
            // starts this screen.
            this.items = InnerImageSelectActivity.currentItems;
        }

        this.txtCurrentImageNo = (TextView) findViewById(R.id.txtCurrentImageNo);
        findViewById(R.id.btnShareImage).setOnClickListener(this);
        findViewById(R.id.btnSetWallpaper).setOnClickListener(this);
        findViewById(R.id.btnImageDetails).setOnClickListener(this);
        // Applied after the toolbar and buttons exist, so their labels get the font.
        applyTypeface((ViewGroup) findViewById(android.R.id.content));

        this.viewPager = (ViewPager) findViewById(R.id.viewPager);
        this.viewPager.setAdapter(new ImagePagerAdapter(this, this.items));
        // The page is set before the listener is added, so this first jump never reaches
        // onPageSelected; showCurrentImage is called directly for it instead.
        this.viewPager.setCurrentItem(this.currentIndex);
        showCurrentImage(this.currentIndex);
        this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each swipe updates the index, the path and the label together.
                showCurrentImage(position);
            }
        });
    }
}
