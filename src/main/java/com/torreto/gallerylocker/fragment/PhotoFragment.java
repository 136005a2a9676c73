/*
 * Shows the device's photo albums in a grid, one album per MediaStore bucket, and lets the user
 * open, sort, select, rename, delete, inspect or create an album. Each onStart requests storage
 * permissions. Once they are granted, registerMediaObserver creates the handler and a content
 * observer and posts 1001, which starts AlbumLoader on a background thread. The loader queries
 * MediaStore and sends the album list back with 2002, and the handler then refills albums and
 * setupAlbumGrid binds a new ImageAlbumAdapter. onStop stops the loader, unregisters the observer
 * and drops the handler, so the next permission grant builds them again.
 */
package com.torreto.gallerylocker.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torreto.gallerylocker.R;
import com.torreto.gallerylocker.adapter.ImageAlbumAdapter;
import com.torreto.gallerylocker.activity.AllImageActivity;
import com.torreto.gallerylocker.activity.InnerImageSelectActivity;
import com.torreto.gallerylocker.activity.MainActivity;
import com.torreto.gallerylocker.callback.FilesCallback;
import com.torreto.gallerylocker.callback.ResultCallback;
import com.torreto.gallerylocker.model.AlbumItem;
import com.torreto.gallerylocker.helper.AppPreferences;
import com.torreto.gallerylocker.helper.FileUtils;
import com.torreto.gallerylocker.helper.GalleryPrefs;
import com.torreto.gallerylocker.view.FileSortingDialog;
import com.torreto.gallerylocker.view.ItemSortingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Overrides getParentPath and getBucketPaths from BaseMediaFragment for the loader's use, and
 * assigns the inherited storageHelper in onCreateView. The action-bar buttons it wires up are
 * static views owned by MainActivity.
 */
public class PhotoFragment extends BaseMediaFragment {

    /**
     * Created on the main thread in registerMediaObserver, and null before that and after onStop.
     * sendHandlerMessage and AlbumLoader both check for null, so messages sent while it is null
     * are dropped.
     */
    private Handler handler;

    protected View albumSelectLayout;
    private GridView gridView;
    private TextView errorText;
    /**
     * Set in onAttach(Context) and used only as the progress dialog context of the two tasks.
     * Content resolver calls, dialogs and assets go through activity, which onAttach(Activity)
     * sets.
     */
    private Context context;

    /**
     * Passed to requestPermissions together with the storage permissions, and checked in
     * onRequestPermissionsResult to decide whether loading may start.
     */
    private static final int REQUEST_CAMERA_CODE = 222;
    /**
     * Holds the only loader that startLoadThread lets run; the previous one is stopped before this
     * is replaced.
     */
    private Thread loadThread;
    /**
     * Filled only by the 2002 case of the handler; null before the first load finishes and again
     * after onDestroy.
     */
    private ArrayList<AlbumItem> albums;
    /**
     * Handed to every FileSortingDialog, which can call it with a list to rebuild the grid.
     */
    private FilesCallback loadCallback;
    private ImageAlbumAdapter albumAdapter;
    private ContentObserver mediaObserver;
    private Activity activity;
    private Uri captureUri;
    private Typeface typeface;
    /**
     * Kept as fields so the click listeners and DeleteAlbumTask.onPostExecute can dismiss the
     * dialog that is currently open.
     */
    private Dialog detailDialog, deleteDialog;
    /**
     * Decides what the select-all button does next: true means the next tap runs deselectAll,
     * false means it runs selectAll.
     */
    private boolean allChecked = false;


    private ProgressBar loader;
    private RelativeLayout emptyLayout;

    /**
     * Takes no arguments and sets no bundle, so all state is built later in onCreateView and after
     * the permission grant.
     */
    public static PhotoFragment newInstance() {
        PhotoFragment fragment = new PhotoFragment();
        return fragment;
    }

    /**
     * Runs on loadThread and builds one AlbumItem per distinct bucket_id. The first row seen for a
     * bucket supplies the album's name, cover path, folder and id; later rows of that bucket are
     * skipped. For example, rows in bucket order A, A, B give two albums, and A's cover is its
     * first row.
     */
    @SuppressWarnings("unchecked")
    private class AlbumLoader implements Runnable {

        @Override
        public void run() {
            // Lowers the thread's priority so the UI thread is favoured while the cursor is
            // walked.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // The spinner (2001) appears only when no adapter exists yet, so later reloads leave
            // the current grid on screen until 2002 replaces it.
            if (albumAdapter == null) {
                sendHandlerMessage(2001);
            }

            // No selection and no sort order are given, so every image row is read, in the order
            // the provider returns, and that order decides each album's cover.
            Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id", "bucket_id", "bucket_display_name", "_data"}, null, null, null);

            // A null cursor sends 2005, which hides the spinner and shows the error text instead
            // of a grid.
            if (cursor == null) {
                sendHandlerMessage(2005);
                return;
            }

            ArrayList<AlbumItem> tempAlbums = new ArrayList<>();

            // Bucket ids already turned into albums; contains() is a linear search, so each row
            // costs time in proportion to the number of albums found so far.
            ArrayList<String> folderNames = new ArrayList<>();

            while (cursor != null && cursor.moveToNext()) {
                // stopLoadThread interrupts and then joins, so this check keeps that join short.
                // On interrupt albums is left as it was and no 2002 is sent.
                if (Thread.interrupted()) {
                    cursor.close();
                    return;
                }
                AlbumItem album = new AlbumItem();
                album.setBucketId(cursor.getString(cursor.getColumnIndex("bucket_id")));
                if (!(folderNames.contains(album.getBucketId()))) {
                    album.setName(cursor.getString(cursor.getColumnIndex("bucket_display_name")));
                    album.setCoverPath(cursor.getString(cursor.getColumnIndexOrThrow("_data")));
                    // Folder is the parent of the first image's absolute path, so
                    // /storage/emulated/0/DCIM/Camera/a.jpg gives /storage/emulated/0/DCIM/Camera.
                    album.setFolderPath(getParentPath(cursor.getString(cursor.getColumnIndexOrThrow("_data"))));
                    album.setId(cursor.getString(cursor.getColumnIndex("_id")));
                    // Runs one more MediaStore query on this thread for each new bucket, so the
                    // whole load makes one query plus one per album.
                    album.setFilePaths(getBucketPaths("" + album.getBucketId()));
                    tempAlbums.add(album);
                    folderNames.add(album.getBucketId());
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            Message msg = new Message();

            msg.what = 2002;

            msg.obj = tempAlbums;

            // The new list goes to the handler with 2002, which refills albums on the thread the
            // grid reads it on.
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * When FileSortingDialog calls it with a list, it rebuilds the grid on that list. It does the
     * same steps as setupAlbumGrid, except that it neither sorts nor writes to albums.
     */
    class DefaultLoadCallback implements FilesCallback {

        @Override
        public void onFilesLoaded(ArrayList<AlbumItem> files) {
            updateEmptyState(files);
            albumAdapter = new ImageAlbumAdapter(activity, getContext(), files);
            gridView.setAdapter(albumAdapter);
            loader.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            // Columns and image size are set after the new adapter exists, so updateColumns can
            // pass the cell width to that adapter.
            int orientation = getResources().getConfiguration().orientation;
            updateColumns(orientation);
            // The Object overloads cast their arguments and forward them to the typed overloads.
            // Long clicks do nothing, the more button opens the popup menu and a tap opens the
            // album.
            albumAdapter.setListener(new ResultCallback() {
                @Override
                public void onItemLongClick(Object albumItems, Object position) {
                    onItemLongClick((ArrayList<AlbumItem>) albumItems, (Integer) position);
                }

                public void onItemLongClick(ArrayList<AlbumItem> albumItems, Integer position) {

                }

                public void onMoreClick(ArrayList<AlbumItem> albumItems, Integer position, View view) {
                    showAlbumPopupMenu(albumItems, position, view, getActivity());
                }


                public void onItemClick(final ArrayList<AlbumItem> albumItems, Integer position) {
                    // Remembers the list the adapter reported, so the extras below and
                    // selectedAlbums refer to the same instance.
                    selectedAlbums = albumItems;
                    Intent intent = new Intent(activity, InnerImageSelectActivity.class);
                    // position is an index into the list passed in and must be within its bounds.
                    intent.putExtra("bucketid", selectedAlbums.get(position).getBucketId());
                    intent.putExtra("album", selectedAlbums.get(position).getName());
                    // Request code 2000 opens the album's images; onActivityResult here acts only
                    // on request 111, so the result of this screen is not read.
                    startActivityForResult(intent, 2000);
                }

                @Override
                public void onItemClick(Object albumItems, Object position) {
                    onItemClick((ArrayList<AlbumItem>) albumItems, (Integer) position);
                }

                @Override
                public void onMoreClick(Object albumItems, Object position, Object view) {
                    onMoreClick((ArrayList<AlbumItem>) albumItems, (Integer) position, (View) view);
                }
            });
        }
    }

    /**
     * stopLoadThread interrupts and joins any loader still running before a new one starts.
     * AlbumLoader.run checks the interrupt flag for each row, so the join on the calling thread,
     * often the main thread, is short.
     */
    private void startLoadThread(Runnable runner) {
        stopLoadThread();
        loadThread = new Thread(runner);
        loadThread.start();
    }

    /**
     * Starts a fresh load; called by handler message 1001 and by the media observer.
     */
    private void loadAlbums() {
        startLoadThread(new AlbumLoader());
    }

    /**
     * Does nothing when no loader exists or it has already finished. If the calling thread is
     * itself interrupted while joining, the exception is logged and the method returns without
     * waiting further.
     */
    private void stopLoadThread() {
        if (loadThread != null) {
            if (loadThread.isAlive()) {
                loadThread.interrupt();
                try {
                    loadThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * obtainMessage takes a pooled Message already aimed at handler, and sendToTarget queues it
     * there.
     */
    private final void sendHandlerMessage(int what) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.sendToTarget();
    }

    /**
     * Builds a path under the external storage root from the typed name and passes it to
     * AllImageActivity as "albumPath"; no folder is created here. For example, "Trips" gives
     * <root>/Trips/. The text is not trimmed, unlike in rename, so a name made only of spaces
     * passes the check, while an empty field leaves the dialog open.
     */
    public void showAddAlbumDialog() {
        final Dialog dialog = new Dialog(activity, R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setCancelable(true);
        TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
        title.setText("Add Photo Album");
        title.setTypeface(typeface);
        final EditText editText = (EditText) dialog.findViewById(R.id.edit1);
        editText.setTypeface(typeface);

        Button done = (Button) dialog.findViewById(R.id.btnDoneAlbum);
        done.setTypeface(typeface);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editText.getText().toString().length() > 0) {
                    String albumPath = Environment.getExternalStorageDirectory() + File.separator + editText.getText().toString() + "/";
                    Intent in = new Intent(activity, AllImageActivity.class);
                    in.putExtra("albumPath", albumPath);
                    startActivity(in);
                    dialog.dismiss();
                }
            }
        });
        Button cancel = (Button) dialog.findViewById(R.id.btnCancelAlbum);
        cancel.setTypeface(typeface);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Puts the shared action bar back to its browsing state, with select-all hidden and add and
     * sort shown. Called when the view is built, after a delete and on deselect.
     */
    private void restoreActionBar() {
        MainActivity.selectAllButton.setVisibility(View.GONE);
        MainActivity.addAlbumButton.setVisibility(View.VISIBLE);
        MainActivity.sortAlbumButton.setVisibility(View.VISIBLE);
    }

    /**
     * Deletes every entry the album's folder lists, and the MediaStore row whose _data equals that
     * entry's path. It then removes the folder once it lists nothing, and finally resets the
     * selection state.
     */
    public class DeleteAlbumTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        ArrayList<AlbumItem> albums = new ArrayList<>();
        int position;

        public DeleteAlbumTask(ArrayList<AlbumItem> albums, Integer position) {
            // Uses context, which onAttach(Context) set, because the dialog is built on the
            // calling thread before the task starts.
            progressDialog = new ProgressDialog(context);
            this.albums = albums;
            this.position = position;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // position indexes the list given to the constructor, which is the adapter's list at
            // the time of the menu click.
            String albumPath = albums.get(position).getFolderPath();
            File innerDirectory = new File(albumPath);
            try {
                String[] imagePaths = innerDirectory.list();
                if (imagePaths != null) {
                    for (String str : imagePaths) {
                        String file = innerDirectory.getPath() + "/" + str;
                        File deleteImage = new File(innerDirectory.getPath() + "/" + str);
                        if (deleteImage.exists()) {
                            Log.e("FragmentPhoto", "Delete Album Inside Image : " + deleteImage.getPath());
                            deleteImage.delete();
                            // The row is matched by the same path string the file was built from,
                            // so only rows stored under that exact path are removed.
                            activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{file});
                        }
                    }
                    // The folder is listed again after the deletes and removed only when nothing
                    // is left in it. A null from this second list() throws, and the catch below
                    // logs it and still reaches the flag resets.
                    if (innerDirectory.list().length <= 0) {
                        innerDirectory.delete();
                    }
                }
            } catch (NullPointerException r) {
                r.printStackTrace();
            }
            // Clears the select-all state so the toggle's next tap selects again.
            selectedCount = 0;
            allSelected = false;
            allChecked = false;
            return null;
        }

        /**
         * Runs on the UI thread after the deletes. The list itself is not edited here, so the grid
         * only changes when a later load refills albums.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            restoreActionBar();
            albumAdapter.notifyDataSetChanged();
            progressDialog.dismiss();
            deleteDialog.dismiss();
        }

        /**
         * onPreExecute already runs on the UI thread, where runOnUiThread runs the block at once,
         * so the spinner shows before doInBackground starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @SuppressWarnings("deprecation")
                @Override
                public void run() {
                    progressDialog.setMessage("Loading...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            });
        }
    }

    /**
     * Moves the album's image files into a sibling folder named newName and re-registers each one
     * with MediaStore. The old folder is removed only if it ends up empty. Example:
     * /sdcard/Pics/Old holding a.jpg and notes.txt, renamed to "New", gives
     * /sdcard/Pics/New/a.jpg, and Old is kept because notes.txt stays in it.
     */
    public class RenameAlbumTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        ArrayList<AlbumItem> albums = new ArrayList<>();
        int position;
        String newName;

        public RenameAlbumTask(ArrayList<AlbumItem> albums, Integer position, String newName) {
            progressDialog = new ProgressDialog(context);
            this.albums = albums;
            this.position = position;
            this.newName = newName;
        }

        @Override
        protected Void doInBackground(Void... params) {
            File innerDirectory = new File(albums.get(position).getFolderPath());
            String parentPath = innerDirectory.getParent();
            // The target sits in the same parent as the old folder, so the rename changes only the
            // last path segment.
            File renameDirectory = new File(parentPath + "/" + newName);

            String[] imagePaths = innerDirectory.list();
            if (imagePaths != null) {
                for (String str : imagePaths) {
                    File file = new File(innerDirectory + "/" + str);
                    File file2 = new File(renameDirectory + "/" + str);
                    if (file.exists()) {
                        String fileName = file.getPath().substring(file.getPath().lastIndexOf("/") + 1);
                        // Only .jpg, .jpeg, .png and .gif names, in all-lower or all-upper case,
                        // are moved; a name such as a.Jpg stays in the old folder.
                        if (fileName.endsWith(".jpg") || fileName.endsWith(".JPG") || fileName.endsWith(".jpeg") || fileName.endsWith(".JPEG")
                                || fileName.endsWith(".png") || fileName.endsWith(".PNG") || fileName.endsWith(".gif") || fileName.endsWith(".GIF")) {
                            // The target folder is created only once an image is found, so an
                            // album with no matching files creates nothing; later calls find it
                            // existing.
                            renameDirectory.mkdirs();
                            // When renameTo fails, the file stays where it was and MediaStore is
                            // not changed for it.
                            if (file.renameTo(file2)) {
                                // The new row is inserted before the old one is deleted.
                                // DATE_TAKEN is set to the time of the rename, so moved images
                                // take that as their date.
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                                values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                                values.put(MediaStore.MediaColumns.DATA, file2.getPath());
                                activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                activity.getContentResolver().
                                        delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{file.getPath()});
                            }
                        }
                    }
                }
            }

            // list() returns null once the folder no longer exists; either that or an empty folder
            // leads to the delete.
            if (innerDirectory.list() == null || innerDirectory.list().length == 0) {
                innerDirectory.delete();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            albumAdapter.notifyDataSetChanged();
            progressDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            activity.runOnUiThread(new Runnable() {
                @SuppressWarnings("deprecation")
                @Override
                public void run() {
                    progressDialog.setMessage("Loading...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            });
        }
    }

    /**
     * The list last passed to onItemClick, read while building the intent extras there.
     */
    private ArrayList<AlbumItem> selectedAlbums;

    /**
     * Prefills the field with the album's current name; the trimmed text then becomes the new
     * folder name in RenameAlbumTask.
     */
    private void showRenameDialog(ArrayList<AlbumItem> albumItems, Integer position) {
        final Dialog dialog = new Dialog(activity, R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rename_dialog);
        dialog.setCancelable(true);
        TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
        title.setTypeface(typeface);
        final EditText editText = (EditText) dialog.findViewById(R.id.edit1);
        editText.setText(albumItems.get(position).getName());
        editText.setTypeface(typeface);
        Button done = (Button) dialog.findViewById(R.id.btnDoneRename);
        done.setTypeface(typeface);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The length check runs on the trimmed text, so an entry of only spaces does
                // nothing.
                if (editText.getText().toString().trim().length() > 0) {
                    String newName = editText.getText().toString().trim();
                    new RenameAlbumTask(albumItems, position, newName).execute();
                    dialog.dismiss();
                }
            }
        });
        Button cancel = (Button) dialog.findViewById(R.id.btnCancelRename);
        cancel.setTypeface(typeface);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * PopupMenu is used only to inflate the menu and hold the click listener. MenuPopupHelper
     * shows that menu with icons forced on, and RestrictedApi is suppressed because MenuBuilder
     * and MenuPopupHelper are support-library internals.
     */
    @SuppressLint("RestrictedApi")
    private void showAlbumPopupMenu(final ArrayList<AlbumItem> albumItems, final Integer position, View view, android.support.v4.app.FragmentActivity host) {
        android.support.v7.view.ContextThemeWrapper ctw = new android.support.v7.view.ContextThemeWrapper(activity, R.style.MyPopupMenu);
        PopupMenu popupMenu = new PopupMenu(ctw, view);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returns true for every item, including ids not listed, so the click is always
                // consumed here.
                switch (item.getItemId()) {
                    case R.id.menu_details:
                        showAlbumDetails(albumItems, position);
                        break;

                    case R.id.menu_rename:
                        showRenameDialog(albumItems, position);
                        break;

                    case R.id.menu_delete:
                        showDeleteDialog(albumItems, position);
                        break;
                }
                return true;
            }
        });

        MenuPopupHelper menuPopup = new MenuPopupHelper(getContext(), (MenuBuilder) popupMenu.getMenu(), view);
        menuPopup.setForceShowIcon(true);
        menuPopup.setGravity(Gravity.END);
        menuPopup.show();
    }

    /**
     * Set to albums.size() by selectAll and to 0 by deselectAll and after a delete; allSelected
     * follows the same three writers.
     */
    private int selectedCount = 0;
    private boolean allSelected = false;

    /**
     * albums is null until the first load finishes and again after onDestroy(), so select-all must not run
     * then.
     */
    private void selectAll() {
        for (int i = 0; i < albums.size(); i++) {
            albums.get(i).setSelected(true);
        }
        // The count equals the list size, so with 7 albums it becomes 7.
        selectedCount = albums.size();
        allSelected = true;
        allChecked = true;
        albumAdapter.notifyDataSetChanged();
    }

    /**
     * Also calls restoreActionBar, which hides the select-all button again.
     */
    private void deselectAll() {
        for (int i = 0; i < albums.size(); i++) {
            albums.get(i).setSelected(false);
        }
        selectedCount = 0;
        allSelected = false;
        allChecked = false;
        albumAdapter.notifyDataSetChanged();
        restoreActionBar();
    }

    private void updateEmptyState(ArrayList<AlbumItem> folders) {
        // An empty list shows the hint layout in place of the grid; one or more albums shows the
        // grid.
        if (folders.size() < 1) {
            gridView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts image files directly in the folder on disk, not the paths from MediaStore, and sums
     * their lengths. Example: a.jpg of 1,000 bytes, b.PNG of 2,000 bytes and c.txt give "2 Files."
     * and 3,000 bytes passed to formatFileSize. The date shown is the folder's lastModified,
     * printed with Date.toString.
     */
    private void showAlbumDetails(ArrayList<AlbumItem> albumItems, Integer position) {
        detailDialog = new Dialog(activity, R.style.ThemeWithCorners);
        detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        detailDialog.setContentView(R.layout.album_detail_dialog);
        detailDialog.setTitle("Details");
        detailDialog.setCancelable(true);
        TextView txtTitle = (TextView) detailDialog.findViewById(R.id.txtTitle);
        TextView txtNameHint = (TextView) detailDialog.findViewById(R.id.hintname);
        TextView txtName = (TextView) detailDialog.findViewById(R.id.txtAlbumName);
        TextView txtPathHint = (TextView) detailDialog.findViewById(R.id.hintpath);
        TextView txtPath = (TextView) detailDialog.findViewById(R.id.txtAlbumPath);
        TextView txtSizeHint = (TextView) detailDialog.findViewById(R.id.hintsize);
        TextView txtSize = (TextView) detailDialog.findViewById(R.id.txtAlbumSize);
        TextView txtItemHint = (TextView) detailDialog.findViewById(R.id.hintitem);
        TextView txtItem = (TextView) detailDialog.findViewById(R.id.txtAlbumItem);
        TextView txtDateHint = (TextView) detailDialog.findViewById(R.id.hintdate);
        TextView txtDate = (TextView) detailDialog.findViewById(R.id.txtAlbumCreatedOn);
        TextView cancel = (TextView) detailDialog.findViewById(R.id.btnCloseDialog);

        File albumDir = new File(albumItems.get(position).getFolderPath());
        String[] imagePaths = albumDir.list();

        long totalSize = 0L;
        int noOfItems = 0;
        if (imagePaths != null) {
            for (String str : imagePaths) {
                File file = new File(albumDir + "/" + str);
                // Entries removed between list() and this check are skipped rather than counted
                // with length 0.
                if (file.exists()) {
                    String fileName = file.getPath().substring(file.getPath().lastIndexOf("/") + 1);
                    if (fileName.endsWith(".jpg") || fileName.endsWith(".JPG") || fileName.endsWith(".jpeg") || fileName.endsWith(".JPEG")
                            || fileName.endsWith(".png") || fileName.endsWith(".PNG") || fileName.endsWith(".gif") || fileName.endsWith(".GIF")) {
                        noOfItems++;
                        totalSize += file.length();
                    }
                }
            }
        }
        File file = new File(albumItems.get(position).getFolderPath());
        // File.lastModified returns 0 when the folder is missing, which prints as the epoch date.
        Date lastModified = new Date(file.lastModified());
        txtName.setText("" + albumItems.get(position).getName());
        txtPath.setText(albumItems.get(position).getFolderPath());
        txtSize.setText(FileUtils.formatFileSize(activity, totalSize));
        txtItem.setText(noOfItems + " Files.");
        txtDate.setText("" + lastModified);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailDialog.dismiss();
            }
        });
        applyTypeface((ViewGroup) detailDialog.findViewById(android.R.id.content));
        detailDialog.show();
    }

    /**
     * Confirms before deleting. The delete button starts DeleteAlbumTask and closes this dialog,
     * and the task dismisses deleteDialog again when it finishes.
     */
    private void showDeleteDialog(final ArrayList<AlbumItem> albumItems, final Integer position) {
        deleteDialog = new Dialog(activity, R.style.ThemeWithCorners);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(R.layout.delete_image_album_dialog);
        deleteDialog.setTitle("Delete Image");
        deleteDialog.setCancelable(true);
        TextView title = (TextView) deleteDialog.findViewById(R.id.txtTitle);
        title.setTypeface(typeface);
        TextView exithint = (TextView) deleteDialog.findViewById(R.id.exithint1);
        exithint.setTypeface(typeface);

        Button delete = (Button) deleteDialog.findViewById(R.id.btndeleteimage);
        delete.setTypeface(typeface);
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DeleteAlbumTask(albumItems, position).execute();
                deleteDialog.dismiss();
            }
        });
        Button cancel = (Button) deleteDialog.findViewById(R.id.btncanceldelete);
        cancel.setTypeface(typeface);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    /**
     * Portrait gives 2 columns, each half the screen width; any other orientation gives 4, each a
     * quarter. For example, 1080 px wide in portrait gives 540 px cells, and 1920 px wide in
     * landscape gives 480 px. With no adapter yet, only the column count is set.
     */
    private void updateColumns(int orientation) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        if (albumAdapter != null) {
            int deviceWidth = orientation == Configuration.ORIENTATION_PORTRAIT ? displayMetrics.widthPixels / 2 : displayMetrics.widthPixels / 4;
            albumAdapter.setImageSize(deviceWidth);
        }

        gridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 4);
    }

    /**
     * Called after the storage permission is granted. The no-argument Handler binds to the calling
     * thread's looper, and the permission callback runs on the main thread.
     */
    private void registerMediaObserver() {
        // 1001 reloads, 2001 shows the loader, 2002 shows the albums, 2005 reports a failed query
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001:
                        loadAlbums();
                        return;
                    case 2001:
                        loader.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.INVISIBLE);
                        return;

                    case 2002:
                        // The list object is kept and refilled rather than replaced, so every
                        // holder of the albums reference, such as the sort dialog, keeps the same
                        // instance.
                        if (albums == null) {
                            albums = new ArrayList<AlbumItem>();
                        }
                        albums.clear();
                        albums.addAll((ArrayList<AlbumItem>) msg.obj);
                        setupAlbumGrid();
                        return;
                    case 2005:
                        loader.setVisibility(View.GONE);
                        errorText.setVisibility(View.VISIBLE);
                        return;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
        // The observer is bound to the handler, so onChange runs on the handler's thread, and its
        // loadAlbums call waits there in the join for the earlier loader to stop. With
        // notifyForDescendants false, changes posted only to individual item URIs below the
        // images URI start no reload.
        mediaObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                loadAlbums();
            }
        };
        activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mediaObserver);
        // The first load is queued through the handler rather than started directly, so it begins
        // after the current callback returns.
        sendHandlerMessage(1001);
    }

    /**
     * Builds the callback before any sort button click can hand it to a FileSortingDialog.
     */
    private void initLoadCallback() {
        loadCallback = new DefaultLoadCallback();
    }

    /**
     * The saved sort name and type from GalleryPrefs are applied to albums before the adapter is
     * built on that same list, so any reordering applySort makes in place shows in the grid.
     */
    @SuppressWarnings("unchecked")
    private void setupAlbumGrid() {
        updateEmptyState(albums);
        new FileSortingDialog(activity, albums, loadCallback).applySort(GalleryPrefs.getPref(activity, ItemSortingDialog.NAME_KEY), GalleryPrefs.getPref(activity, ItemSortingDialog.TYPE_KEY));
        albumAdapter = new ImageAlbumAdapter(activity, getContext(), albums);
        gridView.setAdapter(albumAdapter);
        loader.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        int orientation = getResources().getConfiguration().orientation;
        updateColumns(orientation);
        albumAdapter.setListener(new ResultCallback() {
            @Override
            public void onItemLongClick(Object albumItems, Object position) {
                onItemLongClick((ArrayList<AlbumItem>) albumItems, (Integer) position);
            }

            public void onItemLongClick(ArrayList<AlbumItem> albumItems, Integer position) {
            }

            public void onMoreClick(ArrayList<AlbumItem> albumItems, Integer position, View view) {
                showAlbumPopupMenu(albumItems, position, view, getActivity());
            }


            public void onItemClick(final ArrayList<AlbumItem> albumItems, Integer position) {
                selectedAlbums = albumItems;
                Intent intent = new Intent(activity, InnerImageSelectActivity.class);
                intent.putExtra("bucketid", selectedAlbums.get(position).getBucketId());
                intent.putExtra("album", selectedAlbums.get(position).getName());
                startActivityForResult(intent, 2000);
            }

            @Override
            public void onItemClick(Object albumItems, Object position) {
                onItemClick((ArrayList<AlbumItem>) albumItems, (Integer) position);
            }

            @Override
            public void onMoreClick(Object albumItems, Object position, Object view) {
                onMoreClick((ArrayList<AlbumItem>) albumItems, (Integer) position, (View) view);
            }
        });
    }

    /**
     * The font asset is loaded through activity, so activity must already be set by onAttach(Activity)
     * when this runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_photo, container, false);
        storageHelper = new AppPreferences(getActivity());
        albumSelectLayout = rootView.findViewById(R.id.layout_album_select);
        typeface = android.graphics.Typeface.createFromAsset(activity.getAssets(), "fonts/SignikaNegative-Regular.ttf");
        // The select-all icon starts unselected, matching the starting value of allChecked.
        MainActivity.selectAllButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.hintMainPhotoLayout);
        errorText = (TextView) rootView.findViewById(R.id.text_view_error);
        errorText.setVisibility(View.INVISIBLE);
        loader = (ProgressBar) rootView.findViewById(R.id.loader);
        gridView = (GridView) rootView.findViewById(R.id.grid_view_album_select);
        restoreActionBar();
        initLoadCallback();
        MainActivity.sortAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current albums instance, which the 2002 case refills in place rather
                // than replacing.
                new FileSortingDialog(activity, albums, loadCallback).showSortDialog();
            }
        });
        MainActivity.selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (allChecked) {
                    deselectAll();
                    MainActivity.selectAllButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
                } else {
                    selectAll();
                    MainActivity.selectAllButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_selected));
                }
            }
        });
        MainActivity.addAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddAlbumDialog();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            if (captureUri != null) {
                Uri imageUri = captureUri;
                Log.e("FragmentPhoto", "onActivityResult: " + imageUri.getPath());
                registerImage(imageUri.getPath());
            } else {
                Toast.makeText(activity, "Error while capturing Image", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (requestCode == REQUEST_CAMERA_CODE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                registerMediaObserver();
            } else {
                checkCameraPermission();
            }
        } catch (Exception e) {
            Log.e("FragmentPhoto", "onRequestPermissionsResult: " + e);
        }
    }

    /**
     * Picks the snackbar by whether the system advises a rationale for CAMERA: the rationale
     * snackbar re-requests, and the other one opens the app's settings.
     */
    private void checkCameraPermission() {
        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
            showPermissionRationale();
        } else {
            showPermissionSettingsPrompt();
        }
    }

    /**
     * The snackbar stays until acted on, and its action repeats the storage request, which loops
     * back through onRequestPermissionsResult.
     */
    private void showPermissionRationale() {
        Snackbar.make(albumSelectLayout, getString(R.string.permission_info), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.permission_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestStoragePermission();
                    }
                })
                .show();
    }

    /**
     * Opens this app's details screen in system settings, built from its package name and the
     * scheme in R.string.permission_package. The result of request 1000 is not read; loading
     * starts again through the request made on the next onStart.
     */
    private void showPermissionSettingsPrompt() {
        Snackbar.make(albumSelectLayout, getString(R.string.permission_force), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.permission_settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        Uri uri = Uri.fromParts(getString(R.string.permission_package), activity.getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 1000);
                    }
                })
                .show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;

    }


    @Override
    public void onAttachFragment(android.support.v4.app.Fragment childFragment) {

        super.onAttachFragment(childFragment);
    }

    /**
     * Called on every onStart, so each start passes through onRequestPermissionsResult and, if the
     * permission is granted, registers a new observer and loads.
     */
    public void requestStoragePermission() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        requestPermissions(permissions, REQUEST_CAMERA_CODE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                activity.onBackPressed();

                return true;
        }

        return false;
    }

    @Override
    public String getParentPath(String path) {
        File f = new File(path);
        return f.getAbsoluteFile().getParent();
    }

    @Override
    public ArrayList<String> getBucketPaths(String albumId) {
        ArrayList<String> listOfAllImages = new ArrayList<>();
        Cursor cursor = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "bucket_display_name"},
                MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{albumId}, null);
        if (cursor.moveToFirst()) {
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            do {
                String path = cursor.getString(dataColumn);
                File img = new File(path);
                org.apache.commons.io.FilenameUtils.getExtension(img.getName());
                listOfAllImages.add(path);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listOfAllImages;
    }

    /**
     * Inserts a MediaStore row for the file at imagePath, with image/jpg as the type and the
     * current time as DATE_TAKEN.
     */
    public void registerImage(String imagePath) {
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");

        values.put(MediaStore.MediaColumns.DATA, imagePath);

        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        requestStoragePermission();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mediaObserver != null) {
            stopLoadThread();
            activity.getContentResolver().unregisterContentObserver(mediaObserver);
            mediaObserver = null;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateColumns(newConfig.orientation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        albums = null;
        if (albumAdapter != null) {
            albumAdapter.release();
        }
        gridView.setOnItemClickListener(null);
    }
}
