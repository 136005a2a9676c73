/*
 * Lets the user pick images from the device's external media store and move them into an album
 * directory. On start the activity builds a Handler and a ContentObserver and asks for storage
 * permission; a grant posts message 1001, which starts LoadImagesTask on a worker thread. The
 * worker reads the media store newest first, keeps existing jpg, png and gif files, and hands the
 * result back through loadedList and message 2002, so the UI thread refills the static imageList
 * the grid adapter was given. Taps flip the selected flag on imageList entries, and the move
 * button runs MoveImagesTask, which copies each checked file, sets a result and finishes. Any
 * change to the media store while the activity is started reruns the load.
 */
package com.torreto.gallerylocker.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore.Images.Media;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torreto.gallerylocker.R;
import com.torreto.gallerylocker.adapter.ImageSelectAdapter;
import com.torreto.gallerylocker.model.MediaItem;
import com.torreto.gallerylocker.helper.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AllImageActivity extends StoragePermissionActivity implements View.OnClickListener {

    private static final String logTag = "AllImageActivity";
    private Toolbar toolbar;
    private TextView titleView;
    private ImageView backButton;
    private TextView moveButton;
    private final String[] projection = {"_id", "_display_name", "_data"};
    private ProgressBar progressBar;
    private GridView gridView;
    private Handler handler;
    private ContentObserver contentObserver;
    private ImageSelectAdapter imageAdapter;
    private TextView errorView;
    private Thread workerThread;
    /**
     * Shared between the loader, the grid adapter and the selection code. Its contents are changed
     * only on the UI thread, in the 2002 handler and in toggleSelection. It is nulled in
     * onDestroy, so a new instance starts its first load with no carried-over selections.
     */
    public static ArrayList<MediaItem> imageList;
    /**
     * Written by the worker thread and read by the UI thread when 2002 arrives, hence volatile.
     */
    private volatile List<MediaItem> loadedList;
    private String albumPath;
    /**
     * Changed only by toggleSelection; a reload does not recount it from the restored flags.
     */
    private int selectedCount = 0;
    private int albumType = 0;
    /**
     * True while at least one tap has left selectedCount above zero.
     */
    private boolean selecting = false;

    private class LoadImagesTask implements Runnable {
        @Override
        public void run() {
            // Background priority keeps the scan from competing with the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // Only the first load shows the spinner; later reloads keep the current grid visible
            // while scanning.
            if (AllImageActivity.this.imageAdapter == null) {
                AllImageActivity.this.sendWhat(2001);
            }
            Set<Long> selectedIds = new HashSet<>();


            // Collects ids that were selected and whose file still exists, so selections survive
            // a reload. Their number is also counted and sent as arg1 of 2002.
            if (AllImageActivity.imageList != null) {
                int len = AllImageActivity.imageList.size();
                for (int i = 0; i < len; i++) {
                    MediaItem item = AllImageActivity.imageList.get(i);
                    if (new File(item.path).exists() && item.selected) {
                        selectedIds.add(item.id);
                    }
                }
            }
            int count = 0;
            // Rows come back in ascending date_added order, and the loop below walks from the last
            // row backwards, so the newest images come first.
            Cursor cur = AllImageActivity.this.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, AllImageActivity.this.projection, null, null, "date_added");
            // A null cursor ends the load with message 2005, which hides the spinner and shows the
            // error text.
            if (cur == null) {
                AllImageActivity.this.sendWhat(2005);
                return;
            }
            // The row count is only an upper bound, since rows with missing files or other
            // extensions are dropped.
            List<MediaItem> newImageList = new ArrayList<>(cur.getCount());
            if (cur.moveToLast()) {
                do {
                    // Thread.interrupted clears the flag as it checks it. An interrupt from
                    // stopWorker closes the cursor and returns without sending 2002, so a
                    // half-built list never reaches the UI.
                    if (!Thread.interrupted()) {
                        long imageId = cur.getLong(cur.getColumnIndex(AllImageActivity.this.projection[0]));
                        String title = cur.getString(cur.getColumnIndex(AllImageActivity.this.projection[1]));
                        String path = cur.getString(cur.getColumnIndex(AllImageActivity.this.projection[2]));

                        // Counted before the file and extension checks, so this is the number of
                        // media rows whose id was still selected.
                        if (selectedIds.contains(imageId)) {
                            count++;
                        }
                        File file = new File(path);

                        // A row with an empty path is logged and skipped.
                        if (path.equals("")) {
                            Log.e(AllImageActivity.logTag, path);
                        } else {
                            if (!file.exists()) {
                                Log.e(AllImageActivity.logTag, "file not exist");
                            } else {
                                String absolutePath = file.getAbsolutePath();
                                // Takes the text after the last dot, e.g. "/sdcard/a.PNG" gives
                                // "PNG". A path with no dot makes lastIndexOf return -1, so
                                // substring(0) yields the whole path, which matches none of the
                                // listed extensions.
                                String extension = absolutePath.substring(absolutePath.lastIndexOf(".") + 1);
                                if (extension != null || !extension.equals("")) {
                                    // only jpg, png and gif images are listed
                                    if ((extension.equals("JPG") || extension.equals("jpg") || extension.equals("PNG") || extension.equals("png") || extension.equals("jpeg") || extension.equals("JPEG") || extension.equals("gif") || extension.equals("GIF"))) {
                                        MediaItem item = new MediaItem();
                                        item.id = imageId;
                                        item.name = title;
                                        item.path = path;
                                        item.lockedPath = "";
                                        item.albumDir = "";
                                        // Restores the check mark across reloads, e.g. an id that
                                        // was checked before a media-store change is checked again
                                        // in the new list.
                                        item.selected = selectedIds.contains(imageId);
                                        item.setThumbnail(null);
                                        newImageList.add(item);
                                    }
                                } else {
                                    Log.e(AllImageActivity.logTag, "no image found on sdcard");
                                }
                            }
                        }
                    } else {
                        cur.close();
                        return;
                    }
                } while (cur.moveToPrevious());
            }
            cur.close();
            // Handed to the UI thread, which refills the static list the adapter reads and then
            // creates the adapter on the first load or tells it the data changed on later loads.
            AllImageActivity.this.loadedList = newImageList;
            AllImageActivity.this.sendMessage(2002, count);
        }
    }

    /**
     * The position is an index into imageList, the same list the grid adapter was built from, so
     * grid positions and list entries line up. Example: tapping one item twice moves selectedCount
     * from 0 to 1 and back to 0, which clears selecting again.
     */
    public void toggleSelection(int position) {
        selecting = true;
        imageList.get(position).selected = !imageList.get(position).selected;
        if (imageList.get(position).selected) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        if (selectedCount <= 0) {
            selecting = false;
        }
        // Makes the grid rebind so the changed flag is shown.
        imageAdapter.notifyDataSetChanged();
    }

    private void sendWhat(int what) {
        sendMessage(what, 0);
    }

    /**
     * Drops the message when there is no handler, that is before onStart or after onStop, so a
     * result that arrives then is lost rather than applied to a stopped screen.
     */
    private void sendMessage(int what, int arg1) {
        if (this.handler != null) {
            Message msg = this.handler.obtainMessage();
            msg.what = what;
            msg.arg1 = arg1;
            msg.sendToTarget();
        }
    }

    /**
     * Starts the move of the checked images into albumPath. With nothing
     * checked it only shows a toast.
     */
    public void moveSelectedImages() {
        // The task gets its own list of the checked items, so taps made during the move do not
        // change which items are moved.
        if (getSelectedItems().size() > 0) {
            new MoveImagesTask(getSelectedItems(), this.albumPath).execute((Void[]) null);
        } else {
            Toast.makeText(this, "Select photo", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A linear scan that keeps grid order.
     */
    private ArrayList<MediaItem> getSelectedItems() {
        ArrayList<MediaItem> listTemp = new ArrayList<>();
        int len = imageList.size();
        for (int i = 0; i < len; i++) {
            if (imageList.get(i).selected) {
                listTemp.add(imageList.get(i));
            }
        }
        return listTemp;
    }

    /**
     * Only one loader runs at a time: any previous one is interrupted and waited for before the
     * new thread starts.
     */
    private void startWorker(Runnable runnable) {
        stopWorker();
        // A result still queued from the old loader would refill the list while the new one reads it.
        if (this.handler != null) {
            this.handler.removeMessages(2002);
        }
        this.workerThread = new Thread(runnable);
        this.workerThread.start();
    }

    private void stopWorker() {
        // join blocks the calling thread until the old loader exits; the loader checks for
        // interruption once per cursor row.
        if (this.workerThread != null && this.workerThread.isAlive()) {
            this.workerThread.interrupt();
            try {
                this.workerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen window flag is set before the content view is created.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_image_activity);
        // With FLAG_FULLSCREEN set first, the window is already fullscreen when super.onCreate and
        // setContentView run.
        setAnchorView(findViewById(R.id.layout_image_select));

        if (MainActivity.galleryManager != null) {
            MainActivity.galleryManager.attach(this);
        }

        RelativeLayout viewGroup = (RelativeLayout) findViewById(R.id.mainrl);
        viewGroup.setBackgroundColor(Color.BLACK);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        // albumPath is the destination directory for moved files; albumType decides below whether
        // the copies are added back to the media store.
        this.albumPath = intent.getStringExtra("albumPath");
        this.albumType = intent.getIntExtra("albumType", 0);

        this.toolbar = (Toolbar) findViewById(R.id.my_toolbar);

        this.backButton = (ImageView) toolbar.findViewById(R.id.btnBack);

        this.titleView = (TextView) toolbar.findViewById(R.id.toolbarTitle);

        this.moveButton = (TextView) toolbar.findViewById(R.id.btnMoveToAlbum);

        this.titleView.setText("Select Image");
        this.titleView.setVisibility(View.VISIBLE);
        this.moveButton.setVisibility(View.VISIBLE);
        this.moveButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        setSupportActionBar(toolbar);

        this.errorView = (TextView) findViewById(R.id.text_view_error);
        this.errorView.setVisibility(View.INVISIBLE);

        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar_image_select);
        this.gridView = (GridView) findViewById(R.id.grid_view_image_select);
        // A tap and a long press both toggle the same item, so selection needs no separate mode.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggleSelection(position);

            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                toggleSelection(position);
                return true;
            }
        });
        applyTypeface((ViewGroup) findViewById(android.R.id.content));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static list means the next instance starts without this instance's
        // selections.
        imageList = null;
        if (this.imageAdapter != null) {
            this.imageAdapter.release();
        }
        this.gridView.setOnItemClickListener(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home item is handled; returning false leaves any other item to other
        // handlers.
        if (item.getItemId() != android.R.id.home) {
            return false;
        }
        onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new Handler is built on each start, on the UI thread's looper, and replaced with null
        // in onStop. Codes: 1001 starts a load, 2001 shows the spinner, 2002 publishes loadedList,
        // 2005 shows the error view.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001:
                        loadImages();
                        return;
                    case 2001:
                        AllImageActivity.this.progressBar.setVisibility(View.VISIBLE);
                        AllImageActivity.this.gridView.setVisibility(View.INVISIBLE);
                        return;
                    case 2002:
                        // The same list object that was passed to the adapter is refilled in
                        // place, not replaced with loadedList.
                        if (imageList == null) {
                            imageList = new ArrayList<>();
                        }
                        imageList.clear();
                        imageList.addAll(loadedList);
                        if (AllImageActivity.this.imageAdapter == null) {
                            imageAdapter = new ImageSelectAdapter(AllImageActivity.this, getApplicationContext(), imageList);
                            gridView.setAdapter(imageAdapter);
                            progressBar.setVisibility(View.INVISIBLE);
                            gridView.setVisibility(View.VISIBLE);
                            // Column count and item size are first applied here, once the adapter
                            // exists to receive the item size.
                            updateGridColumns(getResources().getConfiguration().orientation);
                            return;
                        }
                        imageAdapter.notifyDataSetChanged();
                        return;
                    case 2005:
                        progressBar.setVisibility(View.INVISIBLE);
                        errorView.setVisibility(View.VISIBLE);
                        return;
                    default:
                        super.handleMessage(msg);
                        return;
                }
            }
        };
        // The observer posts to this handler, so onChange runs on the thread that also starts and
        // stops workers.
        this.contentObserver = new ContentObserver(this.handler) {
            @Override
            public void onChange(boolean selfChange) {
                loadImages();
            }
        };
        getContentResolver().registerContentObserver(Media.EXTERNAL_CONTENT_URI, false, this.contentObserver);
        ensureStoragePermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The worker is stopped before the handler is dropped; then queued messages are removed,
        // and setting the handler to null makes any later sendMessage a no-op. onStart rebuilds
        // the handler and the observer, and the permission step leads to a fresh load.
        stopWorker();
        getContentResolver().unregisterContentObserver(this.contentObserver);
        this.contentObserver = null;
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
    }

    @Override
    protected void onPermissionGranted() {
        // Loading starts here or from the content observer; posting 1001 runs loadImages on the
        // handler's thread.
        sendWhat(1001);
    }

    @Override
    protected void onPermissionDenied() {
        // Both views are hidden and no error text is shown, so the screen stays blank.
        this.progressBar.setVisibility(View.INVISIBLE);
        this.gridView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMoveToAlbum:
                moveSelectedImages();
                return;
            case R.id.btnBack:
                onBackPressed();
                return;
            default:
                return;
        }
    }

    private void loadImages() {
        startWorker(new LoadImagesTask());
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateGridColumns(newConfig.orientation);
    }

    /**
     * Column width is the screen width split evenly, with integer division, e.g. 1080 px in
     * portrait gives 4 columns of 270 px, and 1920 px in landscape gives 8 columns of 240 px. The
     * item size is passed on only when the adapter exists, but the column count is always set.
     */
    private void updateGridColumns(int orientation) {
        int columnWidth;
        // "window" is the name of the window system service.
        WindowManager mWindowManager = (WindowManager) getApplicationContext().getSystemService("window");
        DisplayMetrics outMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(outMetrics);
        int deviceWidth = outMetrics.widthPixels;
        if (this.imageAdapter != null) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                columnWidth = deviceWidth / 4;
            } else {
                columnWidth = deviceWidth / 8;
            }
            this.imageAdapter.setItemSize(columnWidth);
        }
        this.gridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 4 : 8);
    }

    public class MoveImagesTask extends AsyncTask<Void, Void, Void> {
        ArrayList<MediaItem> items = new ArrayList();
        /**
         * Created in the constructor and shown in onPreExecute; it cannot be cancelled, so it
         * stays until the move finishes.
         */
        ProgressDialog progressDialog;
        private String destDir;
        /**
         * Number of items whose copy exists afterwards; the result and the toast compare it with
         * items.size().
         */
        private int moved = 0;

        public MoveImagesTask(ArrayList<MediaItem> items, String destDir) {
            progressDialog = new ProgressDialog(AllImageActivity.this);
            this.items = items;
            this.destDir = destDir;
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
        protected Void doInBackground(Void... arg0) {


            ArrayList<MediaItem> movedList = new ArrayList();

            // The album directory is created if needed. An item whose copy fails, by throwing or
            // by leaving no file, is only left out of moved.
            new File(this.destDir).mkdirs();
            for (int i = 0; i < this.items.size(); i++) {


                File source = new File(this.items.get(i).path);
                // The destination keeps the original display name unless a file of that name is
                // already in the album; then the copy's name is prefixed with the current millis.
                File dest = FileUtils.unusedFile(this.destDir, this.items.get(i).name);
                try {
                    String albumName = dest.getParent();
                    File file = FileUtils.copyFile(source, dest);
                    if (file.exists()) {
                        // The original's media-store row is removed by matching its file path in
                        // the _data column.
                        AllImageActivity.this.getContentResolver().delete(Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{source.getPath()});

                        long imageId = this.items.get(i).id;
                        // Unlike the destination file, the new item's name is always prefixed with
                        // the current millis, e.g. "a.jpg" becomes that number followed by
                        // "a.jpg".
                        String modifiedName = System.currentTimeMillis() + this.items.get(i).name;
                        String title = modifiedName;
                        String path = this.items.get(i).path;

                        MediaItem item = new MediaItem();
                        item.id = imageId;
                        item.name = title;
                        item.path = path;
                        item.lockedPath = dest.getPath();
                        item.albumDir = albumName;
                        item.selected = false;
                        item.setThumbnail(null);

                        movedList.add(item);
                        moved++;

                        // For any albumType except 11, the copy is registered as a new media-store
                        // row with its path and its modification time as datetaken, and a change
                        // is signalled for its file URI.
                        if (AllImageActivity.this.albumType != 11) {
                            ContentValues values = new ContentValues();
                            values.put("_data", dest.getPath());
                            values.put("datetaken", Long.valueOf(dest.lastModified()));
                            AllImageActivity.this.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
                            AllImageActivity.this.getContentResolver().notifyChange(Uri.parse("file://" + dest.getPath()), null);
                        }
                    }
                } catch (Exception e) {
                    Log.e(AllImageActivity.logTag, "doInBackground: " + e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // All completion work is delegated to onMoveFinished.
            onMoveFinished(result);
        }

        /**
         * Shows success and returns RESULT_OK only when every item was copied; finishes either way.
         */
        protected void onMoveFinished(Void aVoid) {
            // Runs on the UI thread after the copies. Example: 3 of 3 items moved gives the
            // success toast and RESULT_OK, while 2 of 3 gives the partial-failure toast and
            // RESULT_CANCELED.
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            Toast.makeText(AllImageActivity.this, moved == items.size() ? "Sucsess" : "Some photos could not be moved.", Toast.LENGTH_SHORT).show();

            AllImageActivity.this.imageAdapter.notifyDataSetChanged();
            Intent returnIntent = new Intent();
            setResult(moved == items.size() ? RESULT_OK : RESULT_CANCELED, returnIntent);
            // The activity closes in both cases, so the caller always gets a result.
            finish();
        }
    }
}
