/*
 * Shared base for media fragments. When its view is created it loads a preferences helper and a
 * bundled font. It scans the directory named by StoragePaths.videoDir or imageDir into MediaItem
 * lists, and it starts share, set-as and MediaStore bucket lookups. loadVideos and loadImages walk
 * one directory level: each non-empty sub-folder becomes an album entry whose children are the
 * entries inside it, empty sub-folders are deleted, and loose files are kept only if they pass an
 * extension check. The typeface field is filled in onCreateView and read by applyTypeface, so a
 * subclass must call super.onCreateView before applying it.
 */
package com.torreto.gallerylocker.fragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torreto.gallerylocker.R;
import com.torreto.gallerylocker.helper.AppPreferences;
import com.torreto.gallerylocker.helper.StoragePaths;
import com.torreto.gallerylocker.model.MediaItem;

import java.io.File;
import java.util.ArrayList;

public class BaseMediaFragment extends Fragment {

    /**
     * Font used by applyTypeface; it stays null until this class's onCreateView runs.
     */
    private Typeface typeface;

    /**
     * Preferences helper, reassigned in onCreateView and at the start of both load methods, and
     * also set by HomeFragment.
     */
    AppPreferences storageHelper;

    /**
     * Request code passed with the set-as chooser in setImageAs.
     */
    private int requestCode = 111;

    /**
     * Builds the preferences helper and loads the bundled font from assets, then delegates the
     * view to the superclass; HomeFragment overrides this without calling super and loads its menu
     * font on its own.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        storageHelper = new AppPreferences(getActivity());

        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SignikaNegative-Regular.ttf");

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    // Sub-folders become album entries; loose files are kept only when they have a video extension.
    public ArrayList<MediaItem> loadVideos(FragmentActivity context) {
        // Returns a fresh list on each call; if the directory is missing or unreadable, listFiles
        // yields null and the list comes back empty.
        storageHelper = new AppPreferences(context);

        ArrayList<MediaItem> items = new ArrayList<>();
        File startFile = new File(StoragePaths.videoDir);
        File[] files = startFile.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file != null) {
                    // Each directory becomes one album entry whose children are built from its
                    // direct contents.
                    if (file.isDirectory()) {
                        MediaItem fileInfo = new MediaItem();
                        String filePath = file.getParent();
                        // The name is the text after the last slash, so /storage/x/Trip gives
                        // Trip.
                        String fileName = file.getPath().substring(file.getPath().lastIndexOf("/") + 1);
                        ArrayList<MediaItem> children = new ArrayList<>();
                        File startFile2 = new File(file.getPath());
                        // Every entry is taken as a child with no extension or type check, so
                        // nested folders appear here as non-folder children.
                        for (File file2 : startFile2.listFiles()) {
                            String filePath2 = file2.getParent();
                            String fileName2 = file2.getPath().substring(file2.getPath().lastIndexOf("/") + 1);
                            MediaItem child = new MediaItem();
                            child.isFolder = false;
                            child.folderPath = filePath2;
                            child.id = 0;
                            child.name = fileName2;
                            // Children carry the folder's name as parentName, and the folder's own
                            // path as both parentPath and folderPath.
                            child.parentName = fileName;
                            child.parentPath = filePath2;
                            child.path = file2.getPath();
                            child.thumbPath = "";
                            child.selected = false;
                            children.add(child);
                        }
                        // The album path points at the first listed child, which serves as its
                        // cover, while thumbPath holds the folder path; listFiles gives no fixed
                        // order, so which child comes first may vary.
                        if (children.size() > 0) {
                            fileInfo.setChildren(children);
                            fileInfo.folderPath = filePath;
                            fileInfo.isFolder = true;
                            fileInfo.id = 0;
                            fileInfo.name = fileName;
                            fileInfo.parentName = fileName;
                            fileInfo.parentPath = file.getPath();
                            fileInfo.path = children.get(0).path;
                            fileInfo.thumbPath = file.getPath();
                            fileInfo.selected = false;
                            items.add(fileInfo);
                        } else {
                            // A folder with no entries is removed from disk, left out of the
                            // result and logged.
                            file.delete();
                            Log.e("BaseFragment", "Delete Empty Directory: " + filePath);
                        }
                    } else {
                        String fileName = file.getPath().substring(file.getPath().lastIndexOf("/") + 1);

                        // Loose files sit directly in the scanned directory, so parentName is that
                        // directory's last path segment.
                        File parent = new File(file.getParent());

                        String parentName = parent.getPath().substring(parent.getPath().lastIndexOf("/") + 1);

                        // Only .mp4, .3gp and .mkv in all-lowercase or all-uppercase pass; a name
                        // like clip.Mp4 matches none of the tests and no entry is added.
                        if (!((fileName.endsWith(".mp4") || fileName.endsWith(".MP4") || fileName.endsWith(".3gp") || fileName.endsWith(".3GP") || fileName.endsWith(".mkv") || fileName.endsWith(".MKV")) ? true : false)) {
                        } else {

                            // Loose files get an empty folderPath and thumbPath, unlike album
                            // children, whose folderPath is their folder.
                            MediaItem fileInfo = new MediaItem();
                            fileInfo.id = 0;

                            fileInfo.name = fileName;
                            fileInfo.path = file.getPath();
                            fileInfo.parentName = parentName;
                            fileInfo.parentPath = parent.getPath();
                            fileInfo.thumbPath = "";
                            fileInfo.folderPath = "";
                            fileInfo.isFolder = false;
                            fileInfo.selected = false;
                            items.add(fileInfo);
                        }
                    }
                }
            }
        }

        return items;
    }

    /**
     * Walks the tree depth first. It recurses into every ViewGroup and sets the stored typeface on
     * each TextView leaf, which also covers TextView subclasses such as Button and EditText.
     */
    public void applyTypeface(ViewGroup viewTree) {
        for (int i = 0; i < viewTree.getChildCount(); ++i) {
            View child = viewTree.getChildAt(i);
            if (child instanceof ViewGroup) {
                // recursive call
                applyTypeface((ViewGroup) child);
            } else if (child instanceof TextView) {
                // base case
                ((TextView) child).setTypeface(typeface);
            }
        }
    }

    /**
     * Turns each item's path into a file URI, keeping list order.
     */
    public void shareFiles(ArrayList<MediaItem> items) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            uris.add(Uri.fromFile(new File(items.get(i).path)));
        }
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);

            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);


            // Any exception while starting the chooser is printed and swallowed, so callers get no
            // failure signal.
            startActivity(Intent.createChooser(shareIntent, "Share Image"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Sub-folders become album entries; loose files are kept only when they have an image extension.
    public ArrayList<MediaItem> loadImages(FragmentActivity context) {
        // Mirrors loadVideos but scans StoragePaths.imageDir; only the loose-file extension test
        // differs.
        storageHelper = new AppPreferences(context);

        ArrayList<MediaItem> items = new ArrayList<>();
        File startFile = new File(StoragePaths.imageDir);
        File[] files = startFile.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file != null) {
                    if (file.isDirectory()) {
                        MediaItem fileInfo = new MediaItem();

                        String filePath = file.getParent();
                        String fileName = file.getPath().substring(file.getPath().lastIndexOf("/") + 1);
                        ArrayList<MediaItem> children = new ArrayList<>();
                        File startFile2 = new File(file.getPath());
                        for (File file2 : startFile2.listFiles()) {
                            String filePath2 = file2.getParent();
                            String fileName2 = file2.getPath().substring(file2.getPath().lastIndexOf("/") + 1);
                            MediaItem child = new MediaItem();
                            child.isFolder = false;
                            child.folderPath = filePath2;
                            child.id = 0;
                            child.name = fileName2;
                            child.parentName = fileName;
                            child.parentPath = filePath2;
                            child.path = file2.getPath();
                            child.thumbPath = "";
                            child.selected = false;
                            children.add(child);
                        }
                        if (children.size() > 0) {
                            fileInfo.setChildren(children);
                            fileInfo.folderPath = filePath;
                            fileInfo.isFolder = true;
                            fileInfo.id = 0;
                            fileInfo.name = fileName;
                            fileInfo.parentName = fileName;
                            fileInfo.parentPath = file.getPath();
                            fileInfo.path = children.get(0).path;
                            fileInfo.thumbPath = file.getPath();
                            fileInfo.selected = false;
                            items.add(fileInfo);
                        } else {
                            file.delete();
                            Log.e("BaseFragment", "Delete Empty Directory: " + filePath);
                        }
                    } else {
                        String fileName = file.getPath().substring(file.getPath().lastIndexOf("/") + 1);

                        File parent = new File(file.getParent());

                        String parentName = parent.getPath().substring(parent.getPath().lastIndexOf("/") + 1);

                        // Accepts .jpg, .jpeg, .png and .gif in all-lowercase or all-uppercase
                        // only; names such as photo.Jpg are dropped.
                        if (!(fileName.endsWith(".jpg") || fileName.endsWith(".JPG") || fileName.endsWith(".jpeg") || fileName.endsWith(".JPEG") || fileName.endsWith(".png") || fileName.endsWith(".PNG") || fileName.endsWith(".gif") || fileName.endsWith(".GIF"))) {
                        } else {

                            MediaItem fileInfo = new MediaItem();
                            fileInfo.id = 0;

                            fileInfo.name = fileName;
                            fileInfo.path = file.getPath();
                            fileInfo.parentName = parentName;
                            fileInfo.parentPath = parent.getPath();
                            fileInfo.thumbPath = "";
                            fileInfo.folderPath = "";
                            fileInfo.isFolder = false;
                            fileInfo.selected = false;
                            items.add(fileInfo);
                        }
                    }
                }
            }
        }

        return items;
    }

    /**
     * Offers the file through a chooser for ACTION_ATTACH_DATA handlers and starts it for a result
     * with requestCode; failures are printed and swallowed.
     */
    public void setImageAs(String file) {
        try {
            Uri imageUri = Uri.fromFile(new File(file));
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

            intent.setDataAndType(imageUri, "image/*");
            intent.putExtra("jpg", "image/*");

            Intent launch = Intent.createChooser(intent, getString(R.string.set_as));
            startActivityForResult(launch, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Relative paths are first resolved against the working directory; /sdcard/Pics/a.jpg yields
     * /sdcard/Pics, and a bare file name yields the working directory.
     */
    public String getParentPath(String imgPath) {
        return new File(imgPath).getAbsoluteFile().getParent();
    }

    /**
     * Lists the file paths of MediaStore external images whose BUCKET_ID equals bucketId, which is
     * bound through the ? placeholder; the display-name column is read only for logging.
     */
    public ArrayList<String> getBucketPaths(String bucketId) {

        ArrayList<String> paths = new ArrayList<>();
        ContentResolver contentResolver = getActivity().getContentResolver();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        String where = MediaStore.Images.Media.BUCKET_ID + " = ?";
        String[] whereVal = {bucketId};
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, whereVal, null);

        // An empty result skips the loop and returns an empty list; the cursor is closed in both
        // cases.
        if (cursor.moveToFirst()) {
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int bucketNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            do {
                String path = cursor.getString(dataColumn);
                String bucket = cursor.getString(bucketNameColumn);
                Log.e("data", path + "==" + bucket);

                paths.add(path);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return paths;
    }
}
