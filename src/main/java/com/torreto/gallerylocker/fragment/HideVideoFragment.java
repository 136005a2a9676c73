/*
 * Shows the hidden videos in a grid and lets the user select some and restore them, either to a
 * matching stored original path or to a backup folder. It also offers rename, details and delete
 * for an album item through a popup menu. The list lives in static fields (videos, adapter, fList)
 * that the click callbacks, the background tasks and the sort listener all read and replace.
 * onCreateView loads and orders the list, builds the adapter and wires the adapter callbacks and
 * the MainActivity select-all and sort buttons. The tasks do file and MediaStore work off the main
 * thread and end in reloadVideos, which rebuilds the list on the UI thread. Selection state sits
 * in selectionMode, selectedCount and allSelected, which toggleSelection, selectAll and
 * clearSelection keep in step.
 */
package com.torreto.gallerylocker.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torreto.gallerylocker.R;
import com.torreto.gallerylocker.adapter.HidePhotoUriAdapter;
import com.torreto.gallerylocker.activity.MainActivity;
import com.torreto.gallerylocker.activity.VideoEditor;
import com.torreto.gallerylocker.callback.EventCallback;
import com.torreto.gallerylocker.callback.FolderListListener;
import com.torreto.gallerylocker.callback.Marker;
import com.torreto.gallerylocker.model.MediaItem;
import com.torreto.gallerylocker.helper.AppPreferences;
import com.torreto.gallerylocker.helper.FileUtils;
import com.torreto.gallerylocker.helper.GalleryPrefs;
import com.torreto.gallerylocker.view.FolderSortingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Extends BaseMediaFragment, which supplies loadVideos and applyTypeface as they are called here.
 */
public class HideVideoFragment extends BaseMediaFragment {

    /**
     * Replaced with a new instance by reloadVideos and onFoldersLoaded, so code that stored an
     * earlier reference would not see later lists.
     */
    public static HidePhotoUriAdapter adapter;
    /**
     * Holds the list that the grid shows and that the selection methods scan. It is static, so the
     * sort listener, the tasks and the button handlers all work on one list. Reloads reassign it
     * rather than clear it.
     */
    public static ArrayList<MediaItem> videos;
    /**
     * Set by the adapter callbacks to the list the adapter passed in, before they index into it
     * with the given position.
     */
    public static ArrayList<MediaItem> fList;
    /**
     * Assigned in onAttach(Context). It is used for toasts, and the task classes read it when they
     * build their ProgressDialog fields.
     */
    private Context context;
    private FloatingActionButton unlockButton;
    private GridView gridView;
    private ProgressDialog progressDialog;
    private Typeface typeface;
    /**
     * Compared against the request code in onActivityResult, together with deleteRequestCode
     * below.
     */
    private int editRequestCode = 444;
    private int deleteRequestCode = 555;
    /**
     * Rebuilt by initDialogHandler whenever the adapter is rebuilt.
     */
    private Marker dialogHandler;
    /**
     * Records the parentPath of the item last tapped through onItemClick.
     */
    private String albumPath;

    /**
     * True while at least one item is selected. It changes how onItemLongClick behaves.
     */
    private boolean selectionMode = false;
    /**
     * Counts selections as toggleSelection adds and removes them. selectAll sets it from the real
     * selected flags instead.
     */
    private int selectedCount = 0;
    /**
     * Only selectAll sets this to true. It decides whether the select-all button clears or
     * selects.
     */
    private boolean allSelected = false;

    /**
     * Read for isLockStatus, which gates the top buttons, and for the stored oldPath list used by
     * RecoverVideoTask.
     */
    private AppPreferences prefs;

    /**
     * The hint view shown instead of the grid when loadVideos returns no items.
     */
    private RelativeLayout noVideoLayout;

    /**
     * Handed to FolderSortingDialog, which reports a re-ordered list back through it.
     */
    private FolderListListener videoListListener;

    /**
     * This only partitions the list by isFolder. Any other ordering has to be in the list
     * before this runs.
     */
    private void sortVideos() {

        // Sorts the static list in place. Any adapter already holding the list only shows the new
        // order after it is rebuilt or notified.
        Collections.sort(videos, new Comparator<MediaItem>() {

            //-1 - less than, 1 - greater than, 0 - equal, all inversed for descending
            @Override
            public int compare(MediaItem o1, MediaItem o2) {
                // Reversing the Boolean order puts items with isFolder == true first, because
                // false sorts before true. Collections.sort is stable, so each group keeps its
                // earlier order. For example, [A(false), B(true), C(false)] becomes [B, A, C].
                return Boolean.compare(o2.isFolder, o1.isFolder);
            }
        });

    }

    /**
     * Assigns a new listener object, so every FolderSortingDialog built afterwards reports to this
     * instance.
     */
    private void initVideoListener(){

        videoListListener = new VideoListListenerImpl();

    }

    /**
     * Builds the details dialog for one item. The size is the sum of the lengths of files in the
     * item's parentPath whose names end in .mp4, .3gp or .mkv, matched only in all-lower or
     * all-upper case. For example, a.mp4 at 10 MB, b.MKV at 5 MB and c.txt give 15 MB, and a name
     * ending .Mp4 would not be counted. The date shown is the item file's own last-modified time.
     */
    private void showAlbumDetails(final ArrayList<MediaItem> fList, final Integer currentPosition) {
        final Dialog dialog = new Dialog(getActivity(), R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.album_detail_dialog);
        dialog.setTitle("Details");
        dialog.setCancelable(true);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView hintAlbumName = (TextView) dialog.findViewById(R.id.hintname);
        TextView txtAlbumName = (TextView) dialog.findViewById(R.id.txtAlbumName);
        TextView hintPath = (TextView) dialog.findViewById(R.id.hintpath);
        TextView txtPath = (TextView) dialog.findViewById(R.id.txtAlbumPath);
        TextView hintAlbumSize = (TextView) dialog.findViewById(R.id.hintsize);
        TextView txtAlbumSize = (TextView) dialog.findViewById(R.id.txtAlbumSize);
        TextView hintAlbumItem = (TextView) dialog.findViewById(R.id.hintitem);
        TextView txtnoOfItem = (TextView) dialog.findViewById(R.id.txtAlbumItem);
        TextView hintAlbumDate = (TextView) dialog.findViewById(R.id.hintdate);
        TextView txtDate = (TextView) dialog.findViewById(R.id.txtAlbumCreatedOn);
        TextView btnClose = (TextView) dialog.findViewById(R.id.btnCloseDialog);

        final String path = fList.get(currentPosition).parentPath;

        final File dir = new File(path);

        // File.list returns null when the path is not a readable directory. In that case the loop
        // is skipped and the size stays 0.
        final String[] children = dir.list();

        long folderSize = 0;
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                // Concatenating a File uses its path string, so this gives parentPath plus "/"
                // plus the child name.
                String childPath = dir + "/" + children[i];

                final File newFile = new File(childPath);
                if (newFile.exists()) {
                    String oldPath = newFile.getPath();
                    String fileName = oldPath.substring(oldPath.lastIndexOf("/") + 1);
                    if (fileName.endsWith(".mp4") || fileName.endsWith(".MP4") || fileName.endsWith(".3gp") || fileName.endsWith(".3GP") || fileName.endsWith(".mkv") || fileName.endsWith(".MKV")) {

                        folderSize += newFile.length();
                    }
                }
            }
        }

        final File file = new File(fList.get(currentPosition).path);
        // File.lastModified returns 0 for a missing file, which shows up as the epoch.
        long lastModified = file.lastModified();
        Date d = new Date(lastModified);

        txtAlbumName.setText("" + fList.get(currentPosition).name);
        txtPath.setText(fList.get(currentPosition).parentPath);
        txtAlbumSize.setText(FileUtils.formatFileSize(getActivity(), folderSize));
        // The count comes from the item's getChildren(), not from the directory scan above, so the
        // two figures can differ.
        txtnoOfItem.setText(fList.get(currentPosition).getChildren().size() + " Files.");
        // Date.toString formats in the device's default time zone.
        txtDate.setText("" + d);


        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showItemMenu(final ArrayList<MediaItem> fList, final Integer currenPosition, View view) {
        // Wraps the activity in the MyPopupMenu style so the popup picks up that theme.
        android.support.v7.view.ContextThemeWrapper context = new android.support.v7.view.ContextThemeWrapper(getActivity(), R.style.MyPopupMenu);

        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater= popup.getMenuInflater();
        inflater.inflate(R.menu.private_popup_menu, popup.getMenu());
        // Every action gets the same list and position that the adapter passed to onMoreClick.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_rename:
                        showRenameDialog(fList, currenPosition);
                        break;
                    case R.id.menu_details:
                        showAlbumDetails(fList, currenPosition);
                        break;
                    case R.id.menu_delete:
                        showDeleteAlbumDialog(fList, currenPosition);
                        break;
                }
                // Returning true marks the click as handled for any id, including ids that the
                // switch does not list.
                return true;
            }
        });
        // The menu is shown through MenuPopupHelper, using the popup's own MenuBuilder, so icons
        // can be forced visible and the gravity set. The listener above stays attached to that
        // menu.
        MenuPopupHelper menuHelper = new MenuPopupHelper(getContext(),(android.support.v7.view.menu.MenuBuilder) popup.getMenu(), view);
        menuHelper.setForceShowIcon(true);
        menuHelper.setGravity(Gravity.END);
        menuHelper.show();
    }

    /**
     * Confirms a restore of the selected videos. On confirm it shows the progress dialog stored in
     * the progressDialog field, resets the selection counters and starts RecoverVideoTask. That
     * task dismisses the same field when it finishes, so the field must be assigned before
     * execute.
     */
    private void showUnlockDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.unlock_video_dialog);
        dialog.setTitle("Delete Image");
        dialog.setCancelable(true);
        TextView titleView = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView hintView = (TextView) dialog.findViewById(R.id.exithint1);
        titleView.setTypeface(typeface);
        hintView.setTypeface(typeface);

        Button confirmButton = (Button) dialog.findViewById(R.id.btndeleteimage);
        confirmButton.setTypeface(typeface);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Loading...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();

                // Only the counters are reset here. The items keep their selected flags, which
                // getSelectedVideos reads on the next line, until the reload at the end of the
                // task replaces the list.
                allSelected = false;
                selectionMode = false;
                selectedCount = 0;

                ArrayList<MediaItem> selectedVideos = getSelectedVideos();
                new RecoverVideoTask(selectedVideos).execute();

                dialog.dismiss();
            }
        });

        Button cancelButton = (Button) dialog.findViewById(R.id.btncanceldelete);
        cancelButton.setTypeface(typeface);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Selection state: the unlock button appears and the add-album button is hidden.
     */
    private void showSelectionToolbar() {
        MainActivity.addAlbumButton.setVisibility(View.GONE);
        MainActivity.selectAllButton.setVisibility(View.VISIBLE);
        unlockButton.setVisibility(View.VISIBLE);
        MainActivity.sortAlbumButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only the unlock button changes between the two states. Select-all and sort stay visible in
     * both, and add-album stays hidden.
     */
    private void hideSelectionToolbar() {
        MainActivity.selectAllButton.setVisibility(View.VISIBLE);
        unlockButton.setVisibility(View.GONE);
        MainActivity.addAlbumButton.setVisibility(View.GONE);
        MainActivity.sortAlbumButton.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the flag on every item, folders included, and resets all three counters. The
     * select-all icon is left for the caller to change.
     */
    private void clearSelection() {
        int size = videos.size();
        for (int i = 0; i < size; i++)
            videos.get(i).selected = false;
        selectedCount = 0;
        selectionMode = false;
        allSelected = false;

        hideSelectionToolbar();
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks only non-folder items, so folder entries never join a restore.
     */
    private void selectAll() {
        int size = videos.size();
        MediaItem currentVideo;

        for(int i = 0; i < size; i++) {
            if(videos.get(i).isFolder == false) {
                currentVideo = videos.get(i);
                currentVideo.selected = true;
            }
        }
        // The count is recounted from the flags rather than added to, so items that were already
        // selected are not counted twice. For example, with 3 videos and 1 already selected, the
        // result is 3 and not 4.
        selectedCount = getSelectedVideos().size();
        selectionMode = true;
        allSelected = true;
        showSelectionToolbar();
        adapter.notifyDataSetChanged();
    }

    /**
     * Scans the static list in order and returns a new list holding the same MediaItem objects
     * whose selected flag is set.
     */
    private ArrayList<MediaItem> getSelectedVideos() {
        ArrayList<MediaItem> selectedVideos = new ArrayList<>();

        int size = videos.size();
        for (int i = 0; i < size; i++) {
            if (videos.get(i).selected) {
                selectedVideos.add(videos.get(i));
            }
        }
        return selectedVideos;
    }

    private void reloadVideos() {
        // Posted to the UI thread because RecoverVideoTask calls this from doInBackground, and the
        // view and adapter work below needs the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // commit only schedules the transaction, so the lines below run first on the
                // current views. When the transaction runs, detach and attach rebuild the view
                // through onCreateView, which loads and sorts the list again.
                getFragmentManager().beginTransaction().detach(HideVideoFragment.this).attach(HideVideoFragment.this).commit();
                videos = new ArrayList<>();
                videos = loadVideos(getActivity());

                sortVideos();
                // A new adapter gets no listener here. Tap handling relies on the onCreateView
                // that the re-attach triggers.
                adapter = new HidePhotoUriAdapter(getActivity(), getContext(), videos);
                gridView.setAdapter(adapter);
                HideVideoFragment.this.updateGridColumns(getResources().getConfiguration().orientation);
                initDialogHandler();
                // Resets the icon to unselected to match a freshly loaded list.
                MainActivity.selectAllButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
            }
        });
    }

    private void initDialogHandler(){

        dialogHandler = new DialogHandlerImpl();

    }

    /**
     * Confirming starts DeleteAlbumTask for the item. That task removes every entry in the item's
     * parent folder, not only the videos.
     */
    private void showDeleteAlbumDialog(final ArrayList<MediaItem> fList, final Integer currentPosition) {
        final Dialog dialog = new Dialog(getActivity(), R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_image_album_dialog);
        dialog.setTitle("Delete Video");
        dialog.setCancelable(true);
        TextView titleView = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView hintView = (TextView) dialog.findViewById(R.id.exithint1);
        titleView.setTypeface(typeface);
        hintView.setTypeface(typeface);

        Button deleteButton = (Button) dialog.findViewById(R.id.btndeleteimage);
        deleteButton.setTypeface(typeface);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DeleteAlbumTask(fList, currentPosition).execute();
                dialog.dismiss();
            }
        });

        Button cancelButton = (Button) dialog.findViewById(R.id.btncanceldelete);
        cancelButton.setTypeface(typeface);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens with the item's current name filled in.
     */
    private void showRenameDialog(final ArrayList<MediaItem> fList, final Integer currentPosition) {
        final Dialog dialog = new Dialog(getActivity(), R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rename_dialog);
        dialog.setCancelable(true);
        TextView titleView = (TextView) dialog.findViewById(R.id.txtTitle);
        titleView.setTypeface(typeface);

        final EditText edit1 = (EditText) dialog.findViewById(R.id.edit1);

        edit1.setText(fList.get(currentPosition).name);
        edit1.setTypeface(typeface);

        final Button btnDoneRename = (Button) dialog.findViewById(R.id.btnDoneRename);
        btnDoneRename.setTypeface(typeface);
        btnDoneRename.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Empty or blank text leaves the dialog open.
                if (edit1.getText().toString().trim().length() > 0) {

                    // The trimmed text becomes the new folder's name, next to the old one. For
                    // example, a parentPath of /x/Hidden/Trip with the name Beach moves the videos
                    // to /x/Hidden/Beach.
                    final String newPathName = edit1.getText().toString().trim();

                    new RenameAlbumTask(fList, currentPosition, newPathName).execute();
                    dialog.dismiss();
                }
            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancelRename);
        btnCancel.setTypeface(typeface);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Only passes through to super. The context field is set in the Context overload further down.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view in a fixed order: load, show grid or hint, apply the saved sort, put
        // folders first, build the adapter, set columns, then wire the callbacks and buttons.
        View v = inflater.inflate(R.layout.hide_video_fragment, container, false);

        prefs = new AppPreferences(getActivity());

        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SignikaNegative-Regular.ttf");

        gridView = (GridView)v.findViewById(R.id.grid_view_private_video_album);
        noVideoLayout = (RelativeLayout)v.findViewById(R.id.hintNoHideVideoLayout);
        unlockButton = (FloatingActionButton) v.findViewById(R.id.btnVideoUnloackButton);

        videos = new ArrayList<>();
        videos = loadVideos(getActivity());

        // With no items, the grid and the unlock button are hidden and only the hint layout shows.
        if(videos.size() >= 1) {
            noVideoLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.GONE);
            unlockButton.setVisibility(View.GONE);
            noVideoLayout.setVisibility(View.VISIBLE);
        }

        // The saved name and type sort choices are read from GalleryPrefs and handed to this
        // dialog through applySort.
        FolderSortingDialog sortingDialog = new FolderSortingDialog(getActivity(), videos, videoListListener);

        String sNamePref = GalleryPrefs.getPref(getActivity(), FolderSortingDialog.NAME_KEY);
        String sTypePref = GalleryPrefs.getPref(getActivity(), FolderSortingDialog.TYPE_KEY);
        sortingDialog.applySort(sNamePref, sTypePref);

        initVideoListener();
        // This runs after applySort. The stable partition then keeps whatever order the list has
        // at this point inside each isFolder group.
        sortVideos();
        adapter = new HidePhotoUriAdapter(getActivity(), getContext(), videos);

        gridView.setAdapter(adapter);
        updateGridColumns(getResources().getConfiguration().orientation);

        // onMoreClick opens the item menu, onItemLongClick opens a video unless selection is
        // active, and onItemClick starts or changes the selection. VideoListListenerImpl registers
        // the same handlers on its own adapter.
        adapter.setListener(new EventCallback<ArrayList<MediaItem>, Integer, Boolean, View>() {
            @Override
            public void onMoreClick(ArrayList<MediaItem> items, Integer position, View v, Boolean isAlbum) {
                showItemMenu(items, position, v);
            }

            @Override
            public void onItemLongClick(ArrayList<MediaItem> items, Integer position, Boolean isAlbum, View v) {
                fList = new ArrayList<>();
                fList = items;

                // In selection mode a tap toggles the item instead of opening it, and an album
                // only shows a toast.
                if (selectionMode) {
                    if (isAlbum == true) {
                        Toast.makeText(context, "isPrivateAlbum", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    toggleSelection(fList, position);
                    return;
                }

                // From here on the item is opened rather than selected.
                final String albumPathItem = fList.get(position).path;

                int dotIndex = albumPathItem.lastIndexOf(".");
                final String extension = albumPathItem.substring(dotIndex);

                // Only the six listed suffixes open VideoEditor. An item with any other ending
                // does nothing on this path.
                if (albumPathItem.endsWith(".mp4") || albumPathItem.endsWith(".MP4") || albumPathItem.endsWith(".3gp") || albumPathItem.endsWith(".3GP") || albumPathItem.endsWith(".mkv") || albumPathItem.endsWith(".MKV")){
                    Intent i = new Intent(getActivity(), VideoEditor.class);
                    // The extras carry the path, the list size and this position under these exact
                    // keys, so the receiving activity has to read the same key names.
                    i.putExtra("imagePath", fList.get(position).path);
                    i.putExtra("totalimage", fList.size());
                    i.putExtra("currenrtPosition", position);
                    i.putExtra("arrayType", "private");
                    i.putExtra("activityname", "HideVideoFragment");
                    startActivity(i);
                }
            }

            @Override
            public void onItemClick(ArrayList<MediaItem> items, Integer position, Boolean isAlbum, View v) {
                fList = new ArrayList<>();
                fList = items;

                // An album never starts selection. A first plain tap enters selection mode
                // with this item selected.
                if (isAlbum) {
                    Toast.makeText(context, "isPrivateAlbum", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stored before the toggle, even if the toggle ends up clearing the selection.
                albumPath = fList.get(position).parentPath;
                // The toolbar is shown first. If the toggle drops the count to 0, toggleSelection
                // hides it again. For example, tapping the only selected item takes the count from
                // 1 to 0 and ends selection mode.
                showSelectionToolbar();
                toggleSelection(fList, position);
            }
        });

        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks the item flags directly, not selectedCount.
                if(getSelectedVideos().size() > 0) {
                    showUnlockDialog();
                } else {
                    Toast.makeText(getActivity(), "Select photo", Toast.LENGTH_LONG).show();
                }

            }
        });

        MainActivity.selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An isLockStatus of 0 or 1 only shows a toast. Any other value lets the button
                // act.
                int selectedOption = prefs.getInt("isLockStatus", 0);

                if (selectedOption == 0) {
                    Toast.makeText(context, "Please Set Security!!", Toast.LENGTH_SHORT).show();
                } else if (selectedOption == 1) {
                    Toast.makeText(context, "Please Enter Passcode!!", Toast.LENGTH_SHORT).show();
                } else {

                    // Because only selectAll sets allSelected, items picked one by one do not
                    // count. A press after such picks selects everything rather than clearing.
                    if (allSelected) {
                        clearSelection();
                        MainActivity.selectAllButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
                    } else {

                        if (videos.size() >= 1) {
                            selectAll();
                            MainActivity.selectAllButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_selected));
                        } else {
                            Toast.makeText(context, "No Videos Found!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        MainActivity.sortAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int selectedOption = prefs.getInt("isLockStatus", 0);

                if (selectedOption == 0) {
                    Toast.makeText(context, "Please Set Security!!", Toast.LENGTH_SHORT).show();
                } else if (selectedOption == 1) {
                    Toast.makeText(context, "Please Enter Passcode!!", Toast.LENGTH_SHORT).show();
                } else {

                    if(videos.size() >= 1) {
                        // A fresh dialog is built over the current static list on each press,
                        // reporting back to videoListListener.
                        FolderSortingDialog sortingDialog = new FolderSortingDialog(getActivity(), videos, videoListListener);
                        sortingDialog.show();
                    } else {
                        Toast.makeText(context, "No Videos Found!!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Together with applyTypeface, this finishes setup after the listeners are attached.
        initDialogHandler();
        applyTypeface((ViewGroup) v.findViewById(R.id.rootview));
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The edit code reloads only on RESULT_OK, while the delete code reloads for any result.
        if (resultCode == Activity.RESULT_OK && requestCode == editRequestCode) {
            reloadVideos();
        } else if (requestCode == deleteRequestCode) {
            reloadVideos();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Tasks built after this point get this context for their progress dialogs.
        this.context = context;
    }

    @Override
    public void onAttachFragment(android.support.v4.app.Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    /**
     * Flips one item's flag and moves the count by one instead of recounting, so the count stays
     * right only while each call matches one flip. For example, selecting two items gives 2;
     * deselecting both gives 0, which ends selection mode and clears allSelected.
     */
    public void toggleSelection(ArrayList<MediaItem> fList, int pos) {
        selectionMode = true;

        // The list comes from the adapter and holds the same objects as the static list, so the
        // flag change is seen by getSelectedVideos and selectAll.
        MediaItem currentVideo = fList.get(pos);
        currentVideo.selected = !currentVideo.selected;

        // The pre-increment or pre-decrement already stores the new value, so the assignment just
        // writes it again.
        selectedCount = (currentVideo.selected) ? ++selectedCount : --selectedCount;

        if (selectedCount <= 0) {
            selectionMode = false;
            allSelected = false;
            hideSelectionToolbar();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Deletes every entry in the chosen item's parentPath, whatever its type. It removes the
     * MediaStore video rows whose data column equals each child's path, then deletes the folder
     * once it is empty.
     */
    private class DeleteAlbumTask extends AsyncTask<String, String, String> {

        private ArrayList<MediaItem> videos = new ArrayList<>();
        private int position;
        /**
         * The dialog is built when the task is constructed, using whatever context holds at that
         * moment. context is assigned in onAttach(Context).
         */
        private ProgressDialog progressDialog = new ProgressDialog(context);

        public DeleteAlbumTask(ArrayList<MediaItem> videos, Integer position) {
            this.videos = videos;
            this.position = position;
        }

        @Override
        protected String doInBackground(String... params) {

            final String path = videos.get(position).parentPath;

            final File dir = new File(path);

            try {
                // A null listing skips both the loop and the folder removal.
                final String[] children = dir.list();
                if (children != null) {
                    for (int i = 0; i < children.length; i++) {
                        String childPath = dir.getPath() + "/" + children[i];

                        final File newFile = new File(dir.getPath() + "/" + children[i]);

                        if (newFile.exists()) {
                            Log.e("HidePhotoFragment", "Delete Album Inside Video : " + newFile.getPath());
                            // File.delete on a child that is a directory only succeeds if that
                            // directory is empty.
                            newFile.delete();

                            // The row is matched on the exact path string built above, so rows
                            // stored under a different form of the path are left in place.
                            getActivity().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.VideoColumns.DATA + "=?", new String[]{childPath});
                        }
                    }

                    final File file = new File(path);
                    // The folder is removed only when nothing is left in it, for example when a
                    // subfolder or a file failed to delete.
                    if (file.list().length <= 0) {
                        file.delete();
                    }
                }

            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after the work, reloading first and then closing this task's
            // own dialog.
            reloadVideos();
            progressDialog.dismiss();
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPreExecute() {
            // onPreExecute already runs on the UI thread, where runOnUiThread runs the Runnable at
            // once.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage("Loading...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false);
                    progressDialog.setIndeterminate(false);
                    progressDialog.show();
                }
            });
        }
    }

    /**
     * Moves only the video files, by suffix, from the item's parentPath into a sibling folder
     * named newName. It inserts a MediaStore row for each file that moves. Other files stay
     * behind, which keeps the old folder from being deleted.
     */
    public class RenameAlbumTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog = new ProgressDialog(context);
        private ArrayList<MediaItem> videos = new ArrayList<>();
        private int position;
        private String newName;

        public RenameAlbumTask(ArrayList<MediaItem> videos, Integer position, String newName) {
            this.videos = videos;
            this.position = position;
            this.newName = newName;

        }

        @Override
        protected Void doInBackground(Void... params) {
            // The folder being renamed is the item's parentPath, not the item's own path.
            final File from = new File(videos.get(position).parentPath);
            final String parentPath = from.getParent();
            final File newAlbum = new File(parentPath + "/" + newName);

            final String[] children = from.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    final File newFile = new File(from + "/" + children[i]);
                    final File destinationFile = new File(newAlbum + "/" + children[i]);
                    if (newFile.exists()) {
                        String oldPath = newFile.getPath();
                        String fileName = oldPath.substring(oldPath.lastIndexOf("/") + 1);

                        if (fileName.endsWith(".mp4") || fileName.endsWith(".MP4") || fileName.endsWith(".3gp") || fileName.endsWith(".3GP") || fileName.endsWith(".mkv") || fileName.endsWith(".MKV")) {

                            // mkdirs is called for each video, and it does nothing once the folder
                            // exists. A folder with no videos never gets a new folder.
                            newAlbum.mkdirs();

                            // When renameTo returns false, the file stays in the old folder and no
                            // row is added.
                            if (newFile.renameTo(destinationFile)) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, System.currentTimeMillis());
                                values.put(MediaStore.Files.FileColumns.MIME_TYPE, "video/*");
                                values.put(MediaStore.MediaColumns.DATA, destinationFile.getPath());
                                // The inserted row carries the new path and the current time as
                                // the date taken.
                                getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }
                    }
                }
            }

            // Remove the old album folder once nothing is left in it
            String[] remaining = from.list();
            // A folder is deleted only when it lists as empty, or when its listing is null.
            if (remaining == null || remaining.length == 0) {
                from.delete();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void Result) {
            // Runs on the UI thread, reloading and then closing this task's own dialog.
            super.onPostExecute(Result);

            reloadVideos();
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage("Loading...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false);
                    progressDialog.setIndeterminate(false);
                    progressDialog.show();
                }
            });
        }
    }

    /**
     * Restores each selected video. It looks for the first stored original path with the same file
     * name and moves the file there. A video with no matching entry goes to a Gallery Backup
     * folder instead. The MediaStore row is inserted and a change notified only for the six video
     * suffixes.
     */
    public class RecoverVideoTask extends AsyncTask<Void, Void, Void> {
        ArrayList<MediaItem> videos = new ArrayList<>();
        /**
         * Reset for each video. It becomes false once any stored entry matches by name, even if
         * that move later fails.
         */
        private boolean unmatched = true;

        public RecoverVideoTask(ArrayList<MediaItem> videos) {
            this.videos = videos;
        }

        @Override
        protected Void doInBackground(Void... params) {
            File oldFile, newFile;

            // Read once before the loop. Removals below update this in-memory list and write it
            // back each time.
            ArrayList<String> oldPathList = prefs.getStringList("oldPath");
            String filePath;
            String oldPath;

            for (int i = 0; i < videos.size(); i++) {

                oldFile = new File(videos.get(i).path);
                filePath = oldFile.getName();

                unmatched = true;
                // Matching uses file names only. For example, a hidden /h/a.mp4 matches a stored
                // /DCIM/Camera/a.mp4, whatever the folders are.
                for (int j = 0; j < oldPathList.size(); j++) {
                    newFile = new File(oldPathList.get(j));
                    oldPath = newFile.getName();

                    if (filePath.equals(oldPath)) {

                        unmatched = false;

                        // The original folder may be gone since the video was hidden.
                        newFile.getParentFile().mkdirs();
                        // A failed move leaves the video hidden and its entry stored.
                        if (!oldFile.renameTo(newFile)) {
                            continue;
                        }
                        // The matched entry is removed and the list saved right after each
                        // successful move. Restores already done stay recorded even if a later
                        // video fails.
                        oldPathList.remove(j);
                        prefs.putStringList("oldPath", oldPathList);

                        ContentValues values = new ContentValues();
                        if (oldPath.endsWith(".mp4") || oldPath.endsWith(".MP4") || oldPath.endsWith(".3gp") || oldPath.endsWith(".3GP") || oldPath.endsWith(".mkv") || oldPath.endsWith(".MKV")) {
                            oldFile.delete();
                            values.put(MediaStore.Video.Media.DATA, newFile.getPath());
                            values.put(MediaStore.Files.FileColumns.MIME_TYPE, "video");
                            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis());
                            values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, System.currentTimeMillis());
                            getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                            getActivity().getContentResolver().notifyChange(Uri.parse("file://" + newFile.getPath()), null);
                            Log.e("HidePhotoFragment", "UnLock Image Count: " + i);
                        }
                    } else {
                        Log.e("HidePhotoFragment", "doInBackground: no match imaggname" + filePath);
                    }
                }
                if(unmatched) {
                    // No original location recorded: move the file to the backup folder
                    Log.e("HidePhotoFragment", "Recover File: " + i + "  " + videos.get(i).path);

                    // The backup folder sits directly under the external storage root and is
                    // created on demand.
                    File backupFolder = new File(Environment.getExternalStorageDirectory() + "/Gallery Backup");
                    if(!backupFolder.exists()) backupFolder.mkdirs();

                    // The file keeps its hidden-side name inside the backup folder.
                    File backupFile = new File(backupFolder + "/" + filePath);
                    // A failed move leaves the video hidden.
                    if (!oldFile.renameTo(backupFile)) {
                        continue;
                    }
                    oldFile.delete();
                    ContentValues values = new ContentValues();
                    if (filePath.endsWith(".mp4") || filePath.endsWith(".MP4") || filePath.endsWith(".3gp") || filePath.endsWith(".3GP") || filePath.endsWith(".mkv") || filePath.endsWith(".MKV")) {
                        values.put(MediaStore.Video.Media.DATA, backupFile.getPath());
                        values.put(MediaStore.Files.FileColumns.MIME_TYPE, "video/*");
                        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis());
                        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, System.currentTimeMillis());
                        getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        getActivity().getContentResolver().notifyChange(Uri.parse("file://" + backupFile.getPath()), null);
                    }

                }
            }
            // reloadVideos posts its work to the UI thread, so the rebuild happens after this
            // method returns. The dialog dismissed next is the field that showUnlockDialog
            // assigned.
            reloadVideos();
            progressDialog.dismiss();
            return null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the column count and item size follow the new orientation. The list itself is not
        // reloaded.
        updateGridColumns(newConfig.orientation);

    }

    /**
     * Portrait uses 2 columns and any other orientation uses 4. Each item is the display width
     * divided by the column count. For example, a width of 1080 in portrait gives 540 px, and a
     * width of 1920 in landscape gives 480 px. The width comes from the whole display, not the
     * grid.
     */
    private void updateGridColumns(int orientation) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);

        // With no adapter yet, only the column count is set.
        if (adapter != null) {
            int row=orientation == Configuration.ORIENTATION_PORTRAIT ? displaymetrics.widthPixels / 2 : displaymetrics.widthPixels / 4;
            adapter.setItemSize(row);
        }

        gridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 2:4);

    }

    /**
     * Receives the list from FolderSortingDialog and copies it into a new static list, so later
     * changes to the dialog's list do not reach the grid. It puts folders first and builds a fresh
     * adapter. The click handlers are registered again because a new adapter has none; they repeat
     * the ones in onCreateView, so a change to one set needs the same change in the other.
     */
    class VideoListListenerImpl implements FolderListListener{

        @Override
        public void onFoldersLoaded(ArrayList<MediaItem> videos) {

            HideVideoFragment.videos = new ArrayList<>();
            HideVideoFragment.videos.addAll(videos);

            sortVideos();
            // The adapter is replaced rather than notified, because the static field now points to
            // a different list object.
            adapter = new HidePhotoUriAdapter(getActivity(), getContext(), HideVideoFragment.videos);
            gridView.setAdapter(adapter);
            updateGridColumns(getResources().getConfiguration().orientation);
            initDialogHandler();

            adapter.setListener(new EventCallback<ArrayList<MediaItem>, Integer, Boolean, View>() {
                @Override
                public void onMoreClick(ArrayList<MediaItem> items, Integer position, View v, Boolean isAlbum) {
                    showItemMenu(items, position, v);
                }

                @Override
                public void onItemLongClick(ArrayList<MediaItem> items, Integer position, Boolean isAlbum, View v) {
                    fList = new ArrayList<>();
                    fList = items;

                    if (selectionMode) {
                        if (isAlbum == true) {
                            Toast.makeText(context, "isPrivateAlbum", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        toggleSelection(fList, position);
                        return;
                    }

                    final String path = fList.get(position).path;

                    int dotIndex = path.lastIndexOf(".");
                    final String extension = path.substring(dotIndex);

                    // Same rule as in onCreateView: only these six suffixes open VideoEditor.
                    if (path.endsWith(".mp4") || path.endsWith(".MP4") || path.endsWith(".3gp") || path.endsWith(".3GP") || path.endsWith(".mkv") || path.endsWith(".MKV")) {

                        Intent i = new Intent(getActivity(), VideoEditor.class);
                        i.putExtra("imagePath", fList.get(position).path);
                        i.putExtra("totalimage", fList.size());
                        i.putExtra("currenrtPosition", position);
                        i.putExtra("arrayType", "private");
                        i.putExtra("activityname", "HideVideoFragment");
                        startActivity(i);
                    }
                }

                @Override
                public void onItemClick(ArrayList<MediaItem> items, Integer position, Boolean isAlbum,View v) {
                    fList = new ArrayList<>();
                    fList = items;

                    if (isAlbum) {
                        Toast.makeText(context, "isPrivateAlbum", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // As in onCreateView, the toolbar is shown before the toggle, and
                    // toggleSelection hides it again if the count reaches 0.
                    albumPath = fList.get(position).parentPath;
                    showSelectionToolbar();
                    toggleSelection(fList, position);
                }
            });

        }
    }

    /**
     * Implements Marker without adding any members. initDialogHandler creates a new instance of it
     * each time.
     */
    class DialogHandlerImpl implements Marker{

    }

}
