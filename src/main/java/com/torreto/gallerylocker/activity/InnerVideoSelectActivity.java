/*
 * Shows the videos of one MediaStore bucket in a grid and runs lock, delete, rename, share, move
 * and copy on the videos the user selects. The bucket id and title come from the "bucketid" and
 * "album" intent extras. loadMediaItems queries MediaStore, refills the static mediaItems list
 * while keeping earlier selections by id, and hands it to showSortedItems, which binds the grid.
 * Selection lives in each item's selected flag and in the selectedCount, allSelected and
 * selectionMode fields, and getSelectedItems always rescans mediaItems. Move and copy run through
 * showAlbumPicker, then showAlbumVideoDialog, then the paste button, then TransferVideosTask.
 * Every background task ends by calling loadMediaItems on the UI thread.
 */
package com.torreto.gallerylocker.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torreto.gallerylocker.R;
import com.torreto.gallerylocker.adapter.InnerAlbumGridAdapter;
import com.torreto.gallerylocker.adapter.VideoAlbumGridAdapter;
import com.torreto.gallerylocker.adapter.VideoGridAdapter;
import com.torreto.gallerylocker.callback.ResultCallback;
import com.torreto.gallerylocker.callback.VideoListListener;
import com.torreto.gallerylocker.helper.AppPreferences;
import com.torreto.gallerylocker.helper.GalleryPrefs;
import com.torreto.gallerylocker.helper.StoragePaths;
import com.torreto.gallerylocker.model.AlbumItem;
import com.torreto.gallerylocker.model.MediaItem;
import com.torreto.gallerylocker.view.ItemSortingDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

import static com.torreto.gallerylocker.helper.FileUtils.unusedFile;

/**
 * Owns all of the screen's selection state. The three lists below are static, so they belong to
 * the class rather than to one activity instance.
 */
public class InnerVideoSelectActivity extends StoragePermissionActivity implements View.OnClickListener {
    /**
     * The videos of the current bucket. getSelectedItems, selectAll and clearSelection all scan
     * this list. After it is first created, loadMediaItems refills the same instance in place
     * instead of replacing it.
     */
    public static ArrayList<MediaItem> mediaItems;
    /**
     * The list most recently handed over by an adapter callback or by the sort listener.
     * openVideoEditor reads the tapped position out of it.
     */
    public static ArrayList<MediaItem> currentItems;
    /**
     * The videos of the destination bucket shown in the album video dialog. It is replaced on
     * every load of that dialog.
     */
    public static ArrayList<MediaItem> albumItems;
    /**
     * Columns are read back by index in loadMediaItems: 0 is the id, 1 the display name and 2 the
     * file path. Reordering this array changes what those reads return.
     */
    private final String[] projection = new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA};
    /**
     * Tells the select-all button whether a press should clear everything or select everything.
     */
    private boolean allSelected = false;
    /**
     * Goes up and down by one in toggleSelection and is set directly by selectAll and
     * clearSelection. It is never recounted from the items themselves.
     */
    private int selectedCount = 0;
    /**
     * While true, a plain tap toggles an item instead of opening the editor.
     */
    private boolean selectionMode = false;
    private InnerAlbumGridAdapter mediaAdapter;
    private Toolbar toolbar;
    private ImageView backButton;
    private ImageView selectAllButton;
    private ImageView lockButton;
    private ImageView sortButton;
    private TextView titleView;
    private SearchView searchView = null;
    private SearchView.OnQueryTextListener searchQueryListener;
    private AppPreferences preferenceHelper;
    private TextView errorView;
    private ProgressBar loader;
    private GridView mediaGrid;
    private LinearLayout actionLayout;
    private ImageView editIcon;
    private ImageView deleteIcon;
    private ImageView renameIcon;
    private ImageView shareIcon;
    private ImageView moveIcon;
    private ImageView copyIcon;
    private GridView albumGrid;
    private VideoAlbumGridAdapter albumAdapter;
    /**
     * Held in a field so the back button of the album video dialog can close this picker together
     * with itself.
     */
    private Dialog albumDialog;
    /**
     * Assigned by setSortListener. It is handed to ItemSortingDialog so sorted results come back
     * through MediaLoadListener.
     */
    private VideoListListener dataListener;
    private GridView albumVideoGrid;
    private VideoGridAdapter videoAdapter;
    private String albumName;
    private String bucketId;

    /**
     * Opens a full-screen dialog listing the videos already in the chosen destination bucket. Its
     * paste button starts the transfer of the current selection into file, as a move when move is
     * true and as a copy otherwise. bucketId selects which rows are listed and is passed on so the
     * list can be refreshed after the transfer.
     */
    private void showAlbumVideoDialog(final File file, final boolean move, final String bucketId, final String bucketName) {
        final Dialog dialog = new Dialog(InnerVideoSelectActivity.this, R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_album_image);
        ImageView backButton = (ImageView) dialog.findViewById(R.id.btnBack);
        TextView toolbarTitle = (TextView) dialog.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(bucketName);
        toolbarTitle.setVisibility(View.VISIBLE);
        albumVideoGrid = (GridView) dialog.findViewById(R.id.albumGridView);
        // This local array shadows the field and adds DATE_ADDED, so here index 3 exists as well
        // as 0 to 2.
        final String[] projection = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DATE_ADDED};
        // Rows come back sorted by DATE_ADDED ascending, and the loop below walks them from last
        // to first, so the list ends up newest first. For example, rows added at times 1, 2 and 3
        // give the order 3, 2, 1.
        Cursor cursor = this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Video.Media.BUCKET_ID + " =?",
                new String[]{bucketId},
                MediaStore.Video.Media.DATE_ADDED);

        // The cursor count is only a starting capacity. Rows whose file is missing on disk are
        // skipped, so the list can be shorter.
        ArrayList<MediaItem> listOfAllImages = new ArrayList<MediaItem>(cursor.getCount());
        // With no rows, moveToLast returns false and the dialog opens with an empty grid.
        if (cursor.moveToLast()) {
            while (true) {
                if (Thread.interrupted()) {
                    return;
                }
                long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                String name = cursor.getString(cursor.getColumnIndex(projection[1]));
                String pathOfImage = cursor.getString(cursor.getColumnIndex(projection[2]));
                String dateAdded = cursor.getString(cursor.getColumnIndex(projection[3]));
                Date lastModDate = new Date(new File(pathOfImage).lastModified());
                try {
                    if (new File(pathOfImage).exists()) {
                        // Only the path is filled in for these items. That is all the item click
                        // below and the VideoGridAdapter are given to work with.
                        MediaItem mediaItem = new MediaItem();
                        mediaItem.path = pathOfImage;
                        listOfAllImages.add(mediaItem);
                    }
                } catch (Exception e) {
                    Log.e("Exception : ", e.toString());

                }
                if (!cursor.moveToPrevious()) {
                    break;
                }
            }

        }
        cursor.close();
        // albumItems is the very list the adapter shows, so the click handler's copy matches the
        // grid positions.
        albumItems = listOfAllImages;
        videoAdapter = new VideoGridAdapter(this, listOfAllImages);
        albumVideoGrid.setAdapter(videoAdapter);
        // Called after the adapter is set so that adjustAlbumVideoGridColumns finds a non-null
        // videoAdapter and can give it an item size.
        adjustAlbumVideoGridColumns(getResources().getConfiguration().orientation);
        videoAdapter.notifyDataSetChanged();

        albumVideoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The editor gets a copy of albumItems, the list the grid shows, and position
                // indexes into that copy.
                currentItems = new ArrayList<MediaItem>();
                currentItems.addAll(albumItems);
                Intent i = new Intent(InnerVideoSelectActivity.this, VideoEditor.class);

                i.putExtra("imagePath", currentItems.get(position).path);
                i.putExtra("totalimage", currentItems.size());
                i.putExtra("currenrtPosition", position);

                i.putExtra("arrayType", "open");
                i.putExtra("activityname", "InnerVideoSelectActivity");
                startActivity(i);
            }
        });
        // Back clears the selection and closes both this dialog and the album picker. It uses the
        // albumDialog field, so this dialog has to be opened from showAlbumPicker, which sets that
        // field.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelection();
                albumDialog.dismiss();
                dialog.dismiss();

            }
        });

        // The paste button hides itself after one press whether or not a transfer started, because
        // transferSelected only shows a toast when nothing is selected.
        final Button btnPaste = (Button) dialog.findViewById(R.id.btnPaste);
        btnPaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transferSelected(file, move, bucketId);
                btnPaste.setVisibility(View.GONE);
            }
        });

        applyTypeface((ViewGroup) dialog.findViewById(android.R.id.content));
        dialog.show();
    }


    /**
     * Portrait gives 2 columns and any other orientation gives 4. The cell size is the screen
     * width divided by that count: a 1080 px wide portrait screen gives 540 px cells, and a 1920
     * px landscape width gives 480 px. mediaGrid must already be bound, while a null adapter only
     * skips the sizing step.
     */
    private void adjustMediaGridColumns(int orientation) {

        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        if (mediaAdapter != null) {

            int size = (orientation == Configuration.ORIENTATION_PORTRAIT) ?
                    metrics.widthPixels / 2 : metrics.widthPixels / 4;
            mediaAdapter.setImageSize(size);
        }
        mediaGrid.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 4);
    }

    /**
     * Uses the same 2 or 4 column rule as adjustMediaGridColumns, applied to the album picker
     * grid. albumGrid is only bound once showAlbumPicker has run.
     */
    private void adjustAlbumGridColumns(int orientation) {

        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        if (albumAdapter != null) {

            int size = (orientation == Configuration.ORIENTATION_PORTRAIT) ?
                    metrics.widthPixels / 2 : metrics.widthPixels / 4;
            albumAdapter.setItemSize(size);
        }
        albumGrid.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 4);
    }

    /**
     * Re-queries the destination bucket after a transfer so the open album video dialog shows the
     * files that just arrived. It walks the rows newest first in the same way as
     * showAlbumVideoDialog. It needs albumVideoGrid, which that dialog binds.
     */
    private void loadAlbumVideos(String bucket) {

        final String[] projection = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DATE_ADDED};
        Cursor cursor = this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Video.Media.BUCKET_ID + " =?",
                new String[]{bucket},
                MediaStore.Video.Media.DATE_ADDED);

        ArrayList<MediaItem> listOfAllImages = new ArrayList<MediaItem>(cursor.getCount());
        if (cursor.moveToLast()) {
            while (true) {
                if (Thread.interrupted()) {
                    return;
                }
                long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                String name = cursor.getString(cursor.getColumnIndex(projection[1]));
                String pathOfImage = cursor.getString(cursor.getColumnIndex(projection[2]));
                String dateAdded = cursor.getString(cursor.getColumnIndex(projection[3]));
                Date lastModDate = new Date(new File(pathOfImage).lastModified());
                try {
                    if (new File(pathOfImage).exists()) {
                        MediaItem mediaItem = new MediaItem();
                        mediaItem.path = pathOfImage;
                        listOfAllImages.add(mediaItem);
                    }
                } catch (Exception e) {
                    Log.e("Exception : ", e.toString());

                }
                if (!cursor.moveToPrevious()) {
                    break;
                }
            }

        }
        cursor.close();
        // A fresh list is built here rather than reusing listOfAllImages, so albumItems and the
        // new adapter share one list.
        albumItems = new ArrayList<MediaItem>();
        albumItems.addAll(listOfAllImages);
        videoAdapter = new VideoGridAdapter(this, albumItems);
        albumVideoGrid.setAdapter(videoAdapter);
        adjustAlbumVideoGridColumns(getResources().getConfiguration().orientation);
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * Uses the same 2 or 4 column sizing as the other grids, applied to the grid inside the album
     * video dialog.
     */
    private void adjustAlbumVideoGridColumns(int orientation) {

        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        if (videoAdapter != null) {

            int size = (orientation == Configuration.ORIENTATION_PORTRAIT) ?
                    metrics.widthPixels / 2 : metrics.widthPixels / 4;
            videoAdapter.setItemSize(size);
        }
        albumVideoGrid.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 4);
    }

    /**
     * All six icons share the activity's onClick switch. actionLayout is the bar that the
     * selection methods show or hide.
     */
    private void bindActionIcons() {
        actionLayout = (LinearLayout) findViewById(R.id.linearLayout6);
        editIcon = (ImageView) findViewById(R.id.edit_ic);
        deleteIcon = (ImageView) findViewById(R.id.delete_ic);
        renameIcon = (ImageView) findViewById(R.id.rename_ic);
        shareIcon = (ImageView) findViewById(R.id.share_ic);
        moveIcon = (ImageView) findViewById(R.id.move_ic);
        copyIcon = (ImageView) findViewById(R.id.copy_ic);

        editIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        renameIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        moveIcon.setOnClickListener(this);
        copyIcon.setOnClickListener(this);

    }

    private void setSortListener() {
        dataListener = new MediaLoadListener();

    }

    /**
     * Receives the sorted list and rebuilds the main grid adapter over it, with the same tap and
     * long-press routing as showSortedItems.
     */
    private class MediaLoadListener implements VideoListListener {

        @Override
        public void onVideosLoaded(ArrayList<MediaItem> media) {
            // The sorted list becomes currentItems, and the main adapter is rebuilt over that
            // list, not over mediaItems.
            currentItems = media;
            mediaAdapter = new InnerAlbumGridAdapter(InnerVideoSelectActivity.this, getApplicationContext(), currentItems);
            mediaGrid.setAdapter(mediaAdapter);
            loader.setVisibility(View.GONE);
            mediaGrid.setVisibility(View.VISIBLE);
            // Column count and cell size are applied again because the adapter was just replaced.
            adjustMediaGridColumns(getResources().getConfiguration().orientation);

            mediaAdapter.notifyDataSetChanged();
            mediaAdapter.setListener(new ResultCallback() {
                @Override
                public void onItemLongClick(Object items, Object position) {
                    toggleItem((ArrayList<MediaItem>) items, (Integer) position);
                }

                @Override
                public void onMoreClick(Object items, Object position, Object view) {

                    onItemExtra((ArrayList<MediaItem>) items, (Integer) position, (View) view);

                }

                public void onItemExtra(ArrayList<MediaItem> media, Integer position, View v) {

                }

                // onItemClick is the adapter's plain tap path here. It opens the editor, or toggles
                // the item when selection mode is on.
                @Override
                public void onItemClick(Object items, Object position) {
                    openVideoEditor((ArrayList<MediaItem>) items, (Integer) position);
                }
            });

        }
    }

    /**
     * When selectionMode is on, a tap only toggles the item. Otherwise the editor opens with the
     * item's path, the list size and the position under the extras "imagePath", "totalimage" and
     * "currenrtPosition". For example, tapping position 2 in a list of 5 sends the third item's
     * path, 5 and 2.
     */
    public void openVideoEditor(ArrayList<MediaItem> items, Integer position) {

        currentItems = items;
        if (selectionMode) {
            toggleSelection(currentItems, position);
        } else {
            Intent i = new Intent(InnerVideoSelectActivity.this, VideoEditor.class);

            i.putExtra("imagePath", currentItems.get(position).path);
            i.putExtra("totalimage", currentItems.size());
            i.putExtra("currenrtPosition", position);
            i.putExtra("arrayType", "open");
            i.putExtra("activityname", "InnerVideoSelectActivity");
            startActivity(i);
        }
    }

    /**
     * A long press always toggles the item. Because toggleSelection turns selectionMode on, later
     * plain taps also toggle.
     */
    public void toggleItem(ArrayList<MediaItem> items, Integer position) {
        currentItems = items;
        toggleSelection(currentItems, position);
    }

    /**
     * Clears the flag on every item in mediaItems and resets all three selection fields. Since
     * nothing is selected afterwards, the check below always hides the action bar. mediaAdapter
     * must already exist.
     */
    private void clearSelection() {
        for (int k = 0; k < mediaItems.size(); k++) {
            mediaItems.get(k).selected = false;
        }
        if (getSelectedItems().size() >= 1) {
            actionLayout.setVisibility(View.VISIBLE);
        } else {
            actionLayout.setVisibility(View.GONE);
        }
        selectedCount = 0;
        allSelected = false;
        selectionMode = false;
        mediaAdapter.notifyDataSetChanged();
    }

    /**
     * Marks every item in mediaItems and sets the count to the list size. With an empty list the
     * action bar stays hidden, yet allSelected and selectionMode are still set to true.
     */
    private void selectAll() {
        for (int k = 0; k < mediaItems.size(); k++) {
            mediaItems.get(k).selected = true;
        }
        if (getSelectedItems().size() >= 1)
            actionLayout.setVisibility(View.VISIBLE);
        else
            actionLayout.setVisibility(View.GONE);
        selectedCount = mediaItems.size();
        allSelected = true;
        selectionMode = true;
        mediaAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a new list on each call, in mediaItems order. Callers that call it twice get two
     * separate lists holding the same items.
     */
    private ArrayList<MediaItem> getSelectedItems() {
        ArrayList<MediaItem> selectedItems = new ArrayList<MediaItem>();
        for (int k = 0; k < mediaItems.size(); k++) {
            if (mediaItems.get(k).selected) {
                selectedItems.add(mediaItems.get(k));
            }
        }
        return selectedItems;
    }

    /**
     * Keeps the selection across a reload by id. Before the query, it collects the ids of items
     * that are selected and whose file still exists. For example, if item 7 is selected and on
     * disk and item 9 is selected but its file was deleted, the set is {7}, so after the reload
     * only item 7 is marked. selectedCount is left as it was.
     */
    private void loadMediaItems() {
        // ids of items that are still selected, so the selection survives the reload
        HashSet<Long> selectedIds = new HashSet<Long>();
        try {
            if (mediaItems != null) {
                for (int k = 0, l = mediaItems.size(); k < l; k++) {
                    MediaItem item = mediaItems.get(k);
                    File file = new File(item.path);
                    boolean exists = file.exists();
                    boolean selected = item.selected;
                    if (exists && selected) {
                        selectedIds.add(item.id);
                    }
                }

            }
        } catch (Exception e) {
        }

        // Uses the three-column field projection, filtered to the bucket id from the intent and
        // sorted by DATE_ADDED ascending.
        final Cursor cursor = this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Video.Media.BUCKET_ID + " =?",
                new String[]{bucketId},
                MediaStore.Video.Media.DATE_ADDED);

        final ArrayList<MediaItem> items = new ArrayList<MediaItem>(cursor.getCount());
        // Walks from the last row back to the first, so items are added newest first before any
        // sorting.
        if (cursor.moveToLast()) {
            while (true) {
                if (Thread.interrupted()) {
                    return;
                }
                long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                String name = cursor.getString(cursor.getColumnIndex(projection[1]));
                String path = cursor.getString(cursor.getColumnIndex(projection[2]));
                // The id read from the new row is matched against the ids saved above, which is
                // how an old selection reaches the new item.
                boolean isSelected = selectedIds.contains(id);

                File file = null;
                try {
                    file = new File(path);
                } catch (Exception e) {
                    Log.d("Exception : ", e.toString());
                }
                if (file.exists()) {
                    // The fourth and fifth arguments are the literal text "null", not a null
                    // reference. In LockVideosTask the same positions hold the locked copy's path
                    // and folder.
                    MediaItem item = new MediaItem(
                            id,
                            name,
                            path,
                            "null",
                            "null",
                            isSelected);

                    items.add(item);
                }
                if (!cursor.moveToPrevious()) {
                    break;
                }
            }

        }
        cursor.close();

        if (mediaItems == null) {
            // Created once and then cleared and refilled, so any adapter still holding mediaItems
            // sees the new contents.
            mediaItems = new ArrayList<MediaItem>();
        }
        mediaItems.clear();
        mediaItems.addAll(items);
        // This applies the saved sort to mediaItems and rebuilds the main grid adapter.
        showSortedItems();

    }

    /**
     * Pressing delete takes the selection as it is at that moment and gives it to
     * DeleteVideosTask. Cancel closes the dialog and leaves the selection as it was.
     */
    private void showDeleteDialog() {

        final Dialog dialog = new Dialog(InnerVideoSelectActivity.this, R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_video_dialog);
        dialog.setTitle("Delete Video");

        dialog.setCancelable(true);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(typeface);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.exithint1);
        txtMessage.setTypeface(typeface);

        Button btnDelete = (Button) dialog.findViewById(R.id.btndeleteimage);
        btnDelete.setTypeface(typeface);
        // The dialog is dismissed right after the task starts. The task's own progress dialog
        // covers the work.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DeleteVideosTask(getSelectedItems()).execute();
                dialog.dismiss();
            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.btncanceldelete);
        btnCancel.setTypeface(typeface);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * touchFile is the destination folder and album is the destination bucket id, which is kept so
     * the task can refresh the album video dialog when it finishes. With nothing selected, only a
     * toast is shown.
     */
    public void transferSelected(File touchFile, boolean move, String album) {

        if (getSelectedItems().size() > 0) {
            // getSelectedItems is called again here, so the task gets a new list, separate from
            // the one used for the size check.
            new TransferVideosTask(getSelectedItems(), touchFile, move, album).execute();

        } else {
            Toast.makeText(InnerVideoSelectActivity.this, "Select Image.", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * The text field starts with the full file name, extension included. The typed name is used as
     * is after trimming, with no extension added back. For example, "clip.mp4" in /sdcard/Movies
     * renamed to "trip.mp4 " becomes /sdcard/Movies/trip.mp4.
     */
    public void showRenameDialog(String oldFileName) {

        final Dialog dialog = new Dialog(InnerVideoSelectActivity.this, R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rename_dialog);

        dialog.setCancelable(true);
        final File oldFile = new File(oldFileName);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(typeface);

        final EditText editText = (EditText) dialog.findViewById(R.id.edit1);
        editText.setText(oldFile.getName());
        editText.setTypeface(typeface);

        Button btnDone = (Button) dialog.findViewById(R.id.btnDoneRename);
        btnDone.setTypeface(typeface);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field makes the done button do nothing, and the dialog stays open.
                if (editText.getText().toString().length() > 0) {
                    String folderPath = oldFile.getParent();
                    String extension = oldFile.getAbsolutePath().substring(oldFile.getAbsolutePath().lastIndexOf("."));
                    if (extension != null) {

                        String currFilePath = folderPath + "/" + editText.getText().toString().trim();
                        File file = new File(currFilePath);
                        //renamefile; a name already taken or a failed rename leaves the dialog open
                        if (file.exists() || !oldFile.renameTo(file)) {
                            return;
                        }
                        //deletefile
                        oldFile.delete();

                        // The row for the old path is removed and a new row is inserted for the
                        // new path. DATE_ADDED is stored in seconds (millis divided by 1000) and
                        // DATE_TAKEN in milliseconds.
                        InnerVideoSelectActivity.this.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{oldFile.getPath()});
                        ContentValues cv = new ContentValues();
                        cv.put(MediaStore.Video.Media.DATA, file.getPath());

                        cv.put(MediaStore.Files.FileColumns.MIME_TYPE, "video/*");
                        cv.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                        cv.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                        InnerVideoSelectActivity.this.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);

                        // The selection is cleared before the reload, so the renamed video comes
                        // back unselected.
                        clearSelection();
                        loadMediaItems();
                    }


                    dialog.dismiss();
                }
            }
        });
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancelRename);
        btnCancel.setTypeface(typeface);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Copies or moves the given items into destination on a background thread. It then refreshes
     * both the album video dialog and the main grid on the UI thread.
     */
    public class TransferVideosTask extends AsyncTask<Void, Void, Void> {
        boolean move;
        File destination;
        String albumId;
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        /**
         * Created with the task and shown in onPreExecute. Because setCancelable(false) is set,
         * the user cannot leave until onPostExecute dismisses it.
         */
        ProgressDialog progressDialog = new ProgressDialog(InnerVideoSelectActivity.this);

        public TransferVideosTask(ArrayList<MediaItem> items, File destination, boolean move, String album) {
            this.items = items;
            this.destination = destination;
            this.move = move;
            this.albumId = album;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected Void doInBackground(Void[] d) {

            // Each source file is deleted only after its own copy succeeds, because an IOException
            // skips the rest of the try block. The rows of all items are removed in the iteration
            // of the last item, after its copy. With 3 items that happens when h is 2. If that
            // last copy fails, no rows are removed.
            if (move) {
                // copy each file into the target folder, drop the old MediaStore rows after the last copy
                for (int h = 0; h < items.size(); h++) {

                    File newFile = new File(items.get(h).path);
                    // A move keeps the bare file name unless another file of that name is already
                    // in the target folder; then the name is prefixed with the current millis.
                    File destinationPath = new File(destination + "/" + newFile.getName());
                    if (!destinationPath.equals(newFile)) {
                        destinationPath = unusedFile(destination + "/", newFile.getName());
                    }
                    try {
                        FileUtils.copyFile(newFile, destinationPath);

                        if (items.size() - 1 == h) {
                            for (int j = 0; j < items.size(); j++) {

                                InnerVideoSelectActivity.this.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{items.get(j).path});
                                Log.e("InnerVideoSelectActivit", "Remove MediaStore: Video " + j);
                            }
                        }
                        newFile.delete();
                        Log.e("InnerVideoSelectActivit", "Move Video : " + h);
                        // Each moved file gets a new row with its title, path, type, time taken
                        // and bucket, so it shows up under the destination folder.
                        ContentValues cv = new ContentValues();
                        cv.put(MediaStore.Video.Media.TITLE, destinationPath.getName());
                        cv.put(MediaStore.Video.Media.DESCRIPTION, "Jane Doe");
                        cv.put(MediaStore.Video.Media.DATA, destinationPath.getPath());

                        cv.put(MediaStore.Files.FileColumns.MIME_TYPE, "video/mp4");
                        cv.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                        // The bucket is the folder. Lowercasing with Locale.US keeps the hash
                        // independent of the device locale, so the same folder always maps to the
                        // same int.
                        cv.put(MediaStore.Video.Media.BUCKET_ID,
                                destinationPath.getParent().toLowerCase(Locale.US).hashCode());
                        // The bucket name is the last segment of the folder path. For example,
                        // /sdcard/Movies/a.mp4 gives "Movies".
                        cv.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, destinationPath.getParentFile().getName());
                        cv.put(MediaStore.Video.Media.DATA, destinationPath.getPath());
                        InnerVideoSelectActivity.this.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            } else {

                // A copy always prefixes the current millis to the name, whether or not there is a
                // clash. For example, clip.mp4 copied at millis 12345 becomes 12345clip.mp4.
                // Sources and their rows are left in place, and each new row gets only its DATA
                // path.
                for (int i = 0; i < items.size(); i++) {
                    File newFileTo = new File(items.get(i).path);
                    long time = System.currentTimeMillis();
                    File destinationPathTo = new File(destination + "/" + time + newFileTo.getName());
                    try {
                        FileUtils.copyFile(newFileTo, destinationPathTo);
                        ContentValues cv = new ContentValues();
                        cv.put(MediaStore.Video.Media.DATA, destinationPathTo.getPath());
                        InnerVideoSelectActivity.this.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);
                        Log.e("InnerVideoSelectActivit", "Copy Video: copy Sucsess " + i);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadAlbumVideos(albumId);
            loadMediaItems();
            progressDialog.dismiss();
        }
    }

    /**
     * Copies each selected video into StoragePaths.videoDir and adds its original path to the
     * "oldPath" preference list. After the last item, it deletes the originals that were copied
     * along with their rows.
     */
    public class LockVideosTask extends AsyncTask<Void, Void, Void> {
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        ProgressDialog progressDialog = new ProgressDialog(InnerVideoSelectActivity.this);

        public LockVideosTask(ArrayList<MediaItem> items) {
            this.items = items;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void[] d) {
            final ArrayList<MediaItem> finalMedia = new ArrayList<MediaItem>();
            ArrayList<MediaItem> copiedItems = new ArrayList<MediaItem>();

            // The preference list is read once here and written back only inside the last
            // iteration. If the last copy throws, the list is not saved and no originals are
            // deleted, even though earlier copies already sit in videoDir.
            ArrayList<String> oldPath = preferenceHelper.getStringList("oldPath");
            new File(StoragePaths.videoDir).mkdirs();
            for (int i = 0; i < items.size(); i++) {

                File newFile = new File(items.get(i).path);
                // StoragePaths.videoDir is joined to the file name with no separator added, so it
                // must already end with one. Otherwise the copy lands beside the folder under a
                // merged name.
                // A video of the same name already locked is kept; the copy's name is then
                // prefixed with the current millis.
                File destinationPath = unusedFile(StoragePaths.videoDir, newFile.getName());
                Log.e("new path", "" + destinationPath.getAbsolutePath());

                // Holds the folder of the locked copy, taken from its destination path.
                String originalVideoPath = destinationPath.getParent();
                try {
                    FileUtils.copyFile(newFile, destinationPath);

                    long id = items.get(i).id;
                    String name = items.get(i).name;
                    String orginalPath = items.get(i).path;
                    oldPath.add(orginalPath);
                    String encryptedPath = destinationPath.getPath();

                    // Stores the original path, the locked path and the locked folder. Only items
                    // whose copy succeeded reach copiedItems, so a failed copy leaves its original
                    // untouched.
                    MediaItem item = new MediaItem(
                            id,
                            name,
                            orginalPath,
                            encryptedPath,
                            originalVideoPath,
                            false);

                    copiedItems.add(item);
                    Log.e("InnerVideoSelectActivit", "Lock Image Count: " + i);
                    // after the last copy remove the originals that were copied and remember their paths
                    if (items.size() - 1 == i) {
                        for (int j = 0; j < copiedItems.size(); j++) {
                            File newFileTo = new File(copiedItems.get(j).path);
                            newFileTo.delete();
                            InnerVideoSelectActivity.this.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{newFileTo.getPath()});

                            Log.e("InnerVideoSelectActivit", "Remove TO MediaStore Count: " + j);

                        }
                        preferenceHelper.putStringList("oldPath", oldPath);
                        Log.e("InnerVideoSelectActivit", "OldPath Size: " + oldPath.size());

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Only the flags and the count are reset here; the items' selected fields are not
            // cleared. The deleted originals fail the exists check in loadMediaItems, so their
            // selection is not carried into the reload.
            selectionMode = false;
            allSelected = false;
            selectedCount = 0;
            progressDialog.dismiss();
            loadMediaItems();
        }
    }

    /**
     * Deletes each selected file, then removes the rows of all items during the last iteration.
     * Each item runs in its own try, so an exception on one does not stop the rest.
     */
    public class DeleteVideosTask extends AsyncTask<Void, Void, Void> {
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        ProgressDialog progressDialog = new ProgressDialog(InnerVideoSelectActivity.this);

        public DeleteVideosTask(ArrayList<MediaItem> items) {
            this.items = items;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void[] d) {

            for (int h = 0; h < items.size(); h++) {
                try {
                    File newFile = new File(items.get(h).path);
                    newFile.delete();
                    Log.e("InnerVideoSelectActivit", "Delete File Count: " + h);
                    if (items.size() - 1 == h) {
                        for (int j = 0; j < items.size(); j++) {
                            File newFileTo = new File(items.get(j).path);
                            InnerVideoSelectActivity.this.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{newFileTo.getPath()});
                            Log.e("InnerVideoSelectActivit", "Delete Media Store Count: " + j);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // clearSelection runs before the reload, so no selection is carried into the refreshed
            // grid.
            super.onPostExecute(aVoid);
            clearSelection();
            progressDialog.dismiss();
            loadMediaItems();
        }
    }

    /**
     * position must be a valid index into items.
     */
    public void toggleSelection(ArrayList<MediaItem> items, int position) {
        // Any toggle, selecting or unselecting, switches selection mode on. The check below
        // switches it off again when the count reaches zero.
        selectionMode = true;

        items.get(position).selected = !items.get(position).selected;
        // With a count of 2, selecting another item makes it 3 and unselecting one makes it 1.
        this.selectedCount = items.get(position).selected ? this.selectedCount + 1 : this.selectedCount - 1;

        // When the count reaches zero, selection mode ends, allSelected is reset and the
        // select-all icon goes back to its unselected picture.
        if (selectedCount <= 0) {
            selectionMode = false;
            allSelected = false;
            selectAllButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
        }


        // The action bar follows a fresh scan of mediaItems, not selectedCount.
        if (getSelectedItems().size() >= 1)
            actionLayout.setVisibility(View.VISIBLE);
        else
            actionLayout.setVisibility(View.GONE);

        mediaAdapter.notifyDataSetChanged();
    }

    /**
     * Resolves the path to an absolute one first. For example, /sdcard/Movies/a.mp4 gives
     * /sdcard/Movies.
     */
    public String getParentFolder(String path) {
        return new File(path).getAbsoluteFile().getParent();
    }


    /**
     * Lists every video bucket on external storage as one tile. The first row seen for a bucket
     * supplies its name, sample path, folder and id. Each new bucket also runs getBucketPaths,
     * which makes one more query per bucket. Tapping a tile opens showAlbumVideoDialog with that
     * bucket's folder as the destination and carries the move flag through.
     */
    public void showAlbumPicker(final boolean move) {
        albumDialog = new Dialog(InnerVideoSelectActivity.this, R.style.MyDialog);
        albumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        albumDialog.setCancelable(false);
        albumDialog.setContentView(R.layout.album_dialog);

        if (MainActivity.galleryManager != null) {
            MainActivity.galleryManager.attach(InnerVideoSelectActivity.this);
        }
        ImageView backButton = (ImageView) albumDialog.findViewById(R.id.btnBack);
        TextView toolbarTitle = (TextView) albumDialog.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText("Select Video Album");
        toolbarTitle.setVisibility(View.VISIBLE);
        albumGrid = (GridView) albumDialog.findViewById(R.id.albumGridView);
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA};
        // No selection, arguments or sort order are given, so all video rows come back in the
        // provider's default order.
        Cursor cursor = InnerVideoSelectActivity.this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumDialog.dismiss();
            }
        });

        final ArrayList<AlbumItem> albums = new ArrayList<AlbumItem>();
        ArrayList<String> buckets = new ArrayList<String>();
        Log.e("array size", buckets.size() + "===" + cursor.getCount());
        if (cursor != null) {
            // one entry per bucket
            while (cursor.moveToNext()) {

                AlbumItem album = new AlbumItem();
                album.bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                // Duplicates are filtered with a list lookup. Rows in buckets A, A, B give two
                // tiles, A and B.
                if (!buckets.contains(album.bucketId)) {
                    album.bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                    album.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    album.folderPath = getParentFolder(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                    album.id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    album.videoPaths = getBucketPaths("" + album.bucketId);
                    albums.add(album);
                    buckets.add(album.bucketId);
                }
            }
            cursor.close();
        }

        albumAdapter = new VideoAlbumGridAdapter(InnerVideoSelectActivity.this, albums);
        albumGrid.setAdapter(albumAdapter);
        adjustAlbumGridColumns(getResources().getConfiguration().orientation);
        albumAdapter.notifyDataSetChanged();
        albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The destination folder is the parent folder of the first video seen in that
                // bucket.
                final File imageDir = new File(albums.get(position).folderPath);
                Log.e("InnerVideoSelectActivit", "onItemClick: " + imageDir);
                String album = albums.get(position).bucketId;
                String albumName = albums.get(position).bucketName;
                showAlbumVideoDialog(imageDir, move, album, albumName);
            }
        });
        albumDialog.show();

    }

    /**
     * Returns the file paths of all videos whose BUCKET_ID equals bucketID, with no sort order
     * given. An empty bucket returns an empty list.
     */
    public ArrayList<String> getBucketPaths(String bucketID) {
        ArrayList<String> list = new ArrayList<>();
        Cursor cursor = getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME},
                MediaStore.Video.Media.BUCKET_ID + " = ?",
                new String[]{bucketID}, null);

        if (cursor.moveToFirst()) {
            int column_index_data = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int column_index_folder_name = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

            do {
                String data = cursor.getString(column_index_data);
                list.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Reads the saved sort name and type from GalleryPrefs and gives them to
     * ItemSortingDialog.applySort along with mediaItems and dataListener. It then rebuilds the
     * main adapter over mediaItems and hides the loader.
     */
    public void showSortedItems() {
        new ItemSortingDialog(InnerVideoSelectActivity.this, mediaItems, dataListener).applySort(
                GalleryPrefs.getPref(getApplicationContext(), ItemSortingDialog.NAME_KEY),
                GalleryPrefs.getPref(getApplicationContext(), ItemSortingDialog.TYPE_KEY));

        mediaAdapter = new InnerAlbumGridAdapter(InnerVideoSelectActivity.this, getApplicationContext(), mediaItems);
        mediaGrid.setAdapter(mediaAdapter);
        loader.setVisibility(View.GONE);
        mediaGrid.setVisibility(View.VISIBLE);
        adjustMediaGridColumns(getResources().getConfiguration().orientation);

        // Same routing as MediaLoadListener: a long press toggles, and a tap opens the editor or
        // toggles.
        mediaAdapter.setListener(new ResultCallback() {
            @Override
            public void onItemLongClick(Object items, Object position) {
                toggleItem((ArrayList<MediaItem>) items, (Integer) position);
            }

            @Override
            public void onMoreClick(Object items, Object position, Object view) {

                onItemExtra((ArrayList<MediaItem>) items, (Integer) position, (View) view);
            }

            public void onItemExtra(ArrayList<MediaItem> media, Integer position, View v) {

            }

            @Override
            public void onItemClick(Object items, Object position) {
                openVideoEditor((ArrayList<MediaItem>) items, (Integer) position);
            }
        });


    }

    /**
     * Starts LockVideosTask for the current selection.
     */
    public void lockSelected() {
        // With nothing selected, only a toast is shown.
        if (getSelectedItems().size() > 0) {
            new LockVideosTask(getSelectedItems()).execute();

        } else {
            Toast.makeText(InnerVideoSelectActivity.this, "Select Video.", Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onClick(View view) {
        // The toolbar buttons and the six action icons all land here. Delete, share, move and copy
        // need at least one selected video, and rename needs exactly one.
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnSelectAll:
                // allSelected decides the direction, and the icon is switched to match.
                if (allSelected) {
                    clearSelection();
                    selectAllButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
                } else {
                    selectAll();
                    selectAllButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_selected));
                }
                break;
            case R.id.btnLockImage:
                // Locking starts only with at least one selected video. lockSelected
                // checks again before starting LockVideosTask.
                if (getSelectedItems().size() >= 1) {
                    lockSelected();
                }
                break;
            case R.id.btnSortImage:
                // The sort dialog opens only when the bucket has at least one video.
                if (mediaItems.size() >= 1) {
                    new ItemSortingDialog(InnerVideoSelectActivity.this, mediaItems, dataListener).showSortDialog();
                }
                break;
            case R.id.delete_ic:
                if (getSelectedItems().size() >= 1)
                    showDeleteDialog();
                else {
                    Toast.makeText(InnerVideoSelectActivity.this, "Select Video.", Toast.LENGTH_SHORT).show();

                }
                break;
            case R.id.rename_ic:
                if (getSelectedItems().size() == 1)
                    showRenameDialog(getSelectedItems().get(0).path);
                else {
                    Toast.makeText(InnerVideoSelectActivity.this, "Select single Video.", Toast.LENGTH_SHORT).show();

                }
                break;
            case R.id.share_ic:
                if (getSelectedItems().size() >= 1)
                    shareItems(getSelectedItems());
                else {
                    Toast.makeText(InnerVideoSelectActivity.this, "Select Video.", Toast.LENGTH_SHORT).show();

                }
                break;

            case R.id.move_ic:
                if (getSelectedItems().size() >= 1) {
                    // Move and copy both open the album picker. The only difference is the move
                    // flag, which reaches TransferVideosTask.
                    showAlbumPicker(true);
                } else {
                    Toast.makeText(InnerVideoSelectActivity.this, "Select Video.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.copy_ic:
                if (getSelectedItems().size() >= 1) {
                    showAlbumPicker(false);
                } else {
                    Toast.makeText(InnerVideoSelectActivity.this, "Select Video.", Toast.LENGTH_SHORT).show();

                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustMediaGridColumns(newConfig.orientation);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set on the window before super.onCreate and setContentView.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.inner_video_select_activity);
        setAnchorView(findViewById(R.id.layout_image_select));

        if (MainActivity.galleryManager != null) {
            MainActivity.galleryManager.attach(InnerVideoSelectActivity.this);
        }
        Intent i = getIntent();
        if (i == null) {
            finish();
        }
        // "album" is only used as the toolbar title, while "bucketid" filters every loadMediaItems
        // query.
        albumName = i.getStringExtra("album");
        bucketId = i.getStringExtra("bucketid");
        preferenceHelper = new AppPreferences(getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.my_toolbar);

        backButton = (ImageView) toolbar.findViewById(R.id.btnBack);
        selectAllButton = (ImageView) toolbar.findViewById(R.id.btnSelectAll);
        lockButton = (ImageView) toolbar.findViewById(R.id.btnLockImage);
        sortButton = (ImageView) toolbar.findViewById(R.id.btnSortImage);
        titleView = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        titleView.setText(albumName);
        titleView.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        setSupportActionBar(toolbar);
        // The action bar must be bound before any selection change, since the selection methods
        // show and hide it.
        bindActionIcons();
        errorView = (TextView) findViewById(R.id.text_view_error);
        errorView.setVisibility(View.INVISIBLE);
        loader = (ProgressBar) findViewById(R.id.loader);
        // mediaGrid and loader are bound before loadMediaItems, because showSortedItems uses both
        // to show the grid.
        mediaGrid = (GridView) findViewById(R.id.grid_view_image_select);
        // The first load runs before setSortListener assigns dataListener, so the first
        // applySort is handed a null listener.
        loadMediaItems();
        setSortListener();
        applyTypeface((ViewGroup) findViewById(android.R.id.content));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // The query is passed to the main adapter's filter on every change and on submit. Submit
        // also takes focus away from the search view. mediaAdapter must already exist, and it is
        // created by the load in onCreate.
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

            searchQueryListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    mediaAdapter.getFilter().filter(s);
                    searchView.clearFocus();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    mediaAdapter.getFilter().filter(s);
                    return true;
                }

            };
            searchView.setOnQueryTextListener(searchQueryListener);
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button acts like back. Any other item returns false, which leaves it to other
        // handlers.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


}
