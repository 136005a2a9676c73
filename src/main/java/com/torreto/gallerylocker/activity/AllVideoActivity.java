/*
 * Shows the device's videos in a selectable grid and moves the chosen ones into an album folder. A
 * background VideoLoader thread queries MediaStore and filters rows by file existence and
 * extension. It hands its list to a UI-thread Handler through the volatile loadedItems field and
 * message 2002, and the Handler then refills the static videoItems list that the adapter reads.
 * The Handler and a MediaStore observer exist only between onStart and onStop, and the first load
 * starts when storage permission is granted, via message 1001. Taps flip each item's selected
 * flag, and the move button runs MoveVideosTask, which copies, deletes and re-registers files,
 * then finishes with RESULT_OK.
 */
package com.torreto.gallerylocker.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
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
import android.provider.MediaStore;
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
import java.util.Set;

public class AllVideoActivity extends StoragePermissionActivity implements View.OnClickListener {
    /**
     * The tag for logging purposes.
     */
    private static final String LOG_TAG = "AllVideoActivity";
    /**
     * The content resolver projection.
     */
    private final String [] projection = new String[] {
            MediaStore.Video.VideoColumns._ID ,
            MediaStore.Video.VideoColumns.DISPLAY_NAME,
            MediaStore.Video.VideoColumns.DATA
    };
    private Toolbar toolbar;
    /**
     * The loading progress bar.
     */
    private ProgressBar progressBar;
    /**
     * The adapter.
     */
    private ImageSelectAdapter adapter;
    /**
     * Controls the image loading thread.
     */
    private Thread loaderThread;
    /**
     * The list of video items.
     */
    public static ArrayList<MediaItem> videoItems;
    /**
     * Written once per finished load by the loader thread and read on the UI thread when message
     * 2002 arrives; volatile so that read sees the list the loader built.
     */
    private volatile ArrayList<MediaItem> loadedItems;
    /**
     * The error view.
     */
    private TextView errorView;
    /**
     * The handler.
     */
    private Handler handler;
    /**
     * Observer for MediaStore changes.
     */
    private ContentObserver mediaObserver;

    /**
     * Net count: plus one for each item toggled on, minus one for each toggled off, updated only
     * in toggleSelection.
     */
    private int selectedCount = 0;

    private boolean selectionActive = false;

    /**
     * Destination folder for moved videos, read from the launching intent's albumPath extra.
     */
    private String albumPath;

    /**
     * From the intent's albumType extra, default 0; MoveVideosTask skips re-registering moved
     * files in MediaStore when it equals 22.
     */
    private int albumType = 0;

    private GridView gridView;

    private ImageView backButton;

    private TextView titleView;

    private TextView moveButton;

    /**
     * Sends a message to the handler.
     *
     * @param what  Message.
     * @param arg1  Message argument.
     */
    private void postMessage(int what, int arg1) {
        // The handler exists only between onStart and onStop, so messages sent outside that span,
        // such as from a loader finishing late, are dropped here.
        if (handler == null) {
            return;
        }

        // obtainMessage binds the message to this handler, so sendToTarget delivers it on the
        // thread whose looper the handler was created with.
        Message message = handler.obtainMessage();
        message.what = what;
        message.arg1 = arg1;
        message.sendToTarget();
    }
    /**
     * Starts the image loader thread.
     *
     */
    private void startThread(Runnable runnable) {
        // Waits for any running loader to exit first, so a new load never runs alongside an old
        // one writing loadedItems.
        stopLoader();
        // A result still queued from the old loader would refill the list while the new one reads it.
        if (handler != null) {
            handler.removeMessages(2002);
        }
        loaderThread = new Thread(runnable);
        loaderThread.start();
    }
    /**
     * Reconfigures the number of columns needed to display image thumbnails.
     *
     * @param orientation  Device orientation.
     */
    private void updateColumns(int orientation) {

        WindowManager window = (WindowManager) AllVideoActivity.this
                .getApplicationContext().getSystemService(
                        Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        window.getDefaultDisplay().getMetrics(metrics);
        if(adapter!=null) {
            // Example: a 1080-pixel-wide portrait screen gives 1080 / 4 = 270-pixel cells; any
            // other orientation uses eight columns, so a 1920-pixel landscape width gives 240.
            int itemSize = orientation == Configuration.ORIENTATION_PORTRAIT
                    ? metrics.widthPixels / 4
                    : metrics.widthPixels / 8;
            adapter.setItemSize(itemSize);
        }
        gridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 4 : 8);
    }
    /**
     * Posts a message.
     *
     * @param what       Message.
     */
    private void postSimpleMessage(int what) {
        postMessage(what, 0);
    }

    /**
     * Collects the selected video items.
     */
    private ArrayList<MediaItem> getSelectedItems() {
        // Returns the items whose selected flag is set, in grid order; videoItems must be
        // non-null, which holds only after a load has finished and before onDestroy.
        ArrayList<MediaItem> selectedImageItems = new ArrayList<>();
        int i = 0, size = videoItems.size();
        while (i < size) {
            if (videoItems.get(i).selected) {
                selectedImageItems.add(videoItems.get(i));
            }
            ++i;
        }
        return selectedImageItems;
    }

    private void loadVideos() {
        // Each call replaces the current loader, so repeated change notifications restart the
        // query rather than queueing loads.
        startThread(new VideoLoader());
    }
    /**
     * Ends the image loader thread.
     */
    private void stopLoader() {
        // Nothing to stop when no loader was started or the last one has already returned.
        if (loaderThread == null || !loaderThread.isAlive()) {
            return;
        }
        // The loader checks the interrupt flag once per cursor row and, when set, returns without
        // posting a result.
        loaderThread.interrupt();

        try {
            // Blocks the calling thread, the UI thread for every caller here, until the loader has
            // exited.
            loaderThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    private class VideoLoader implements Runnable {

        @Override
        public void run() {
            // Lowers this thread's priority so the query and file checks compete less with UI
            // work.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // Only the first load, before any adapter exists, shows the spinner; later reloads
            // keep the grid visible while they run.
            if (adapter == null) {
                postSimpleMessage(2001);
            }

            // Carries the selection across reloads: ids of selected items whose files still exist
            // are remembered and re-applied to matching rows below.
            Set<Long> selected = new HashSet<>();
            if (videoItems != null) {
                for (int i = 0, size = videoItems.size(); i < size;
                     ++i) {
                    MediaItem item = videoItems.get(i);
                    if (new File(item.path).exists()) {
                        if (item.selected) {
                            selected.add(item.id);
                        }
                    }
                }
            }
            // Sorted by DATE_ADDED ascending; the loop walks from the last row backwards, so the
            // newest videos come first.
            Cursor cursor = getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    MediaStore.Video.Media.DATE_ADDED);

            // A null cursor means the query could not run; message 2005 shows the error view
            // instead of the grid.
            if (cursor == null) {
                postSimpleMessage(2005);
                return;
            }

            // The row count is an upper bound, since rows can be dropped by the checks below.
            ArrayList<MediaItem> temp = new ArrayList<>(cursor.getCount());
            int checked = 0;
            if (cursor.moveToLast()) {
                do {
                    // An interrupted load leaves loadedItems untouched and posts nothing, so the
                    // UI keeps its previous list.
                    if (Thread.interrupted()) {
                        cursor.close();
                        return;
                    }

                    long id = cursor.getLong(cursor
                            .getColumnIndex(projection[0]));
                    String name = cursor.getString(cursor
                            .getColumnIndex(projection[1]));
                    String path = cursor.getString(cursor
                            .getColumnIndex(projection[2]));

                    boolean isSelected = selected.contains(id);
                    // checked counts remembered ids before the path and extension checks, so it
                    // can exceed the number of selected items actually added.
                    if (isSelected) {
                        checked++;
                    }
                    File file = new File(path);
                    // Rows with an empty path are logged and skipped.
                    if (path.equals("")) {
                        Log.e(LOG_TAG, path);
                    } else if (file.exists()) {
                        String filename=file.getAbsolutePath();
                        // The extension is the text after the last dot of the absolute path.
                        // Example: /sdcard/DCIM/clip.mp4 gives mp4 and is kept; clip.Mp4 gives
                        // Mp4, which matches none of the listed cases and is dropped.
                        String ext=filename.substring(filename.lastIndexOf(".")+1);
                        if(ext!=null||!ext.equals("")){
                            // Only these four extensions are accepted, each in all-lower or
                            // all-upper case.
                            if(ext.equals("MP4")||ext.equals("mp4")||ext.equals("3GP")||ext.equals("3gp")||ext.equals("MKV")||ext.equals("mkv")||ext.equals("AVI")||ext.equals("avi")){
                                temp.add(new MediaItem(id,name,path,"","",isSelected));
                            }
                        }else {
                            Log.e(LOG_TAG,"no image found on sdcard");
                        }
                    } else {
                        Log.e(LOG_TAG, "file not exist");
                    }
                } while (cursor.moveToPrevious());
            }
            cursor.close();

            // Handed to the UI thread, which refills the shared list the adapter reads.
            loadedItems = temp;

            // arg1 carries the count of carried-over selections; the handler's 2002 case does not
            // read it.
            postMessage(2002, checked);
        }

    }
    /**
     * Position indexes videoItems directly, which is the same list the adapter shows, so grid
     * positions and list indexes line up.
     */
    public void toggleSelection(int position) {

        selectionActive = true;

        videoItems.get(position).selected = !videoItems.get(position).selected;
        if(videoItems.get(position).selected){
            selectedCount++;
        }else{
            selectedCount--;
        }
        if(selectedCount<=0){
            selectionActive = false;
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * A snapshot of the selected items is taken when the task is built; with nothing selected only
     * a toast is shown.
     */
    public void moveSelectedVideos() {
        if (getSelectedItems().size()>0) {
            new AllVideoActivity.MoveVideosTask(getSelectedItems(),albumPath).execute((Void[]) null);
        }else{
            Toast.makeText(this,"Select photo",Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Invoked when permission is granted.
     */
    @Override
    protected void onPermissionGranted() {
        // Posting rather than calling loadVideos directly routes the load through the handler, so
        // nothing loads if the activity has already stopped.
        postSimpleMessage(1001);
    }
    /**
     * Invoked when permission is denied.
     */
    @Override
    protected void onPermissionDenied() {
        // Hides both the spinner and the grid; no load is started.
        progressBar.setVisibility(View.INVISIBLE);
        gridView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnMoveToAlbum:
                moveSelectedVideos();
                break;
        }
    }
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        updateColumns(config.orientation);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_video_activity);
        setAnchorView((View) findViewById(R.id.layout_image_select));
        if (MainActivity.galleryManager != null) {
            MainActivity.galleryManager.attach(this);
        }

        ((RelativeLayout)findViewById(R.id.mainrl)).setBackgroundColor(Color.BLACK);
        Intent intent=getIntent();
        if(intent==null){
            finish();
        }
        albumPath=intent.getStringExtra("albumPath");
        albumType=intent.getIntExtra("albumType",0);
        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.btnBack);
        titleView = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        moveButton = (TextView) toolbar.findViewById(R.id.btnMoveToAlbum);
        titleView.setText("Select Video");
        titleView.setVisibility(View.VISIBLE);
        moveButton.setVisibility(View.VISIBLE);
        moveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        setupToolbar(toolbar);

        errorView = (TextView) findViewById(R.id.text_view_error);
        errorView.setVisibility(View.INVISIBLE);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar_image_select);

        gridView = (GridView) findViewById(R.id.grid_view_image_select);
        // Both tap and long press toggle selection; the long-press listener returns true so the
        // press is consumed and no tap follows it.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                toggleSelection(position);
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                toggleSelection(position);
                return true;
            }
        });

        applyTypeface((ViewGroup)findViewById(android.R.id.content));
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // videoItems is static, so it is cleared here to stop the list outliving this activity;
        // the next load rebuilds it.
        videoItems = null;
        if (adapter != null) {
            adapter.release();
        }

        gridView.setOnItemClickListener(null);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return false;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    protected void onStart() {
        super.onStart();

        // Created here because onStop discards it; each start gets a fresh handler bound to the UI
        // thread's looper.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    // loading started
                    case 2001:
                        progressBar.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.INVISIBLE);
                        break;

                    // reload requested
                    case 1001:
                        loadVideos();
                        break;

                    // loading finished
                    case 2002:

                        // videoItems is refilled in place rather than replaced, because the
                        // adapter holds a reference to this same list.
                        if (videoItems == null) {
                            videoItems = new ArrayList<>();
                        }
                        videoItems.clear();
                        videoItems.addAll(loadedItems);
                        if (adapter == null) {
                            // The adapter is built only on the first result, which is also when
                            // the grid is revealed and columns are set; updateColumns sizes cells
                            // only once an adapter exists.
                            adapter = new ImageSelectAdapter(
                                    AllVideoActivity.this,
                                    getApplicationContext(),
                                    videoItems);
                            gridView.setAdapter(adapter);
                            progressBar.setVisibility(View.INVISIBLE);
                            gridView.setVisibility(View.VISIBLE);

                            updateColumns(AllVideoActivity.this.getResources()
                                    .getConfiguration().orientation);
                        }
                        else {
                            adapter.notifyDataSetChanged();
                        }

                        break;

                    // loading failed
                    case 2005:
                        progressBar.setVisibility(View.INVISIBLE);
                        errorView.setVisibility(View.VISIBLE);
                        break;

                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };

        // Passing the handler makes onChange run on the UI thread, where loadVideos may block in
        // stopLoader while an older loader exits.
        mediaObserver = new ContentObserver(handler) {

            @Override
            public void onChange(boolean selfChange) {
                loadVideos();
            }

        };
        // notifyForDescendants is false, so only changes reported for this exact URI trigger a
        // reload.
        getContentResolver().registerContentObserver(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false,
                mediaObserver);

        // Must come after the handler exists: a grant is reported through onPermissionGranted,
        // which posts message 1001 to it.
        ensureStoragePermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The loader is joined first, so no loader is left running to post a message once the
        // queue is cleared below.
        stopLoader();
        getContentResolver().unregisterContentObserver(mediaObserver);
        mediaObserver = null;
        if (handler != null) {
            // Drops pending loads and results; with handler null, later postMessage calls do
            // nothing until the next onStart.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
    /**
     * Copies each selected video into the album folder, then removes the original file and its
     * MediaStore row, on a background thread while a spinner dialog is shown.
     */
    public class MoveVideosTask extends AsyncTask<Void, Void, Void> {

        /**
         * Built when the task is constructed, which moveSelectedVideos does on the UI thread.
         */
        ProgressDialog progressDialog = new ProgressDialog(AllVideoActivity.this);

        ArrayList<MediaItem> items;
        private String albumDir;

        public MoveVideosTask(ArrayList<MediaItem> items,String albumDir) {
            this.items = items;
            this.albumDir=albumDir;

        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<MediaItem> movedItems = new ArrayList<>();


            File vaultDir = new File(albumDir);

            // Creates the album folder and any missing parents before the first copy.
            vaultDir.mkdirs();

            String filename;
            for (int i = 0; i < items.size(); i++) {
                File source = new File(items.get(i).path);
                // A file of the same name already in the album is kept; the copy's name is then
                // prefixed with the current millis.
                File dest = FileUtils.unusedFile(albumDir, items.get(i).name);

                String folderName = dest.getParent();

                try {
                    // The original is removed only when the destination file exists after the
                    // copy; otherwise that item is left where it was.
                    if (FileUtils.copyFile(source, dest).exists()) {

                        // The MediaStore row is matched by the source file's path, so only the row
                        // for that exact file is removed.
                        getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{source.getPath()});
                        long id = items.get(i).id;
                        filename = System.currentTimeMillis() + items.get(i).name;
                        String path = items.get(i).path;
                        source.delete();

                        // Records the moved video with its former path in path and its new
                        // location in lockedPath; its name is the display name prefixed with the
                        // current millis.
                        MediaItem item = new MediaItem();
                        item.id = id;
                        item.name = filename;
                        item.path = path;
                        item.lockedPath = dest.getPath();
                        item.albumDir = folderName;
                        item.selected = false;
                        item.setThumbnail(null);
                        movedItems.add(item);


                        // For any albumType other than 22 the copy is inserted as a new MediaStore
                        // video with its path and modification time, and a change is announced for
                        // its file URI.
                        if (albumType != 22) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, dest.getPath());
                            values.put(MediaStore.Images.Media.DATE_TAKEN, dest.lastModified());

                            Context context = AllVideoActivity.this;
                            context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                            context.getContentResolver().notifyChange(Uri.parse("file://" + dest.getPath()), null);

                        }
                    }
                } catch (Exception er) {
                    // Failures are caught per item, so one bad file does not stop the rest of the
                    // batch.
                    er.printStackTrace();
                }
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            // Runs on the UI thread after every item has been tried; the result is RESULT_OK
            // whether or not any file was moved.
            progressDialog.dismiss();
            adapter.notifyDataSetChanged();


            Intent resultIntent = new Intent();
            setResult(RESULT_OK, resultIntent);
            finish();

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown before doInBackground starts and dismissed in onPostExecute.
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }
    }

}
