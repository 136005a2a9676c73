/*
 * Grid screen for the photos of one MediaStore image bucket, named by the "bucketid" extra.
 * loadMediaItems rebuilds the list and adapter from MediaStore, and every selection change funnels
 * through updateSelection, which derives selection mode, the select-all icon and the action bar
 * from the items' selected flags. Selected photos go either to LockImagesTask, which moves them
 * into the vault folder and records their old paths, or through the album picker and album dialog
 * to TransferImagesTask, which moves or copies them into another bucket's folder. Both tasks end
 * by reloading the grid on the main thread.
 */
package com.torreto.gallerylocker.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torreto.gallerylocker.R;
import com.torreto.gallerylocker.adapter.AlbumGridAdapter;
import com.torreto.gallerylocker.adapter.ImageGridAdapter;
import com.torreto.gallerylocker.adapter.InnerAlbumGridAdapter;
import com.torreto.gallerylocker.callback.ResultCallback;
import com.torreto.gallerylocker.helper.AppPreferences;
import com.torreto.gallerylocker.helper.StoragePaths;
import com.torreto.gallerylocker.model.AlbumItem;
import com.torreto.gallerylocker.model.MediaItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.commons.io.FileUtils;

import static com.torreto.gallerylocker.helper.FileUtils.unusedFile;

/**
 * Shows the photos of one MediaStore image bucket. A tap opens ImageEditor, a long press selects;
 * the selection can be hidden in the vault or moved or copied to another album.
 */
public class InnerImageSelectActivity extends StoragePermissionActivity implements View.OnClickListener {
    /**
     * The list ImageEditor pages over when it is opened from here.
     */
    public static ArrayList<MediaItem> currentItems;
    /**
     * Backing list of the grid, replaced on each reload; the selected flags on its items are the
     * only selection state.
     */
    private ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
    /**
     * Derived by updateSelection; the select-all button toggles against it.
     */
    private boolean allSelected = false;
    /**
     * True while at least one item is selected; a tap then toggles the item instead of opening the
     * editor.
     */
    private boolean selectionMode = false;
    private InnerAlbumGridAdapter mediaAdapter;
    private Toolbar toolbar;
    private ImageView selectAllButton;
    private AppPreferences preferenceHelper;
    private ProgressBar loader;
    private GridView mediaGrid;
    private LinearLayout actionLayout;
    private GridView albumGrid;
    private AlbumGridAdapter albumAdapter;
    /**
     * Kept in a field so the album dialog's back button can close this outer picker as well.
     */
    private Dialog albumDialog;
    private GridView albumImageGrid;
    /**
     * Adapter for the grid inside the album dialog; loadAlbumImages replaces it after a transfer.
     */
    private ImageGridAdapter imageAdapter;
    private String albumName;
    /**
     * Every reload of the main grid queries MediaStore by this bucket id.
     */
    private String bucketId;

    /**
     * Tile size for a grid that fills the width: two columns in portrait, four otherwise.
     */
    private int getTileSize(int orientation) {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Integer division of the screen width, e.g. 1080 px in portrait gives 540 and 2160 px in
        // landscape gives 540; any remainder pixel is dropped.
        return (orientation == Configuration.ORIENTATION_PORTRAIT) ? metrics.widthPixels / 2 : metrics.widthPixels / 4;
    }

    private void showLoading(ProgressDialog progressDialog) {
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so it stays up until the task's onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private int getColumns(int orientation) {
        // Same divisors as getTileSize, so the tiles fill the width exactly.
        return orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 4;
    }

    /**
     * The photos of one bucket whose files exist, newest first.
     */
    private ArrayList<MediaItem> getBucketImages(String bucket) {
        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Images.Media.BUCKET_ID + " =?",
                new String[]{bucket},
                MediaStore.Images.Media.DATE_ADDED + " DESC");

        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        if (cursor == null) {
            // A null cursor yields an empty list instead of an exception.
            return items;
        }
        while (cursor.moveToNext()) {
            // All three names are in the projection, so getColumnIndex finds each of them.
            long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
            String name = cursor.getString(cursor.getColumnIndex(projection[1]));
            String path = cursor.getString(cursor.getColumnIndex(projection[2]));
            // Rows whose file is gone from disk are left out.
            if (path != null && new File(path).exists()) {
                // Every item starts unselected; loadMediaItems restores the flags afterwards.
                items.add(new MediaItem(id, name, path, "null", "null", false));
            }
        }
        cursor.close();
        return items;
    }

    /**
     * Reloads the grid from MediaStore, keeping the selection of the photos still listed.
     */
    private void loadMediaItems() {
        // Ids survive a reload while item objects do not; e.g. with photos 5 and 9 selected and 9
        // moved away, only 5 is selected after the reload.
        HashSet<Long> selectedIds = new HashSet<Long>();
        for (MediaItem item : mediaItems) {
            if (item.selected) {
                selectedIds.add(item.id);
            }
        }
        mediaItems = getBucketImages(bucketId);
        for (MediaItem item : mediaItems) {
            item.selected = selectedIds.contains(item.id);
        }

        // A new adapter is built on each reload, so tile size, columns and listener are set again
        // every time.
        mediaAdapter = new InnerAlbumGridAdapter(InnerImageSelectActivity.this, getApplicationContext(), mediaItems);
        mediaAdapter.setImageSize(getTileSize(getResources().getConfiguration().orientation));
        mediaGrid.setNumColumns(getColumns(getResources().getConfiguration().orientation));
        mediaGrid.setAdapter(mediaAdapter);
        loader.setVisibility(View.GONE);
        mediaGrid.setVisibility(View.VISIBLE);
        // Taps and long presses reach this screen only through this listener.
        mediaAdapter.setListener(new ResultCallback() {
            @Override
            public void onItemLongClick(Object items, Object position) {
                toggleSelection((ArrayList<MediaItem>) items, (Integer) position);
            }

            @Override
            public void onMoreClick(Object items, Object position, Object view) {
            }

            // onItemClick is the adapter's plain tap path.
            @Override
            public void onItemClick(Object items, Object position) {
                openImageEditor((ArrayList<MediaItem>) items, (Integer) position);
            }
        });
        // Must come after mediaAdapter is assigned, since it notifies the adapter; it also
        // recomputes selection mode for the new list.
        updateSelection();
    }

    public void openImageEditor(ArrayList<MediaItem> items, Integer position) {
        // In selection mode a tap toggles the item instead of opening the editor.
        if (selectionMode) {
            toggleSelection(items, position);
        } else {
            // ImageEditor reads this static list once it starts, so it has to be set before
            // startActivity.
            currentItems = items;
            Intent i = new Intent(InnerImageSelectActivity.this, ImageEditor.class);
            i.putExtra("imagePath", currentItems.get(position).path);
            i.putExtra("totalimage", currentItems.size());
            // The cast unboxes the position so the extra is stored as an int, which ImageEditor
            // reads with getIntExtra.
            i.putExtra("currenrtPosition", (int) position);
            i.putExtra("arrayType", "open");
            i.putExtra("activityname", "InnerImageSelectActivity");
            startActivity(i);
        }
    }

    public void toggleSelection(ArrayList<MediaItem> items, int position) {
        // Flips the flag on an item of the adapter's list; updateSelection then counts the flags
        // over mediaItems.
        items.get(position).selected = !items.get(position).selected;
        updateSelection();
    }

    private void setAllSelected(boolean selected) {
        for (MediaItem item : mediaItems) {
            item.selected = selected;
        }
        updateSelection();
    }

    /**
     * The action bar and the select-all icon follow the selected flags.
     */
    private void updateSelection() {
        // E.g. 3 of 3 selected sets allSelected and the selected icon, 2 of 3 does not, and an
        // empty bucket stays false because the count must be above zero.
        int count = getSelectedItems().size();
        selectionMode = count > 0;
        allSelected = count > 0 && count == mediaItems.size();
        selectAllButton.setImageDrawable(getResources().getDrawable(allSelected ? R.drawable.ic_selected : R.drawable.ic_unselected));
        actionLayout.setVisibility(count >= 1 ? View.VISIBLE : View.GONE);
        // Redraws the grid so the tiles show their new flags.
        mediaAdapter.notifyDataSetChanged();
    }

    private ArrayList<MediaItem> getSelectedItems() {
        // A new list on each call, so a task handed it keeps its own list even if the selection
        // changes later.
        ArrayList<MediaItem> selectedItems = new ArrayList<MediaItem>();
        for (MediaItem item : mediaItems) {
            if (item.selected) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    public ArrayList<String> getBucketPaths(String bucketID) {
        ArrayList<String> list = new ArrayList<>();
        // Every DATA path in the bucket, unordered and without the existence check that
        // getBucketImages applies.
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.BUCKET_ID + " = ?",
                new String[]{bucketID}, null);
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            list.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
        }
        cursor.close();
        return list;
    }

    /**
     * Lists one album per image bucket. Picking one opens its photos with a paste button for the
     * move or copy.
     */
    public void showAlbumPicker(final boolean move) {
        albumDialog = new Dialog(InnerImageSelectActivity.this, R.style.MyDialog);
        albumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only the back button closes it.
        albumDialog.setCancelable(false);
        albumDialog.setContentView(R.layout.album_dialog);
        ImageView backButton = (ImageView) albumDialog.findViewById(R.id.btnBack);
        TextView toolbarTitle = (TextView) albumDialog.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText("Select Image Album");
        toolbarTitle.setVisibility(View.VISIBLE);
        albumGrid = (GridView) albumDialog.findViewById(R.id.albumGridView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumDialog.dismiss();
            }
        });

        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
        // One pass over every image row with no ordering, so which row supplies a bucket's name
        // and cover depends on the provider's order.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        final ArrayList<AlbumItem> albums = new ArrayList<AlbumItem>();
        HashSet<String> buckets = new HashSet<String>();
        if (cursor != null) {
            // one entry per bucket; its first row gives the name, cover and folder
            while (cursor.moveToNext()) {
                String bucket = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                // HashSet.add returns false for a bucket already seen, so the later rows of that
                // bucket are skipped.
                if (buckets.add(bucket)) {
                    AlbumItem album = new AlbumItem();
                    album.bucketId = bucket;
                    album.bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    album.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    // The folder is the cover photo's parent directory; transfers write into it.
                    album.folderPath = new File(album.path).getAbsoluteFile().getParent();
                    album.id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    // One extra query is made for each new bucket found.
                    album.videoPaths = getBucketPaths(bucket);
                    albums.add(album);
                }
            }
            cursor.close();
        }

        albumAdapter = new AlbumGridAdapter(InnerImageSelectActivity.this, albums);
        albumAdapter.setItemSize(getTileSize(getResources().getConfiguration().orientation));
        albumGrid.setNumColumns(getColumns(getResources().getConfiguration().orientation));
        albumGrid.setAdapter(albumAdapter);
        albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlbumItem album = albums.get(position);
                // The move flag is carried from the button through to the transfer task.
                showAlbumImageDialog(new File(album.folderPath), move, album.bucketId, album.bucketName);
            }
        });
        applyTypeface((ViewGroup) albumDialog.findViewById(android.R.id.content));
        albumDialog.show();
    }

    /**
     * Shows the photos of one bucket so the user can confirm a move or copy into that folder with
     * the paste button.
     */
    private void showAlbumImageDialog(final File folder, final boolean move, final String bucket, String bucketName) {
        final Dialog dialog = new Dialog(InnerImageSelectActivity.this, R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_album_image);
        ImageView backButton = (ImageView) dialog.findViewById(R.id.btnBack);
        TextView toolbarTitle = (TextView) dialog.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(bucketName);
        toolbarTitle.setVisibility(View.VISIBLE);
        albumImageGrid = (GridView) dialog.findViewById(R.id.albumGridView);
        // Shows the destination bucket's photos, not the current selection.
        loadAlbumImages(bucket);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back from an album closes the album picker as well, and drops the selection.
                setAllSelected(false);
                // The outer picker is dismissed first, then this dialog.
                albumDialog.dismiss();
                dialog.dismiss();
            }
        });

        final Button btnPaste = (Button) dialog.findViewById(R.id.btnPaste);
        btnPaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the button stops a second transfer from this dialog.
                if (getSelectedItems().size() > 0) {
                    // Gets a fresh selection list and the album's folder as the destination.
                    new TransferImagesTask(getSelectedItems(), folder, move, bucket).execute();
                } else {
                    Toast.makeText(InnerImageSelectActivity.this, "Select Image.", Toast.LENGTH_SHORT).show();
                }
                btnPaste.setVisibility(View.GONE);
            }
        });

        applyTypeface((ViewGroup) dialog.findViewById(android.R.id.content));
        dialog.show();
    }

    private void loadAlbumImages(String bucket) {
        // Goes through getBucketImages, so only existing files are listed, newest first.
        imageAdapter = new ImageGridAdapter(this, getBucketImages(bucket));
        imageAdapter.setItemSize(getTileSize(getResources().getConfiguration().orientation));
        albumImageGrid.setNumColumns(getColumns(getResources().getConfiguration().orientation));
        albumImageGrid.setAdapter(imageAdapter);
    }

    /**
     * Copies or moves the given photos into destination and registers the copies in MediaStore.
     */
    public class TransferImagesTask extends AsyncTask<Void, Void, Void> {
        boolean move;
        File destination;
        /**
         * Bucket id of the destination, used to refill the album dialog after the run.
         */
        String albumId;
        ArrayList<MediaItem> items;
        /**
         * Created when the task is constructed, which happens on the UI thread.
         */
        ProgressDialog progressDialog = new ProgressDialog(InnerImageSelectActivity.this);

        public TransferImagesTask(ArrayList<MediaItem> items, File destination, boolean move, String album) {
            this.items = items;
            this.destination = destination;
            this.move = move;
            this.albumId = album;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(progressDialog);
        }

        @Override
        protected Void doInBackground(Void[] d) {
            // Each photo is handled on its own; an IOException skips only that photo and the loop
            // goes on.
            for (int h = 0; h < items.size(); h++) {
                File source = new File(items.get(h).path);
                // A move keeps the bare name unless another file of that name is already there; a
                // copy, or such a move, is prefixed with the current millis, e.g. 123 and a.jpg
                // give 123a.jpg.
                File target = move ? new File(destination, source.getName())
                        : new File(destination, System.currentTimeMillis() + source.getName());
                if (move && !target.equals(source)) {
                    target = unusedFile(destination + File.separator, source.getName());
                }
                try {
                    // The copy happens before the delete, so a failed copy leaves the source file
                    // and its row in place.
                    FileUtils.copyFile(source, target);
                    if (move) {
                        source.delete();
                        // The row is removed by the source path, so MediaStore stops listing the
                        // old file.
                        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{source.getPath()});
                    }
                    ContentValues cv = new ContentValues();
                    // A new row for the target: a copy carries only the path, while a move also
                    // sets the title, a MIME type and the current time as the date taken.
                    cv.put(MediaStore.Images.Media.DATA, target.getPath());
                    if (move) {
                        cv.put(MediaStore.Images.Media.TITLE, target.getName());
                        cv.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                        cv.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    }
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                    Log.e("InnerImageSelectActivit", (move ? "Move Image: " : "Copy Image: ") + h);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Refreshes the destination dialog and this grid; moved photos drop out of this grid.
            loadAlbumImages(albumId);
            loadMediaItems();
            // Dismissed only after both reloads have run on the main thread.
            progressDialog.dismiss();
        }
    }

    /**
     * Copies the selected photos into StoragePaths.imageDir, removes the originals and their
     * MediaStore rows, and appends the original paths to "oldPath" for the restore.
     */
    public class LockImagesTask extends AsyncTask<Void, Void, Void> {
        ArrayList<MediaItem> items;
        ProgressDialog progressDialog = new ProgressDialog(InnerImageSelectActivity.this);

        public LockImagesTask(ArrayList<MediaItem> items) {
            this.items = items;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(progressDialog);
        }

        @Override
        protected Void doInBackground(Void[] d) {
            // Read once, appended in memory and written once after the loop; if no photo succeeds,
            // the same list is written back.
            ArrayList<String> oldPath = preferenceHelper.getStringList("oldPath");
            // mkdirs does nothing when the folder already exists.
            new File(StoragePaths.imageDir).mkdirs();
            for (int i = 0; i < items.size(); i++) {
                File source = new File(items.get(i).path);
                // A photo of the same name already locked is kept; the copy's name is then
                // prefixed with the current millis.
                File destinationPath = unusedFile(StoragePaths.imageDir, source.getName());
                try {
                    FileUtils.copyFile(source, destinationPath);
                    // Recorded only after the copy succeeds and before the source is deleted; an
                    // IOException skips both steps.
                    oldPath.add(source.getAbsolutePath());
                    source.delete();
                    // Removes the MediaStore row so the photo no longer appears in galleries.
                    getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{source.getPath()});
                    Log.e("InnerImageSelectActivit", "Lock Image Count: " + i);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            preferenceHelper.putStringList("oldPath", oldPath);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // Locked photos are gone from disk and MediaStore, so the reload drops them; a photo
            // whose copy failed stays listed and selected.
            loadMediaItems();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnSelectAll:
                // Select-all acts as a toggle.
                setAllSelected(!allSelected);
                break;
            case R.id.btnLockImage:
                if (getSelectedItems().size() >= 1) {
                    new LockImagesTask(getSelectedItems()).execute();
                } else {
                    Toast.makeText(InnerImageSelectActivity.this, "Select Image.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.move_ic:
            case R.id.copy_ic:
                // A move and a copy share the album picker. The flag decides whether sources are
                // removed after copying.
                if (getSelectedItems().size() >= 1) {
                    // The move icon passes true and the copy icon false.
                    showAlbumPicker(view.getId() == R.id.move_ic);
                } else {
                    Toast.makeText(InnerImageSelectActivity.this, "Select Image.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the main grid is resized here, e.g. to four columns in landscape.
        mediaAdapter.setImageSize(getTileSize(newConfig.orientation));
        mediaGrid.setNumColumns(getColumns(newConfig.orientation));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and before the content view is inflated.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.inner_image_select_activity);
        setAnchorView(findViewById(R.id.layout_image_select));

        if (MainActivity.galleryManager != null) {
            MainActivity.galleryManager.attach(InnerImageSelectActivity.this);
        }
        Intent i = getIntent();
        albumName = i.getStringExtra("album");
        bucketId = i.getStringExtra("bucketid");
        // Created before any task can start; LockImagesTask reads the "oldPath" list through it.
        preferenceHelper = new AppPreferences(getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.my_toolbar);

        selectAllButton = (ImageView) toolbar.findViewById(R.id.btnSelectAll);
        TextView titleView = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        titleView.setText(albumName);
        titleView.setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.btnBack).setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        toolbar.findViewById(R.id.btnLockImage).setOnClickListener(this);
        // Runs after the title and toolbar buttons are set up.
        setupToolbar(toolbar);

        actionLayout = (LinearLayout) findViewById(R.id.linearLayout6);
        findViewById(R.id.move_ic).setOnClickListener(this);
        findViewById(R.id.copy_ic).setOnClickListener(this);
        findViewById(R.id.text_view_error).setVisibility(View.INVISIBLE);
        loader = (ProgressBar) findViewById(R.id.loader);
        mediaGrid = (GridView) findViewById(R.id.grid_view_image_select);
        // Runs after the lookups above because, through updateSelection, it touches loader,
        // mediaGrid, selectAllButton and actionLayout.
        loadMediaItems();
        applyTypeface((ViewGroup) findViewById(android.R.id.content));
    }
}
