/*
 * Shows the device's videos grouped into albums, one per MediaStore bucket, in a grid, and lets
 * the user open, select, sort, rename, delete and inspect those albums. onStart asks for storage
 * permission, and a grant runs setupObservers. That creates the handler, registers a content
 * observer on the external video URI and posts 1001 so that loadAlbums starts. AlbumLoader reads
 * MediaStore on a background thread and posts the grouped list back with 2002, and showAlbums then
 * sorts it with the saved preferences and builds a new adapter. Selection state lives in
 * selectedCount, selectionMode and allSelected, and it drives the static toolbar buttons on
 * MainActivity. onStop stops the loader, unregisters the observer and drops the handler, and
 * onDestroy clears albums and releases the adapter.
 */
package com.torreto.gallerylocker.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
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
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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
import com.torreto.gallerylocker.adapter.VideoAlbumAdapter;
import com.torreto.gallerylocker.activity.AllVideoActivity;
import com.torreto.gallerylocker.activity.InnerVideoSelectActivity;
import com.torreto.gallerylocker.activity.MainActivity;
import com.torreto.gallerylocker.callback.FilesCallback;
import com.torreto.gallerylocker.callback.ResultCallback;
import com.torreto.gallerylocker.model.AlbumItem;
import com.torreto.gallerylocker.helper.FileUtils;
import com.torreto.gallerylocker.helper.GalleryPrefs;
import com.torreto.gallerylocker.view.FileSortingDialog;
import com.torreto.gallerylocker.view.ItemSortingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * UI-thread fields such as albums, adapter and the selection flags are read by the handler and the
 * click listeners, while AlbumLoader only reads adapter and handler from its own thread before
 * posting to the handler.
 */
public class VideoAlbumFragment extends BaseMediaFragment {
    private GridView gridView;
    private Typeface typeface;
    private VideoAlbumAdapter adapter;
    private TextView errorText;
    private ProgressBar progressBar;
    /**
     * Anchor view for the indefinite permission snackbars.
     */
    protected View anchorView;

    /**
     * Created in setupObservers and set to null in onStop, so sendMessage and AlbumLoader check it
     * for null before posting.
     */
    private Handler handler;
    /**
     * The list the grid shows. The 2002 case clears and refills it in place rather than replacing
     * it, and onDestroy sets it to null.
     */
    private ArrayList<AlbumItem> albums;
    private ContentObserver contentObserver;
    /**
     * At most one load runs at a time, because startLoader stops this thread before it replaces
     * it.
     */
    private Thread loaderThread;
    private Uri capturedUri;
    /**
     * Given to every FileSortingDialog, which reports the sorted list back through it so that
     * AlbumCallback can rebuild the grid.
     */
    private FilesCallback albumCallback;
    private Dialog detailsDialog;
    /**
     * Counts albums marked selected. selectAll sets it to the list size, deselectAll sets it to 0,
     * and toggleSelection moves it by one.
     */
    private int selectedCount = 0;
    /**
     * While selectionMode is true, a tap on an album toggles its mark instead of opening it.
     * allSelected picks which action the select-all button takes next.
     */
    private boolean selectionMode = false, allSelected = false;
    private RelativeLayout emptyHintLayout;

    /**
     * The list handed in by the latest tap, used to read the bucket id and name of the tapped
     * album.
     */
    private ArrayList<AlbumItem> selectedAlbums;

    public static VideoAlbumFragment newInstance() {
        VideoAlbumFragment fragment = new VideoAlbumFragment();
        return fragment;
    }

    /**
     * Calls stopLoader first, so that an older load is interrupted and joined before the new
     * thread starts. The join blocks the calling thread until the old loader returns.
     */
    private void startLoader(Runnable runnable) {
        stopLoader();
        loaderThread = new Thread(runnable);
        loaderThread.start();
    }

    /**
     * The text field starts with the album's current bucketName. Done passes the trimmed text to
     * RenameAlbumTask, so "  Trips " becomes "Trips".
     */
    private void showRenameDialog(final ArrayList<AlbumItem> albums, final Integer position) {
        final Dialog dialog = new Dialog(getActivity(),
                R.style.ThemeWithCorners);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rename_dialog);
        dialog.setCancelable(true);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(typeface);

        final EditText edit1 = (EditText) dialog.findViewById(R.id.edit1);
        edit1.setText(albums.get(position).bucketName);
        edit1.setTypeface(typeface);

        Button btnDoneRename = (Button) dialog.findViewById(R.id.btnDoneRename);
        btnDoneRename.setTypeface(typeface);
        btnDoneRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-blank name starts the rename, and the dialog stays open otherwise.
                if (edit1.getText().toString().trim().length() > 0) {
                    String newName = edit1.getText().toString().trim();
                    new RenameAlbumTask(albums, position, newName).execute((Void[]) null);
                    dialog.dismiss();
                }

            }
        });

        Button btnCancelRename = (Button) dialog.findViewById(R.id.btnCancelRename);
        btnCancelRename.setTypeface(typeface);
        btnCancelRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Inflates popup_menu for the tapped album and sends delete, rename and details to their
     * dialogs with the same list and position. The listener returns true for any item id.
     */
    @SuppressLint("RestrictedApi")
    private void showPopupMenu(final ArrayList<AlbumItem> albums, final Integer position, View v) {
        PopupMenu popup = new PopupMenu(getContext(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_delete: {
                        showDeleteDialog(albums, position);
                        break;
                    }
                    case R.id.menu_rename: {
                        showRenameDialog(albums, position);
                        break;
                    }
                    case R.id.menu_details: {
                        showDetailsDialog(albums, position);
                        break;
                    }
                }
                return true;
            }
        });

        // The menu is shown through MenuPopupHelper rather than popup.show() so that item icons
        // can be forced visible and the menu aligned to the end of the anchor view. This
        // support-library helper is why the method carries SuppressLint.
        MenuPopupHelper popupHelper = new MenuPopupHelper(getContext(), (MenuBuilder) popup.getMenu(), v);
        popupHelper.setForceShowIcon(true);
        popupHelper.setGravity(Gravity.END);
        popupHelper.show();
    }

    /**
     * Runs when the storage request is refused or returns empty. If the system says a rationale
     * should be shown for the CAMERA permission, the explanation snackbar appears; otherwise the
     * snackbar that links to the app settings appears.
     */
    private void checkCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                getActivity(),
                android.Manifest.permission.CAMERA)) {
            showPermissionRationale();
        } else {
            showPermissionSettingsPrompt();
        }
    }

    /**
     * The snackbar stays until its action is pressed. The action asks for storage permission
     * again, which leads back to onRequestPermissionsResult.
     */
    private void showPermissionRationale() {
        Snackbar.make(anchorView, getString(R.string.permission_info),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.permission_ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestStoragePermission();
                            }
                        })

                .show();
    }

    /**
     * Shown when no rationale is expected. Its action opens this app's details screen in the
     * system settings, where the user can grant the permission by hand.
     */
    private void showPermissionSettingsPrompt() {
        Snackbar.make(anchorView, getString(R.string.permission_force),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.permission_settings),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Build intent that displays the App settings screen.
                                Intent intent = new Intent();
                                intent.setAction(
                                        android.provider.Settings
                                                .ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The URI scheme comes from a string resource and the package name
                                // from the activity, so the settings screen opens on this app.
                                Uri uri =
                                        Uri.fromParts(getString(R.string.permission_package),
                                                getActivity().getPackageName(), null);
                                // With NO_HISTORY the settings activity is not kept in the back
                                // stack after the user leaves it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.setData(uri);
                                startActivityForResult(intent, 1000);
                            }
                        })
                .show();
    }

    /**
     * All list refreshes go through this handler. The loader thread only posts messages, 2002 with
     * the new list, and the handler applies them on the thread that created it. 2001 shows the
     * spinner, 2002 shows the loaded albums, 2005 shows the error text and 1001 starts a reload.
     */
    private void setupObservers() {
        // The no-argument Handler binds to the looper of the thread that creates it. Here that is
        // the main thread, because onRequestPermissionsResult calls setupObservers, so every case
        // below may touch views.
        handler = new Handler() {

            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 2001: {
                        progressBar.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.INVISIBLE);
                        break;
                    }

                    case 2002: {
                        // albums is null after onDestroy() runs, so the next load starts a new list.
                        if (null == albums) {
                            albums = new ArrayList<>();
                        }
                        albums.clear();
                        // msg.obj is the albumsLocal list that AlbumLoader built. Clearing and
                        // adding, instead of assigning, keeps the same albums object for anything
                        // else that holds it.
                        albums.addAll((ArrayList<AlbumItem>) msg.obj);
                        showAlbums();
                        break;
                    }

                    case 2005: {
                        progressBar.setVisibility(View.GONE);
                        errorText.setVisibility(View.VISIBLE);
                        break;
                    }

                    case 1001: {
                        loadAlbums();
                        break;
                    }

                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };

        // Passing the handler makes onChange run on the main thread, where loadAlbums starts a new
        // loader thread. With notifyForDescendants set to false, only notifications on this exact
        // URI or its ancestors reach the observer.
        contentObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                loadAlbums();
            }
        };

        getActivity().getContentResolver().registerContentObserver(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false,
                contentObserver);

        // The first load goes through a 1001 message rather than a direct call, so it runs on the
        // handler's thread after setupObservers has returned.
        android.os.Message message = handler.obtainMessage();
        message.what = 1001;
        message.sendToTarget();
    }

    /**
     * Runs on the main thread after each 2002. It updates the empty hint, applies the sort saved
     * in GalleryPrefs through FileSortingDialog, and binds a new adapter over albums with columns
     * sized for the current orientation.
     */
    private void showAlbums() {
        updateEmptyState(albums);
        final FileSortingDialog dialog = new FileSortingDialog(getActivity(), albums, albumCallback);
        dialog.applySort(GalleryPrefs.getPref(getActivity(), ItemSortingDialog.NAME_KEY),
                GalleryPrefs.getPref(getActivity(), ItemSortingDialog.TYPE_KEY));
        // A new adapter is built on every load. Once one exists, AlbumLoader no longer posts 2001,
        // so reloads keep the old grid visible instead of showing the spinner.
        adapter = new VideoAlbumAdapter(getActivity(), getContext(), albums);

        gridView.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        updateColumns(getResources().getConfiguration().orientation);
        adapter.setListener(new ResultCallback<ArrayList<AlbumItem>, Integer, View>() {

            // Not part of the callback interface, so it is reached only through onItemClick.
            // Outside selection mode it opens InnerVideoSelectActivity with the "bucketid" and
            // "album" extras for request 2000; inside it, it toggles the album's mark.
            public void openAlbum(ArrayList<AlbumItem> albumItems, Integer position) {
                //do for open a single album file
                selectedAlbums = albumItems;
                if (!selectionMode) {
                    Intent intent = new Intent(getActivity(), InnerVideoSelectActivity.class);
                    intent.putExtra("bucketid", selectedAlbums.get(position).bucketId);
                    intent.putExtra("album", selectedAlbums.get(position).bucketName);
                    startActivityForResult(intent, 2000);
                } else {
                    toggleSelection(selectedAlbums, position);
                }


            }

            @Override
            public void onMoreClick(ArrayList<AlbumItem> albumItems, Integer position, View view) {
                //do for open a popup menu
                showPopupMenu(albumItems, position, view);
            }

            @Override
            public void onItemClick(ArrayList<AlbumItem> albumItems, Integer position) {
                openAlbum(albumItems, position);
            }

            // A long press does nothing here.
            @Override
            public void onItemLongClick(ArrayList<AlbumItem> albumItems, Integer position) {
            }
        });
    }

    /**
     * Marks every album and sets the count to the list size, so 5 albums give selectedCount 5. It
     * then shows the selection toolbar and redraws the grid.
     */
    private void selectAll() {
        for (int i = 0; i < albums.size(); i++) {
            albums.get(i).selected = true;
        }

        selectedCount = albums.size();
        selectionMode = true;
        allSelected = true;
        showSelectionToolbar();
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears every mark, resets the count and both flags, redraws the grid and restores the
     * default toolbar.
     */
    private void deselectAll() {
        for (int i = 0; i < albums.size(); i++) {
            albums.get(i).selected = false;
        }

        selectedCount = 0;
        selectionMode = false;
        allSelected = false;
        adapter.notifyDataSetChanged();
        showDefaultToolbar();
    }

    /**
     * Built once in onCreateView and reused by every FileSortingDialog.
     */
    private void createAlbumCallback() {
        albumCallback = new AlbumCallback();
    }

    private void loadAlbums() {
        startLoader(new AlbumLoader());
    }

    /**
     * Returns at once if no thread has started or the last one has finished. Otherwise it
     * interrupts the thread and waits for it, which ends once AlbumLoader sees the interrupt
     * between cursor rows or finishes its work.
     */
    private void stopLoader() {
        if (null != loaderThread) {
            if (!loaderThread.isAlive())
                return;

            loaderThread.interrupt();
            try {
                loaderThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * MainActivity's buttons are static. The default layout shows sort and add and hides
     * select-all.
     */
    private void showDefaultToolbar() {
        MainActivity.sortAlbumButton.setVisibility(View.VISIBLE);
        MainActivity.selectAllButton.setVisibility(View.GONE);
        MainActivity.addAlbumButton.setVisibility(View.VISIBLE);
    }

    /**
     * The selection layout shows select-all and sort and hides add.
     */
    private void showSelectionToolbar() {
        MainActivity.selectAllButton.setVisibility(View.VISIBLE);
        MainActivity.addAlbumButton.setVisibility(View.GONE);
        MainActivity.sortAlbumButton.setVisibility(View.VISIBLE);
    }

    /**
     * A list with one or more albums shows the grid, and an empty list hides the grid and shows
     * the hint layout instead.
     */
    private void updateEmptyState(ArrayList<AlbumItem> data) {
        if (data.size() >= 1) {
            emptyHintLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.GONE);
            emptyHintLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts only files directly in the album folder whose extension ends in mp4, 3gp or mkv, in
     * all-lower or all-upper case. For example, a.mp4 (10 MB), b.MKV (5 MB) and c.jpg give "2
     * Files." and 15 MB, while x.Mp4 would be skipped.
     */
    private void showDetailsDialog(final ArrayList<AlbumItem> albums, final Integer position) {
        detailsDialog = new Dialog(getActivity(), R.style.ThemeWithCorners);
        detailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        detailsDialog.setContentView(R.layout.album_detail_dialog);
        detailsDialog.setTitle("Details");
        detailsDialog.setCancelable(true);

        TextView txtTitle = (TextView) detailsDialog.findViewById(R.id.txtTitle);
        TextView hintName = (TextView) detailsDialog.findViewById(R.id.hintname);
        TextView txtAlbumName = (TextView) detailsDialog.findViewById(R.id.txtAlbumName);
        TextView hintPath = (TextView) detailsDialog.findViewById(R.id.hintpath);
        TextView txtAlbumPath = (TextView) detailsDialog.findViewById(R.id.txtAlbumPath);
        TextView hintSize = (TextView) detailsDialog.findViewById(R.id.hintsize);
        TextView txtAlbumSize = (TextView) detailsDialog.findViewById(R.id.txtAlbumSize);
        TextView hintItem = (TextView) detailsDialog.findViewById(R.id.hintitem);
        TextView txtAlbumItem = (TextView) detailsDialog.findViewById(R.id.txtAlbumItem);
        TextView hintDate = (TextView) detailsDialog.findViewById(R.id.hintdate);
        TextView txtAlbumCreatedOn = (TextView) detailsDialog.findViewById(R.id.txtAlbumCreatedOn);

        TextView btnCloseDialog = (TextView) detailsDialog.findViewById(R.id.btnCloseDialog);

        long totalSize = 0;
        final File albumDir = new File(albums.get(position).folderPath);
        // File.list returns null when the path is not a readable directory, and then the count and
        // size both stay 0.
        String[] filesToCopy = albumDir.list();
        int noOfFiles = 0;
        if (filesToCopy != null) {
            for (String fileName : filesToCopy) {
                File f = new File(albumDir + "/" + fileName);

                if (f.exists()) {
                    String cType = FileUtils.getExtension(f);
                    if (cType.endsWith("mp4") || cType.endsWith("MP4") ||
                            cType.endsWith("3gp") || cType.endsWith("3GP") ||
                            cType.endsWith("mkv") || cType.endsWith("MKV")) {
                        totalSize = totalSize + f.length();
                        noOfFiles++;
                    }
                }
            }
        }

        File file = new File(albums.get(position).folderPath);
        // This is the folder's last-modified time, shown under the created-on field.
        // File.lastModified returns 0 for a missing path, which shows as the epoch.
        long lastModified = file.lastModified();
        Date date = new Date(lastModified);

        txtAlbumName.setText("" + albums.get(position).bucketName);
        txtAlbumPath.setText(albums.get(position).folderPath);
        txtAlbumSize.setText(FileUtils.formatFileSize(getActivity(), totalSize));
        txtAlbumItem.setText("" + noOfFiles + " Files.");
        txtAlbumCreatedOn.setText("" + date);

        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailsDialog.dismiss();
            }
        });
        applyTypeface((ViewGroup) detailsDialog.findViewById(android.R.id.content));
        detailsDialog.show();
    }

    /**
     * Confirming runs DeleteAlbumTask on the same list and position and closes the dialog at once;
     * cancel only closes it.
     */
    private void showDeleteDialog(final ArrayList<AlbumItem> albums, final Integer position) {
        final Dialog dialog = new Dialog(getActivity(),
                R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_video_album_dialog);
        dialog.setCancelable(true);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(typeface);

        TextView exithint1 = (TextView) dialog.findViewById(R.id.exithint1);
        exithint1.setTypeface(typeface);

        Button btndeleteimage = (Button) dialog.findViewById(R.id.btndeleteimage);
        btndeleteimage.setTypeface(typeface);
        btndeleteimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DeleteAlbumTask(albums, position).execute((Void[]) null);
                dialog.dismiss();
            }
        });

        Button btncanceldelete = (Button) dialog.findViewById(R.id.btncanceldelete);
        btncanceldelete.setTypeface(typeface);
        btncanceldelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Portrait uses 2 columns and any other orientation uses 4. The image size is the screen width
     * divided by the same count: 1080 px in portrait gives 540, and 1920 px in landscape gives
     * 480. The size is set only once an adapter exists.
     */
    private void updateColumns(int orientation) {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        int columns = 4;
        int width = metrics.widthPixels / columns;

        if (null != adapter) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = metrics.widthPixels / 2;
            }
            adapter.setImageSize(width);
        }

        columns = orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 4;
        gridView.setNumColumns(columns);
    }

    /**
     * When the handler is null, before a grant or after onStop, the message is dropped, so loader
     * posts made then have no effect.
     */
    private void sendMessage(int msgWhat) {
        if (null == handler) {
            return;
        }

        Message message = handler.obtainMessage();
        message.what = msgWhat;
        message.sendToTarget();
    }

    /**
     * Builds a path under the external storage root from the typed name, with a trailing slash, so
     * "Trips" becomes "<root>/Trips/". It hands that path to AllVideoActivity as "albumPath" and
     * creates no folder here. The text is not trimmed, so any text of nonzero length is accepted.
     */
    public void showAddAlbumDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setCancelable(true);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setText("Add Video Album");
        txtTitle.setTypeface(typeface);

        final EditText edit1 = (EditText) dialog.findViewById(R.id.edit1);
        edit1.setTypeface(typeface);

        Button btnDoneAlbum = (Button) dialog.findViewById(R.id.btnDoneAlbum);
        btnDoneAlbum.setTypeface(typeface);
        btnDoneAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edit1.getText().toString().length() > 0) {
                    String albumPath = Environment.getExternalStorageDirectory() + File.separator + edit1.getText().toString() + "/";
                    Intent intent = new Intent(getActivity(), AllVideoActivity.class);
                    intent.putExtra("albumPath", albumPath);
                    startActivity(intent);
                    dialog.dismiss();
                }

            }
        });

        Button btnCancelAlbum = (Button) dialog.findViewById(R.id.btnCancelAlbum);
        btnCancelAlbum.setTypeface(typeface);
        btnCancelAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup container, Bundle savedInstance) {
        View view = li.inflate(R.layout.fragment_video, container, false);
        anchorView = view.findViewById(R.id.layout_album_select);
        typeface = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/SignikaNegative-Regular.ttf");
        errorText = (TextView) view.findViewById(R.id.text_view_error);
        errorText.setVisibility(View.INVISIBLE);
        progressBar = (ProgressBar) view.findViewById(R.id.loader);
        gridView = (GridView) view.findViewById(R.id.grid_view_album_select);
        emptyHintLayout = (RelativeLayout) view.findViewById(R.id.hintMainVideoListLayout);
        showDefaultToolbar();
        createAlbumCallback();
        MainActivity.sortAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sort dialog works on the current albums list and reports its result through
                // albumCallback.
                final FileSortingDialog dialog = new FileSortingDialog(getActivity(), albums, albumCallback);
                dialog.showSortDialog();
            }
        });

        MainActivity.selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // allSelected decides the direction: a full selection is cleared, and anything
                // else becomes a full selection. The icon is swapped to match.
                if (allSelected) {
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
            public void onClick(View v) {
                showAddAlbumDialog();
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                if (capturedUri != null) {
                    Uri uri = capturedUri;
                    Log.e("FragmentPhoto", "onActivityResult: " + uri.getPath());
                    addToMediaStore(uri.getPath());
                } else {
                    Toast.makeText(getActivity(), "Error while capturing Image", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // 222 is the storage permission request
        if (requestCode == 222 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission has been granted.
            setupObservers();

        } else {
            checkCameraPermission();
        }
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
    public void onAttachFragment(android.support.v4.app.Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    // albums selecttion fot multiselect
    public void toggleSelection(ArrayList<AlbumItem> albums ,int position) {
        selectionMode = true;
        boolean selected = albums.get(position).selected;
        albums.get(position).selected = !selected;

        if (albums.get(position).selected) {
            selectedCount += 1;
        } else {
            selectedCount -= 1;
        }

        if (selectedCount <= 0) {
            selectionMode = false;
            allSelected = false;
            showDefaultToolbar();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks for read and write storage together under code 222. It is called from onStart and from
     * the rationale snackbar, and the answer arrives in onRequestPermissionsResult.
     */
    public void requestStoragePermission() {
        requestPermissions(
                new String[]{
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                222);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Receives the sorted list from FileSortingDialog and binds a new adapter over that list, with
     * the same tap and menu behaviour as showAlbums. The albums field is left as it is.
     */
    class AlbumCallback implements FilesCallback {
        @Override
        public void onFilesLoaded(ArrayList<AlbumItem> files) {
            updateEmptyState(files);
            adapter = new VideoAlbumAdapter(getActivity(), getContext(), files);
            gridView.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            updateColumns(getResources().getConfiguration().orientation);
            adapter.setListener(new ResultCallback<ArrayList<AlbumItem>, Integer, View>() {

                public void openAlbum(ArrayList<AlbumItem> albumItems, Integer position) {
                    //do for open a single album file
                    selectedAlbums = albumItems;
                    if (!selectionMode) {
                        Intent intent = new Intent(getActivity(), InnerVideoSelectActivity.class);
                        intent.putExtra("bucketid", selectedAlbums.get(position).bucketId);
                        intent.putExtra("album", selectedAlbums.get(position).bucketName);
                        startActivityForResult(intent, 2000);
                    } else {
                        toggleSelection(selectedAlbums, position);
                    }

                }

                @Override
                public void onMoreClick(ArrayList<AlbumItem> albumItems, Integer position, View view) {
                    //do for open a popup menu
                    showPopupMenu(albumItems, position, view);
                }

                @Override
                public void onItemClick(ArrayList<AlbumItem> albumItems, Integer position) {
                    openAlbum(albumItems, position);
                }

                @Override
                public void onItemLongClick(ArrayList<AlbumItem> albumItems, Integer position) {
                }
            });
        }
    }

    @Override
    public String getParentPath(String path) {
        File myFile = new File(path);
        return myFile.getAbsoluteFile().getParent();
    }

    public void addToMediaStore(String path) {
        ContentValues values = new ContentValues();
        long time = System.currentTimeMillis();
        values.put(MediaStore.Video.Media.DATE_TAKEN, time);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
        values.put(MediaStore.MediaColumns.DATA, path);
        getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                values);
    }

    /**
     * Returns the DATA path of every video row in the bucket, in the provider's default order, or
     * an empty list when the cursor has no rows.
     */
    public ArrayList<String> getVideoPaths(String bucketId) {
        ArrayList<String> paths = new ArrayList<>();
        ContentResolver contentResolver = getActivity().getContentResolver();
        Cursor cursor =
                contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{
                                MediaStore.Video.Media.DATA,
                                MediaStore.Video.Media.BUCKET_DISPLAY_NAME
                        },
                        "bucket_id = ?",
                        new String[]{bucketId},
                        null);
        if (cursor.moveToFirst()) {
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            int bucketDisplayColumn =
                    cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            do {
                String data = cursor.getString(dataColumn);
                paths.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return paths;
    }

    /**
     * Runs on loaderThread and never touches views. Results and the spinner and error states reach
     * the main thread only as handler messages.
     */
    private class AlbumLoader  implements Runnable {

        @Override
        public void run() {
            // Background priority keeps the MediaStore scan from competing with the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            if (adapter == null) {
                sendMessage(2001);
            }

            ContentResolver cr = getActivity().getContentResolver();

            String colls[] = {BaseColumns._ID,
                    MediaStore.Video.VideoColumns.BUCKET_ID,
                    MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.VideoColumns.DATA};

            Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, colls, null, null, null);

            // A null cursor means the provider query failed, so 2005 shows the error text and no
            // list is posted.
            if (cursor == null) {
                sendMessage(2005);
            } else {

                ArrayList<AlbumItem> albumsLocal = new ArrayList<>();
                ArrayList<String> bucketIdList = new ArrayList<>();
                if (cursor != null) {
                    // one entry per bucket
                    while (cursor.moveToNext()) {
                        // stopLoader interrupts and then joins, so this check keeps that join
                        // short. On interrupt albums is left as it was and no 2002 is sent.
                        if (Thread.interrupted()) {
                            cursor.close();
                            return;
                        }
                        AlbumItem item = new AlbumItem();
                        item.bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID));

                        // The first row seen for a bucket sets its name, path and folder, and
                        // later rows of that bucket are skipped. Rows in buckets A, B, A give two
                        // albums. Each new bucket also costs one extra query in getVideoPaths.
                        if (!bucketIdList.contains(item.bucketId)) {
                            item.bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME));
                            // Images.Media.DATA names the same "_data" column as the video DATA
                            // column, so it reads the video's file path.
                            item.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                            item.folderPath = getParentPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                            item.id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                            item.videoPaths = getVideoPaths(""+item.bucketId);
                            albumsLocal.add(item);
                            bucketIdList.add(item.bucketId);
                        }
                    }
                    cursor.close();

                    Message msg = new Message();
                    msg.what = 2002;
                    msg.obj = albumsLocal;
                    // The new list goes to the handler with 2002, which refills albums on the
                    // thread the grid reads it on.
                    if (null != handler) {
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * Deletes every file directly inside the album folder, whatever its type, and removes each
     * one's MediaStore row by exact path. It then removes the folder if nothing is left and resets
     * the selection state. onPostExecute restores the toolbar and redraws the grid, but the task
     * does not edit the list.
     */
    public class DeleteAlbumTask extends AsyncTask<Void, Void, Void> {
        /**
         * This dialog is replaced in onPreExecute before it is shown.
         */
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        ArrayList<AlbumItem> albums = new ArrayList<>();
        int position;

        public DeleteAlbumTask(ArrayList<AlbumItem> albums, final Integer position) {
            super();
            this.albums = albums;
            this.position = position;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String albumPath = albums.get(position).folderPath;

            final File albumDir = new File(albumPath);

            try {
                String[] filesToCopy = albumDir.list();
                if (filesToCopy != null) {
                    for (String fileName : filesToCopy) {
                        // The path is built from the listed name, so a subfolder is also tried.
                        // File.delete fails on a non-empty folder, and the album folder then
                        // stays.
                        File f = new File(albumDir.getPath() + "/" + fileName);
                        String filePath = albumDir.getPath() + "/" + fileName;

                        if (f.exists()) {
                            f.delete();
                            getActivity().getContentResolver().delete(
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Video.Media.DATA + "=?", new String[]{filePath}
                            );

                        }
                    }
                    // If this second listing returns null, the NullPointerException is caught
                    // below and the folder is kept.
                    if (albumDir.list().length <= 0) {
                        albumDir.delete();
                    }
                }
            } catch (NullPointerException exception) {
                exception.printStackTrace();
            }
            selectedCount = 0;
            selectionMode = false;
            allSelected = false;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            showDefaultToolbar();
            adapter.notifyDataSetChanged();
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Moves only the video files, using the same extension rule as the details dialog, into a
     * sibling folder named newName. The folder is created when the first match is found. Each
     * successful move adds a MediaStore row for the new path and removes the old one. For example,
     * /x/Trips with a.mp4 and notes.txt renamed to "Travel" moves a.mp4 to /x/Travel, while
     * notes.txt and /x/Trips stay.
     */
    public class RenameAlbumTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        ArrayList<AlbumItem> albums = new ArrayList<>();
        int position;
        String newName;

        public RenameAlbumTask(ArrayList<AlbumItem> albums, final Integer position, String newName) {
            super();
            this.albums = albums;
            this.position = position;
            this.newName = newName;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String albumPath = albums.get(position).folderPath;

            final File albumDir = new File(albumPath);
            String albumParentPath = albumDir.getParent();
            final File renamedDir = new File(albumParentPath + "/" + newName);

            String[] filesToCopy = albumDir.list();
            if (filesToCopy != null) {
                for (String fileName : filesToCopy) {
                    File f = new File(albumDir + "/" + fileName);
                    File f1 = new File(renamedDir + "/" + fileName);

                    if (f.exists()) {
                        String cType = FileUtils.getExtension(f);
                        if (cType.endsWith("mp4") || cType.endsWith("MP4") ||
                                cType.endsWith("3gp") || cType.endsWith("3GP") ||
                                cType.endsWith("mkv") || cType.endsWith("MKV")) {
                            // The target folder is made only once a video file is found, so a
                            // folder with no videos creates nothing.
                            if (!renamedDir.isDirectory()) {
                                renamedDir.mkdirs();
                            }

                            // renameTo returns false on failure, and then the file and its
                            // MediaStore row are left untouched.
                            if (f.renameTo(f1)) {
                                ContentValues values = new ContentValues();
                                long time = System.currentTimeMillis();
                                values.put(MediaStore.Video.Media.DATE_TAKEN, time);
                                values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
                                values.put(MediaStore.MediaColumns.DATA, f1.getPath());
                                getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                        values);
                                getActivity().getContentResolver().delete(
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                        MediaStore.Video.Media.DATA + "=?", new String[]{f.getPath()}
                                );
                            }


                        }
                    }
                }
            }
            // The old folder is removed only if it no longer lists anything, or if listing it
            // returns null.
            if (albumDir.list() == null || albumDir.list().length == 0) {
                albumDir.delete();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The list entries are not changed here, so the grid keeps the old bucketName until
            // the next load.
            adapter.notifyDataSetChanged();
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Unlike DeleteAlbumTask, this task shows the dialog created when the field was
            // initialised.
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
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

        if (null != contentObserver) {
            stopLoader();
            getActivity().getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;

            if (null != handler) {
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
        if (null != adapter) {
            adapter.release();
        }
        gridView.setOnItemClickListener(null);
    }
}
