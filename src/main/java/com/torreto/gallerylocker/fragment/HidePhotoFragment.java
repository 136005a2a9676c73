/*
 * Shows the hidden photos in a grid and handles what the user can do with them: open one in the
 * editor, select several, unlock them back to their old places, delete or share them, and rename,
 * delete or inspect a whole album from a popup menu. onCreateView loads the list into the static
 * sharedPhotos, sorts it, builds the adapter and wires both the adapter callbacks and the host
 * activity's static toolbar buttons. Selection lives in each item's selected flag plus the
 * selectionMode, selectedCount and selectAllActive fields, and getSelectedPhotos rebuilds the
 * selection from the flags each time it is called. Slow file work runs in AsyncTask subclasses
 * that end by calling reloadPhotos, which detaches and reattaches the fragment and rebuilds the
 * list and adapter.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torreto.gallerylocker.R;
import com.torreto.gallerylocker.activity.ImageEditor;
import com.torreto.gallerylocker.activity.MainActivity;
import com.torreto.gallerylocker.adapter.HidePhotoAdapter;
import com.torreto.gallerylocker.callback.EventCallback;
import com.torreto.gallerylocker.callback.ImageListListener;
import com.torreto.gallerylocker.callback.Marker;
import com.torreto.gallerylocker.model.MediaItem;
import com.torreto.gallerylocker.helper.AppPreferences;
import com.torreto.gallerylocker.helper.FileUtils;
import com.torreto.gallerylocker.helper.GalleryPrefs;
import com.torreto.gallerylocker.view.SortingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Implements View.OnClickListener only for the four bottom-bar icons bound in bindViews; every
 * other click goes through an anonymous listener.
 */
public class HidePhotoFragment extends BaseMediaFragment implements View.OnClickListener {


    /**
     * hostActivity is set in onAttach(Activity) and used by the rename and delete-album dialogs
     * and by the album tasks; appContext, set in onAttach(Context), backs the toasts and the
     * tasks' progress dialogs.
     */
    private Activity hostActivity;
    private Context appContext;
    /**
     * Static, so the adapter outlives any one fragment instance; onCreateView, reloadPhotos and
     * PhotoLoadListener each replace it, and readers see whichever one was set last.
     */
    public static HidePhotoAdapter photoAdapter;
    private ImageListListener photoListener;
    private Marker placeholderListener;
    private GridView gridView;
    /**
     * The list the grid shows, and the one that getSelectedPhotos, selectAll and deselectAll walk;
     * each reload replaces the whole list instead of clearing it.
     */
    public static ArrayList<MediaItem> sharedPhotos;
    private RelativeLayout emptyHintLayout;
    private LinearLayout bottomControlLayout;
    private AppPreferences preferenceHelper;
    private FloatingActionButton unlockButton;
    /**
     * Taken from the parentPath of the item that was long-pressed most recently.
     */
    private String selectedAlbumPath;
    private ImageView editIcon, deleteIcon, wallpaperIcon, shareIcon;
    private int firstRequestCode = 222;
    private int unlockRequestCode = 555;
    /**
     * pickRequestCode, refreshRequestCode and unlockRequestCode are the codes onActivityResult
     * compares against.
     */
    private int pickRequestCode = 333;
    private int refreshRequestCode = 444;


    /**
     * selectionMode decides whether a tap toggles selection or opens the editor; selectedCount
     * follows the flips made by toggleSelection and is reset to the real total by selectAll;
     * selectAllActive decides which way the select-all button toggles.
     */
    private boolean selectionMode = false;
    private int selectedCount = 0;
    private boolean selectAllActive = false;
    /**
     * Holds the list the adapter passed with the latest tap or long press; it is that same list
     * object, not a copy, so toggling an item through it changes the item the adapter holds.
     */
    public static ArrayList<MediaItem> clickedPhotos;
    private Typeface fontTypeface;


    public HidePhotoFragment() {
        // Required empty public constructor
    }


    //region -----------------------  Lifecycle Methods  -----------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on first display and again on each detach and attach done by reloadPhotos and
        // deleteSelectedPhotos, so every pass starts from a fresh load.
        View myView = inflater.inflate(R.layout.hide_photo_fragment, container, false);
        preferenceHelper = new AppPreferences(getActivity());
        // Loaded once per view creation and reused by every dialog this fragment builds.
        fontTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SignikaNegative-Regular.ttf");

        // bindViews must run before the visibility branch below, which uses gridView, unlockButton
        // and emptyHintLayout.
        bindViews(myView);
        // This empty list is replaced at once by the result of loadImages.
        sharedPhotos = new ArrayList<>();

        sharedPhotos = loadImages(getActivity());
        // With at least one item the grid is shown; with none, the grid and unlock button are
        // hidden and the empty hint appears instead.
        if (sharedPhotos.size() >= 1) {
            emptyHintLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.GONE);
            unlockButton.setVisibility(View.GONE);
            emptyHintLayout.setVisibility(View.VISIBLE);
        }

        //apply sorting
        new SortingDialog(getActivity(), sharedPhotos, photoListener).applySort(GalleryPrefs.getPref(getActivity(), SortingDialog.NAME_KEY), GalleryPrefs.getPref(getActivity(), SortingDialog.TYPE_KEY));

        //create our listener
        createPhotoListener();
        // Runs after the saved sort preference is applied and moves folder items to the front;
        // Collections.sort is stable, so the order inside each group stays as it was before.
        sortPhotos();

        // The adapter must exist before updateGridColumns runs, because that method skips the
        // item-size step while photoAdapter is null.
        photoAdapter = new HidePhotoAdapter(getActivity(), getContext(), sharedPhotos);
        gridView.setAdapter(photoAdapter);
        updateGridColumns(getResources().getConfiguration().orientation);
        // The adapter reports events through EventCallback with plain Object arguments, which are
        // cast here to list, index, flag and view.
        photoAdapter.setListener(new EventCallback() {
            @Override
            public void onItemClick(Object albumPhotos, Object photoIndex, Object isPrivate, Object anchorView) {
                handleItemClick((ArrayList<MediaItem>) albumPhotos, (Integer) photoIndex, (Boolean) isPrivate, (View) anchorView);
            }

            public void showItemPopup(ArrayList<MediaItem> albumPhotos, Integer photoIndex, View anchorView, Boolean isPrivate) {
                showPopupMenu(albumPhotos, photoIndex, anchorView);
            }

            // In selection mode a tap toggles the item, but items flagged private only show a
            // toast. Outside selection mode the path suffix decides: .jpg, .jpeg, .png or .gif, in
            // all lower or all upper case, opens ImageEditor. For example "a.JPG" opens, while
            // "a.Jpg" and "clip.mp4" are only logged.
            public void handleItemClick(ArrayList<MediaItem> albumPhotos, Integer photoIndex, Boolean isPrivate, View anchorView) {

                // The new list is overwritten by albumPhotos on the next line, so clickedPhotos
                // ends up as the adapter's own list.
                clickedPhotos = new ArrayList<>();
                clickedPhotos = albumPhotos;
                if (selectionMode) {
                    if (isPrivate) {
                        Toast.makeText(appContext, "isPrivateAlbum", Toast.LENGTH_SHORT).show();
                    } else {
                        toggleSelection(clickedPhotos, photoIndex);
                    }
                } else {
                    String currentPath = clickedPhotos.get(photoIndex).path;
                    String extension = currentPath.substring(Math.max(currentPath.lastIndexOf("."), 0));
                    if (currentPath.endsWith(".jpg") || currentPath.endsWith(".JPG") || currentPath.endsWith(".jpeg") || currentPath.endsWith(".JPEG") || currentPath.endsWith(".png") || currentPath.endsWith(".PNG")|| currentPath.endsWith(".gif") || currentPath.endsWith(".GIF")) {

                        // The extras give the editor the path, the list size and the position;
                        // Intent extra keys are matched as exact strings, so "currenrtPosition"
                        // must keep this spelling on both sides.
                        Intent i = new Intent(getActivity(), ImageEditor.class);
                        i.putExtra("imagePath", clickedPhotos.get(photoIndex).path);
                        i.putExtra("totalimage", clickedPhotos.size());
                        i.putExtra("currenrtPosition", photoIndex);
                        i.putExtra("arrayType", "private");
                        i.putExtra("activityname", "HidePhotoFragment");
                        startActivity(i);
                    } else {
                        Log.e("HidePhotoFragment", "other format: " + currentPath);
                    }


                }


            }

            @Override
            public void onItemLongClick(Object albumPhotos, Object photoIndex, Object isPrivate, Object anchorView) {
                handleItemAction((ArrayList<MediaItem>) albumPhotos, (Integer) photoIndex, (Boolean) isPrivate, (View) anchorView);
            }

            // A long press on a private item does nothing. On any other item it records the item's
            // folder, shows the selection bar and toggles the item, which also turns selectionMode
            // on; for example, long-pressing an unselected item sets its flag and raises
            // selectedCount from 0 to 1.
            public void handleItemAction(ArrayList<MediaItem> albumPhotos, Integer photoIndex, Boolean isPrivate, View anchorView) {

                clickedPhotos = new ArrayList<>();
                clickedPhotos = albumPhotos;
                if (isPrivate) {
                } else {
                    selectedAlbumPath = clickedPhotos.get(photoIndex).parentPath;
                    showSelectionBar();
                    toggleSelection(clickedPhotos, photoIndex);
                }
            }

            @Override
            public void onMoreClick(Object albumPhotos, Object photoIndex, Object anchorView, Object isPrivate) {
                // The popup callback gets its arguments as (list, index, anchor view, private
                // flag), but onItemClick and onItemLongClick get (list, index, private flag, view). The casts
                // here follow that order, and swapping them throws ClassCastException.
                showItemPopup((ArrayList<MediaItem>) albumPhotos, (Integer) photoIndex, (View) anchorView, (Boolean) isPrivate);
            }
        });


        // Acts only when at least one item's selected flag is set; the selection is recomputed
        // from the flags on each click.
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getSelectedPhotos().size() > 0) {
                    showUnlockDialog();
                } else {
                    Toast.makeText(getActivity(), "Select photo", Toast.LENGTH_SHORT).show();
                }


            }
        });

        // The isLockStatus values 0 and 1 each stop with a toast; any other value lets the toggle
        // run. With selectAllActive set it clears every flag and shows the unselected icon;
        // otherwise, if the list is not empty, it selects all non-folder items and shows the
        // selected icon.
        MainActivity.selectAllButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int passEnable = preferenceHelper.getInt("isLockStatus", 0);
                if (passEnable == 0) {
                    Toast.makeText(appContext, "Please Set Security!!", Toast.LENGTH_SHORT).show();
                } else if (passEnable == 1) {
                    Toast.makeText(appContext, "Please Enter Passcode!!", Toast.LENGTH_SHORT).show();
                } else {
                    if (selectAllActive) {
                        deselectAll();
                        MainActivity.selectAllButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
                    } else {
                        if (sharedPhotos.size() >= 1) {
                            selectAll();
                            MainActivity.selectAllButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_selected));
                        } else {
                            Toast.makeText(appContext, "No Photos Found!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        // The same lock-status gate guards the sort button; when it passes and the list has items,
        // a SortingDialog opens on sharedPhotos with photoListener, whose onImagesLoaded rebuilds
        // the grid from the list it receives.
        MainActivity.sortAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int passEnable = preferenceHelper.getInt("isLockStatus", 0);
                if (passEnable == 0) {
                    Toast.makeText(appContext, "Please Set Security!!", Toast.LENGTH_SHORT).show();
                } else if (passEnable == 1) {
                    Toast.makeText(appContext, "Please Enter Passcode!!", Toast.LENGTH_SHORT).show();
                } else {
                    if (sharedPhotos.size() >= 1) {
                        new SortingDialog(getActivity(), sharedPhotos, photoListener).show();
                    } else {
                        Toast.makeText(appContext, "No Photos Found!!", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });
        createPlaceholderListener();
        applyTypeface((ViewGroup) myView.findViewById(R.id.rootview));

        return myView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For a pick result, only the read and write grant bits are kept from the returned flags
        // before the resolver is asked to persist access to the picked URI; the unlock dialog
        // follows if anything is selected.
        if (resultCode == Activity.RESULT_OK && requestCode == pickRequestCode) {
            int takeFlags = data.getFlags();
            takeFlags &= Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            Uri uri = data.getData();

            getActivity().getContentResolver().takePersistableUriPermission(uri, takeFlags
            );
            if (getSelectedPhotos().size() > 0) {
                showUnlockDialog();
            } else {
                Toast.makeText(getActivity(), "Select photo", Toast.LENGTH_SHORT).show();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == refreshRequestCode || requestCode == unlockRequestCode) {
            reloadPhotos();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both onAttach overloads are kept; this one stores the Activity used for the album
        // dialogs and for running task code on the UI thread.
        hostActivity = activity;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;
    }

    @Override
    public void onAttachFragment(android.support.v4.app.Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    //endregion

    //region -----------------------  Data Methods  ----------------------------------------

    public void toggleSelection(ArrayList<MediaItem> albumPhotos, int photoIndex) {
        // Any toggle turns selectionMode on. The count moves by one in the direction of the new
        // flag, and reaching zero or below ends selection mode, clears selectAllActive and hides
        // the bar. For example, selecting two items gives 2; deselecting both gives 1 and then 0,
        // and the bar hides on the second.
        selectionMode = true;
        albumPhotos.get(photoIndex).selected = !albumPhotos.get(photoIndex).selected;
        selectedCount = albumPhotos.get(photoIndex).selected ? selectedCount + 1 : selectedCount - 1;
        // Redraws the grid so the changed check state shows.
        photoAdapter.notifyDataSetChanged();
        if (selectedCount <= 0) {
            selectionMode = false;
            selectAllActive = false;
            hideSelectionBar();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The edit icon has no action here.
            case R.id.edit_ic:
                break;
            case R.id.delete_ic:

                // Asks for confirmation only when at least one item is selected.
                if (getSelectedPhotos().size() >= 1) {
                    showDeleteDialog();
                } else {
                    Toast.makeText(getActivity(), "Select Image.", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.setWallpaper_ic:
                // Setting a wallpaper needs exactly one selected item; two or more get the same
                // toast as none.
                if (getSelectedPhotos().size() == 1) {
                    String currentimgPath = getSelectedPhotos().get(0).path;
                    setImageAs(currentimgPath);
                } else {
                    Toast.makeText(getActivity(), "Select Single Image.", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.share_ic:

                // Passes a freshly built selection list to shareFiles.
                if (getSelectedPhotos().size() >= 1) {
                    shareFiles(getSelectedPhotos());
                } else {
                    Toast.makeText(getActivity(), "Select Image.", Toast.LENGTH_SHORT).show();
                }


                break;
        }


    }
    //endregion


    //region -----------------------  UI and View Methods  ---------------------------------


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the column count and item size are recomputed; the list and the selection stay as
        // they are.
        updateGridColumns(newConfig.orientation);
    }


    /**
     * Sorts sharedPhotos in place so that items with isFolder set come first. For example [photo
     * A, folder F, photo B] becomes [F, A, B], because the stable sort keeps A before B.
     */
    private void sortPhotos() {

        Comparator c = new Comparator<MediaItem>() {
            public int compare(MediaItem o1, MediaItem o2) {
                // The arguments are reversed so that true sorts before false. An item with isFolder
                // set comes before one without it.
                return Boolean.compare(o2.isFolder, o1.isFolder);
            }
        };

        Collections.sort(sharedPhotos, c);


    }

    /**
     * Shows the item's name and parent folder, the total size of image files directly inside that
     * folder, the item's child count and the item's last-modified time.
     */
    private void showDetailsDialog(ArrayList<MediaItem> albumPhotos, Integer photoIndex) {
        final Dialog dialog = new Dialog(getActivity(), R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.album_detail_dialog);
        dialog.setTitle("Details");

        dialog.setCancelable(true);


        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView hintname = (TextView) dialog.findViewById(R.id.hintname);
        TextView txtAlbumName = (TextView) dialog.findViewById(R.id.txtAlbumName);
        TextView hintpath = (TextView) dialog.findViewById(R.id.hintpath);
        TextView txtAlbumPath = (TextView) dialog.findViewById(R.id.txtAlbumPath);
        TextView hintsize = (TextView) dialog.findViewById(R.id.hintsize);
        TextView txtAlbumSize = (TextView) dialog.findViewById(R.id.txtAlbumSize);
        TextView hintitem = (TextView) dialog.findViewById(R.id.hintitem);
        TextView txtAlbumItem = (TextView) dialog.findViewById(R.id.txtAlbumItem);
        TextView hintdate = (TextView) dialog.findViewById(R.id.hintdate);
        TextView txtAlbumCreatedOn = (TextView) dialog.findViewById(R.id.txtAlbumCreatedOn);
        TextView btnCloseDialog = (TextView) dialog.findViewById(R.id.btnCloseDialog);

        File albumFolder = new File(albumPhotos.get(photoIndex).parentPath);
        // list() returns null when the folder is missing or cannot be read; the total then stays
        // 0.
        String[] paths = albumFolder.list();
        long folderSize = 0;

        if (paths != null) {

            for (String path : paths) {
                String subpath = albumFolder + "/" + path;
                File childFile = new File(subpath);
                if (childFile.exists()) {
                    String subpath2 = childFile.getPath();
                    String fileName = subpath2.substring(subpath2.lastIndexOf("/") + 1);


                    // Only the eight listed suffixes count toward the size, and subfolders are not
                    // entered. A folder holding a.jpg (200 KB), b.png (300 KB) and notes.txt shows
                    // 500 KB.
                    if (fileName.endsWith(".jpg") || fileName.endsWith(".JPG") || fileName.endsWith(".jpeg") || fileName.endsWith(".JPEG") || fileName.endsWith(".png") || fileName.endsWith(".PNG") || fileName.endsWith(".gif") || fileName.endsWith(".GIF")) {

                        folderSize = folderSize + childFile.length();
                    }

                }
            }
        }

        File currentFile = new File(albumPhotos.get(photoIndex).path);
        // File.lastModified returns 0 for a missing file, which Date then shows as the epoch.
        long lastModMiliSec = currentFile.lastModified();
        Date lastModDate = new Date(lastModMiliSec);
        txtAlbumName.setText("" + albumPhotos.get(photoIndex).name);
        txtAlbumPath.setText(albumPhotos.get(photoIndex).parentPath);
        txtAlbumSize.setText(FileUtils.formatFileSize(getActivity(), folderSize));
        // The count is the size of the item's child list, which is not the same measure as the
        // image files summed for the size above.
        txtAlbumItem.setText(albumPhotos.get(photoIndex).getChildren().size() + " Files.");
        txtAlbumCreatedOn.setText("" + lastModDate);

        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * The popup is themed through a ContextThemeWrapper, and a MenuPopupHelper shows the
     * PopupMenu's own menu, which lets setForceShowIcon show the item icons and aligns the menu to
     * the anchor's end. The PopupMenu's show is never called, but taps still reach the listener
     * set on it.
     */
    private void showPopupMenu(ArrayList<MediaItem> albumPhotos, Integer photoIndex, View anchorView) {
        android.support.v7.view.ContextThemeWrapper contextThemeWrapper = new android.support.v7.view.ContextThemeWrapper(getActivity(), R.style.MyPopupMenu);
        PopupMenu popup = new PopupMenu(contextThemeWrapper, anchorView);


        popup.getMenuInflater().inflate(R.menu.private_popup_menu, popup.getMenu());
        // Each entry acts on the tapped item: rename and delete act on its parent folder through
        // the album tasks, and details opens the info dialog. Returning true marks every tap as
        // handled.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_rename:
                        showRenameDialog(albumPhotos, photoIndex);
                        break;
                    case R.id.menu_delete:
                        showDeleteAlbumDialog(albumPhotos, photoIndex);
                        break;
                    case R.id.menu_details:
                        showDetailsDialog(albumPhotos, photoIndex);
                        break;

                    default:
                        break;
                }

                return true;
            }
        });
        MenuPopupHelper menu_helper = new MenuPopupHelper(getContext(), (MenuBuilder) popup.getMenu(), anchorView);
        menu_helper.setForceShowIcon(true);
        menu_helper.setGravity(Gravity.END);
        menu_helper.show();


    }


    /**
     * On confirm, the selected files are deleted on the UI thread by deleteSelectedPhotos before
     * the dialog closes.
     */
    private void showDeleteDialog() {

        final Dialog dialog = new Dialog(getActivity(), R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_image_dialog);
        dialog.setTitle("Delete Image");

        dialog.setCancelable(true);


        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(fontTypeface);
        TextView exithint1 = (TextView) dialog.findViewById(R.id.exithint1);
        exithint1.setTypeface(fontTypeface);

        final Button btndeleteimage = (Button) dialog.findViewById(R.id.btndeleteimage);
        btndeleteimage.setTypeface(fontTypeface);
        final Button btncanceldelete = (Button) dialog.findViewById(R.id.btncanceldelete);
        btncanceldelete.setTypeface(fontTypeface);


        btndeleteimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedPhotos();
                dialog.dismiss();

            }
        });

        btncanceldelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });


        dialog.show();
    }


    private void showUnlockDialog() {

        final Dialog dialog = new Dialog(getActivity(), R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.unlock_image_dialog);
        dialog.setTitle("Delete Image");

        dialog.setCancelable(true);


        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(fontTypeface);
        TextView exithint1 = (TextView) dialog.findViewById(R.id.exithint1);
        exithint1.setTypeface(fontTypeface);

        final Button btndeleteimage = (Button) dialog.findViewById(R.id.btndeleteimage);
        btndeleteimage.setTypeface(fontTypeface);
        final Button btncanceldelete = (Button) dialog.findViewById(R.id.btncanceldelete);
        btncanceldelete.setTypeface(fontTypeface);


        // The selection fields are reset first, but the item flags are still set, so
        // getSelectedPhotos still returns the chosen items when the task is built, and the task
        // keeps that list.
        btndeleteimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAllActive = false;
                selectionMode = false;
                selectedCount = 0;

                RestoreImagesTask restoreImagesTask = new RestoreImagesTask(getSelectedPhotos());
                // The empty Void array reaches doInBackground unchanged, which is why the cast to
                // Void[] there holds.
                restoreImagesTask.execute(new Void[0]);


                dialog.dismiss();

            }
        });

        btncanceldelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });


        dialog.show();
    }


    /**
     * Shows the unlock button and bottom icons and swaps the host's add-album button for the
     * select-all and sort buttons.
     */
    private void showSelectionBar() {
        unlockButton.setVisibility(View.VISIBLE);
        bottomControlLayout.setVisibility(View.VISIBLE);
        MainActivity.addAlbumButton.setVisibility(View.GONE);
        MainActivity.selectAllButton.setVisibility(View.VISIBLE);
        MainActivity.sortAlbumButton.setVisibility(View.VISIBLE);
    }


    /**
     * Hides the unlock button and the icons but keeps select-all and sort visible; add-album stays
     * hidden in both states.
     */
    private void hideSelectionBar() {
        bottomControlLayout.setVisibility(View.GONE);
        unlockButton.setVisibility(View.GONE);
        MainActivity.selectAllButton.setVisibility(View.VISIBLE);
        MainActivity.addAlbumButton.setVisibility(View.GONE);
        MainActivity.sortAlbumButton.setVisibility(View.VISIBLE);

    }

    /**
     * Clears every flag, folders included, and resets all three selection fields before hiding the
     * bar and redrawing.
     */
    private void deselectAll() {
        for (int i = 0, count = (sharedPhotos.size()); i < count; i++) {
            sharedPhotos.get(i).selected = false;
        }
        selectedCount = 0;
        selectionMode = false;
        Log.e("HidePhotoFragment", "deselectAll: 215 " + selectionMode );

        selectAllActive = false;
        hideSelectionBar();
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Skips folder items. selectedCount is then read from the flags, so it equals the real number
     * selected even when some were already set: 5 items with 1 folder and 2 already selected gives
     * a count of 4.
     */
    private void selectAll() {
        for (int i = 0, count = (sharedPhotos.size()); i < count; i++) {
            if (!sharedPhotos.get(i).isFolder) {
                sharedPhotos.get(i).selected = true;
            }
        }
        selectedCount = getSelectedPhotos().size();
        selectionMode = true;
        selectAllActive = true;
        showSelectionBar();
        photoAdapter.notifyDataSetChanged();
    }


    // Get a list of currently selected photos
    private ArrayList<MediaItem> getSelectedPhotos() {
        // Built fresh in list order on every call, so two calls return two separate lists holding
        // the same items.
        ArrayList<MediaItem> selectedPhotos = new ArrayList<MediaItem>();
        for (int i = 0, count = (sharedPhotos.size()); i < count; i++) {
            if (sharedPhotos.get(i).selected) {
                selectedPhotos.add(sharedPhotos.get(i));
            }
        }
        return selectedPhotos;
    }


    private void reloadPhotos() {
        // The work is posted to the UI thread, so RestoreImagesTask can call this from
        // doInBackground. commit only schedules the detach and reattach, so the rebuild below runs
        // first on the current gridView, and the reattach later creates the view again through
        // onCreateView. The select-all icon is reset to unselected at the end.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //re-add this fragment again to refresh the view
                getFragmentManager().beginTransaction().detach(HidePhotoFragment.this).attach(HidePhotoFragment.this).commit();
                sharedPhotos = new ArrayList<>();
                sharedPhotos = loadImages(getActivity());
                sortPhotos();
                photoAdapter = new HidePhotoAdapter(getActivity(), getContext(), sharedPhotos);
                gridView.setAdapter(photoAdapter);
                updateGridColumns(getResources().getConfiguration().orientation);
                MainActivity.selectAllButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
            }
        });

    }


    private void createPlaceholderListener() {
        placeholderListener = new PlaceholderListener();
    }

    /**
     * photoListener must exist before the sort button passes it to SortingDialog.
     */
    private void createPhotoListener() {
        photoListener = new PhotoLoadListener();
    }

    /**
     * Finds the grid, hint, bar and unlock views in the inflated layout and routes the four bottom
     * icons to this fragment's onClick.
     */
    private void bindViews(View rootView) {
        gridView = (GridView) rootView.findViewById(R.id.grid_view_private_photo_album);
        emptyHintLayout = (RelativeLayout) rootView.findViewById(R.id.hintNoHideImageLayout);
        bottomControlLayout = (LinearLayout) rootView.findViewById(R.id.bottomControlLayout);
        unlockButton = (FloatingActionButton) rootView.findViewById(R.id.btnImageUnloackButton);
        editIcon = (ImageView) rootView.findViewById(R.id.edit_ic);
        deleteIcon = (ImageView) rootView.findViewById(R.id.delete_ic);
        wallpaperIcon = (ImageView) rootView.findViewById(R.id.setWallpaper_ic);
        shareIcon = (ImageView) rootView.findViewById(R.id.share_ic);

        editIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        wallpaperIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
    }

    /**
     * The field is prefilled with the item's name. The trimmed text becomes the new folder name
     * given to RenameAlbumTask.
     */
    private void showRenameDialog(ArrayList<MediaItem> albumPhotos, Integer photoIndex) {
        final Dialog dialog = new Dialog(hostActivity, R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rename_dialog);


        dialog.setCancelable(true);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(fontTypeface);
        final EditText edit1 = (EditText) dialog.findViewById(R.id.edit1);
        edit1.setText(albumPhotos.get(photoIndex).name);
        edit1.setTypeface(fontTypeface);
        Button btnrename = (Button) dialog.findViewById(R.id.btnDoneRename);
        btnrename.setTypeface(fontTypeface);
        Button btncancelrename = (Button) dialog.findViewById(R.id.btnCancelRename);
        btncancelrename.setTypeface(fontTypeface);


        btnrename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input does nothing and leaves the dialog open.
                if (edit1.getText().toString().trim().length() > 0) {
                    String newFolderName = edit1.getText().toString().trim();
                    RenameAlbumTask renameAsyncTask = new RenameAlbumTask(albumPhotos, photoIndex, newFolderName);
                    renameAsyncTask.execute(new Void[0]);
                    dialog.dismiss();
                }


            }
        });

        btncancelrename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });


        dialog.show();
    }

    /**
     * On confirm, DeleteAlbumTask empties and removes the tapped item's parent folder.
     */
    private void showDeleteAlbumDialog(ArrayList<MediaItem> albumPhotos, Integer photoIndex) {
        final Dialog dialog = new Dialog(hostActivity, R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_image_album_dialog);
        dialog.setTitle("Delete Image");

        dialog.setCancelable(true);


        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(fontTypeface);
        TextView exithint1 = (TextView) dialog.findViewById(R.id.exithint1);
        exithint1.setTypeface(fontTypeface);

        final Button btndeleteimage = (Button) dialog.findViewById(R.id.btndeleteimage);
        btndeleteimage.setTypeface(fontTypeface);
        final Button btncanceldelete = (Button) dialog.findViewById(R.id.btncanceldelete);
        btncanceldelete.setTypeface(fontTypeface);


        btndeleteimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DeleteAlbumTask deleteAlbumTask = new DeleteAlbumTask(albumPhotos, photoIndex);
                // An empty String array, which doInBackground casts to String[].
                deleteAlbumTask.execute(new String[0]);
                dialog.dismiss();

            }
        });

        btncanceldelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });


        dialog.show();
    }


    /**
     * Portrait uses two columns and any other orientation four, and each item gets the screen
     * width divided by that count: a 1080 px portrait width gives 540 px items, and a 1920 px
     * landscape width gives 480. The size is only sent while an adapter exists, but the column
     * count is always set.
     */
    private void updateGridColumns(final int activityOrientation) {
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int columnWidth;
        if (photoAdapter != null) {
            if (activityOrientation == Configuration.ORIENTATION_PORTRAIT) {
                columnWidth = displayMetrics.widthPixels / 2;
            } else {
                columnWidth = displayMetrics.widthPixels / 4;
            }
            photoAdapter.setItemSize(columnWidth);
        }


        int numberOfColumns = activityOrientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 4;
        gridView.setNumColumns(numberOfColumns);

    }

    //endregion


    //region ----------------------- Background Tasks ---------------------------------------

    public void deleteSelectedPhotos() {
        // The selection is copied first. Each file is deleted, then the MediaStore rows whose
        // _data column equals each path are removed, and finally the detach and attach runs
        // onCreateView again to reload the grid.
        ArrayList<MediaItem> photosToDelete = new ArrayList<>(getSelectedPhotos());
        for (int i = 0; i < photosToDelete.size(); i++) {
            File file = new File(photosToDelete.get(i).path);
            // File.delete reports a missing file by returning false rather than throwing; the
            // catch covers exceptions it can throw, such as SecurityException.
            try {
                boolean deleted = file.delete();
                Log.e("HidePhotoFragment", "deleteSelected: " + file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i2 = 0; i2 < photosToDelete.size(); i2++) {
            File file = new File(photosToDelete.get(i2).path);
            int count = getActivity().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{file.getPath()});
        }

        //re-add this fragment again to refresh the view
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();

    }


    /**
     * Moves each given hidden photo back out. A photo is matched to a stored original path in the
     * "oldPath" list by file name alone; a match with an image suffix is moved back to that path,
     * its entry is dropped from the list and a MediaStore row is added. A photo with no match is
     * moved to the "Gallery Backup" folder in external storage instead. For example, a hidden
     * IMG_1.jpg with a stored /a/b/IMG_1.jpg returns to /a/b, while a hidden X.png with no stored
     * name becomes Gallery Backup/X.png.
     */
    public class RestoreImagesTask extends AsyncTask {
        ArrayList<MediaItem> photos = new ArrayList<>();
        private ProgressDialog progressDialog;
        /**
         * Reset for each photo and cleared by any stored entry with the same name.
         */
        private boolean notMatched = true;

        public RestoreImagesTask(ArrayList<MediaItem> photos) {
            // The dialog is built from getActivity() when the task is constructed, which happens
            // on the UI thread in the unlock dialog.
            progressDialog = new ProgressDialog(getActivity());
            this.photos = photos;

        }

        /**
         * Shows a spinner that cannot be cancelled, on the UI thread, before the background work
         * starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            // Show progressdialog
            progressDialog.show();

        }

        protected Void restoreImages(Void... args) {
            ArrayList<File> newFilePathList = new ArrayList<>();
            // The stored list is read once. Each successful restore removes its entry and writes
            // the list back at once, so entries for photos restored before an interruption are
            // already gone.
            ArrayList<String> oldPathList = preferenceHelper.getStringList("oldPath");

            for (int i = 0; i < photos.size(); i++) {
                File file = new File(photos.get(i).path);
                String newFileName = file.getName();
                notMatched = true;
                for (int j = 0; j < oldPathList.size(); j++) {
                    File originalFile = new File(oldPathList.get(j));
                    String oldFileName = originalFile.getName();
                    if (newFileName.equals(oldFileName)) {
                        notMatched = false;
                        ContentValues contentValues = new ContentValues();
                        // A matching name without one of the eight image suffixes still clears
                        // notMatched, but that file is neither moved nor sent to backup.
                        if (oldFileName.endsWith(".jpg") || oldFileName.endsWith(".JPG") || oldFileName.endsWith(".jpeg") || oldFileName.endsWith(".JPEG") || oldFileName.endsWith(".png") || oldFileName.endsWith(".PNG")|| oldFileName.endsWith(".gif") || oldFileName.endsWith(".GIF")) {

                            // The original folder may be gone since the photo was hidden.
                            originalFile.getParentFile().mkdirs();
                            boolean success = file.renameTo(originalFile);
                            // A failed move leaves the photo hidden and its entry stored.
                            if (!success) {
                                continue;
                            }

                            // The entry is dropped from memory and from preferences only after the
                            // move has succeeded.
                            oldPathList.remove(j);
                            preferenceHelper.putStringList("oldPath", oldPathList);
                            file.delete();
                            // The new row records the restored path, a wildcard image MIME type
                            // and the current time as the date taken; notifyChange then tells
                            // observers of that file URI.
                            contentValues.put(MediaStore.MediaColumns.DATA, originalFile.getPath());
                            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
                            contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                            getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                            getActivity().getContentResolver().notifyChange(Uri.parse("file://" + originalFile.getPath()), null);
                            Log.e("HidePhotoFragment", "UnLock Image Count: " + i);
                        }
                    }
                }
                if (notMatched) {
                    Log.e("HidePhotoFragment", "Recover File: " + i + "  " + photos.get(i).path);
                    // The backup folder sits at the external storage root and is created the first
                    // time it is needed.
                    File backupDir = new File(Environment.getExternalStorageDirectory() + "/Gallery Backup");
                    if (!backupDir.exists()) {
                        backupDir.mkdirs();
                    }
                    File backupFile = new File(backupDir + "/" + newFileName);
                    // A failed move leaves the photo hidden.
                    if (!file.renameTo(backupFile)) {
                        continue;
                    }
                    file.delete();
                    ContentValues contentValues = new ContentValues();
                    // Every unmatched file is moved to backup, but only image names get a
                    // MediaStore row, with both DATE_ADDED and DATE_TAKEN set to the current time.
                    if (newFileName.endsWith(".jpg") || newFileName.endsWith(".JPG") || newFileName.endsWith(".jpeg") || newFileName.endsWith(".JPEG") || newFileName.endsWith(".png") || newFileName.endsWith(".PNG")|| newFileName.endsWith(".gif") || newFileName.endsWith(".GIF")) {

                        contentValues.put(MediaStore.MediaColumns.DATA, backupFile.getPath());
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
                        contentValues.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis());
                        contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                        getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        getActivity().getContentResolver().notifyChange(Uri.parse("file://" + backupFile.getPath()), null);
                    }

                }

            }

            // reloadPhotos posts its work to the UI thread, so calling it from the background step
            // is allowed; it runs once, after all photos are handled.
            reloadPhotos();
            progressDialog.dismiss();
            return null;

        }

        @Override
        protected Object doInBackground(Object[] params) {


            // The task is a raw AsyncTask, so params arrives typed as Object[]; at runtime it is
            // the Void[] given to execute, so the cast holds.
            return restoreImages((Void[]) params);
        }


    }

    /**
     * Deletes everything in the parent folder of the chosen item, removes their MediaStore rows,
     * and then removes the folder itself if it ends up empty.
     */
    private class DeleteAlbumTask extends AsyncTask {

        /**
         * Built with appContext when the task is constructed.
         */
        private ProgressDialog progressDialog = new ProgressDialog(appContext);
        private ArrayList<MediaItem> albumPhotos = new ArrayList<>();
        private int photoIndex;


        public DeleteAlbumTask(ArrayList<MediaItem> albumPhotos, Integer photoIndex) {
            this.albumPhotos = albumPhotos;
            this.photoIndex = photoIndex;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute already runs on the UI thread, so runOnUiThread runs this block
            // immediately.
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage("Loading...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                    progressDialog.setCancelable(false);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);
                    // Show progressdialog
                    progressDialog.show();
                }
            });


        }

        protected String deleteAlbumContents(String... args) {
            String albumPath = albumPhotos.get(photoIndex).parentPath;
            File folder = new File(albumPath);

            try {
                // Every entry is deleted, not only images, and its row is removed by path. A
                // subfolder that still has contents cannot be deleted, and then the album folder
                // stays because its listing is not empty. For example, an album with a.jpg and
                // b.txt loses both files and is then removed.
                String[] children = folder.list();
                if (children != null) {
                    for (String child : children) {
                        final String filePathString = folder.getPath() + "/" + child;

                        File file = new File(folder.getPath() + "/" + child);
                        if (file.exists()) {
                            Log.e("HidePhotoFragment", "Delete Album Inside Image : " + file.getPath());

                            file.delete();
                            int count = hostActivity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{filePathString});
                        }
                    }


                    // If the folder disappears between the two listings, list() returns null here
                    // and the NullPointerException is caught below, so the task still finishes
                    // normally.
                    if (folder.list().length <= 0) {
                        folder.delete();

                    }

                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return null;

        }

        protected void onDeleteProgress(String... args) {
        }

        /**
         * Called from onPostExecute on the UI thread; it reloads the grid and then closes the
         * spinner.
         */
        protected void onDeleteFinished(String result) {
            reloadPhotos();
            progressDialog.dismiss();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because execute was given a String[].
            return deleteAlbumContents((String[]) params);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            onDeleteProgress((String[]) values);
        }

        @Override
        protected void onPostExecute(Object o) {
            onDeleteFinished((String) o);
        }


    }

    /**
     * Renames an album by moving its image files into a sibling folder called newName under the
     * same parent and adding a MediaStore row for each moved file; the old folder is deleted only
     * if nothing is left in it. For example, /x/Old holding a.jpg and b.txt renamed to New gives
     * /x/New/a.jpg, while b.txt stays and /x/Old is kept.
     */
    public class RenameAlbumTask extends AsyncTask {

        private ProgressDialog progressDialog = new ProgressDialog(appContext);
        private ArrayList<MediaItem> renamePhotos = new ArrayList<>();
        private int photoIndex;
        private String newName;

        public RenameAlbumTask(ArrayList<MediaItem> renamePhotos, Integer photoIndex, String newName) {
            this.renamePhotos = renamePhotos;
            this.photoIndex = photoIndex;
            this.newName = newName;
        }

        @Override
        protected void onPreExecute() {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage("Loading...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);
                    // Show progressdialog
                    progressDialog.show();
                }
            });

        }

        protected Void moveImages(Void... args) {
            File currentAlbum = new File(renamePhotos.get(photoIndex).parentPath);
            String parentPath = currentAlbum.getParent();
            // Destination folder
            File newAlbum = new File(parentPath + "/" + newName);
            // A missing folder gives null here, so nothing moves, and the final delete of that
            // missing folder has no effect.
            String[] children = currentAlbum.list();
            if (children != null) {
                for (String path : children) {
                    String childFilePath = currentAlbum + "/" + path;

                    File currentfile = new File(childFilePath);
                    String newFilePath = newAlbum + "/" + path;
                    File targetFile = new File(newFilePath);
                    if (currentfile.exists()) {
                        String extension = FileUtils.getExtension(currentfile);
                        // mkdirs runs for every existing child, non-images included, so the new
                        // folder is created even when no file qualifies.
                        newAlbum.mkdirs();

                        // The suffix is compared without the dot, in all lower or all upper case,
                        // so a mixed-case extension such as "Jpg" is not moved.
                        if (extension.endsWith("jpg") || extension.endsWith("JPG") || extension.endsWith("jpeg") || extension.endsWith("JPEG") || extension.endsWith("png") || extension.endsWith("PNG")|| extension.endsWith("gif") || extension.endsWith("GIF")) {

                            try {
                                File destinationFile = FileUtils.moveFile(currentfile, targetFile);
                                // A row is added only when the returned destination exists; an
                                // exception from the move skips that file and the loop goes on to
                                // the next one.
                                if (destinationFile.exists()) {
                                    ContentValues values = new ContentValues();
                                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
                                    values.put(MediaStore.MediaColumns.DATA, targetFile.getPath());
                                    hostActivity.getContentResolver()
                                            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }
            // The folder is removed only when its listing is null or empty after the moves.
            if (currentAlbum.list() == null || currentAlbum.list().length == 0) {
                currentAlbum.delete();
            }
            return null;

        }

        /**
         * Reached from onPostExecute on the UI thread; it reloads the grid and then closes the
         * spinner.
         */
        protected void onRenameFinished(Void result) {
            super.onPostExecute(result);
            reloadPhotos();
            progressDialog.dismiss();

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return moveImages((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onRenameFinished((Void) o);
        }



    }


    /**
     * Receives a photo list, for example from the sort dialog, and rebuilds the grid the same way
     * onCreateView does: copy into a new sharedPhotos, move folders first, create a new adapter,
     * size the columns and attach the callbacks.
     */
    class PhotoLoadListener implements ImageListListener {
        @Override
        public void onImagesLoaded(ArrayList<MediaItem> photos) {
            // Refresh Grid

            sharedPhotos = new ArrayList<>();
            // addAll keeps the caller's list separate from sharedPhotos, though both hold the same
            // item objects.
            sharedPhotos.addAll(photos);
            sortPhotos();
            photoAdapter = new HidePhotoAdapter(getActivity(), getContext(), sharedPhotos);
            gridView.setAdapter(photoAdapter);
            updateGridColumns(getResources().getConfiguration().orientation);
            // These callbacks repeat the ones set in onCreateView, so any change to tap,
            // long-press or popup handling must be made in both places.
            photoAdapter.setListener(new EventCallback() {
                @Override
                public void onItemClick(Object albumPhotos, Object photoIndex, Object isPrivate, Object anchorView) {
                    handleItemClick((ArrayList<MediaItem>) albumPhotos, (Integer) photoIndex, (Boolean) isPrivate, (View) anchorView);
                }

                // Same argument order as the initial listener: onMoreClick passes the view third
                // and the private flag fourth, unlike onItemClick and onItemLongClick.
                public void showItemPopup(ArrayList<MediaItem> albumPhotos, Integer photoIndex, View anchorView, Boolean isPrivate) {
                    showPopupMenu(albumPhotos, photoIndex, anchorView);
                }

                // Same rules as the tap handler in onCreateView: toggle in selection mode unless
                // the item is private, otherwise open ImageEditor for the eight accepted suffixes.
                public void handleItemClick(ArrayList<MediaItem> albumPhotos, Integer photoIndex, Boolean isPrivate, View anchorView) {

                    clickedPhotos = new ArrayList<>();
                    clickedPhotos = albumPhotos;
                    if (selectionMode) {
                        if (isPrivate) {
                            Toast.makeText(appContext, "isPrivateAlbum", Toast.LENGTH_SHORT).show();
                        } else {
                            toggleSelection(clickedPhotos, photoIndex);
                        }
                    } else {
                        String currentPath = clickedPhotos.get(photoIndex).path;
                        String extension = currentPath.substring(Math.max(currentPath.lastIndexOf("."), 0));
                        if (currentPath.endsWith(".jpg") || currentPath.endsWith(".JPG") || currentPath.endsWith(".jpeg") || currentPath.endsWith(".JPEG") || currentPath.endsWith(".png") || currentPath.endsWith(".PNG")|| currentPath.endsWith(".gif") || currentPath.endsWith(".GIF")) {
                            Intent i = new Intent(getActivity(), ImageEditor.class);
                            i.putExtra("imagePath", clickedPhotos.get(photoIndex).path);
                            i.putExtra("totalimage", clickedPhotos.size());
                            i.putExtra("currenrtPosition", photoIndex);
                            i.putExtra("arrayType", "private");
                            i.putExtra("activityname", "HidePhotoFragment");
                            startActivity(i);
                        } else {
                            Log.e("HidePhotoFragment", "onClickCallBack: ");

                        }


                    }


                }

                @Override
                public void onItemLongClick(Object albumPhotos, Object photoIndex, Object isPrivate, Object anchorView) {
                    handleItemAction((ArrayList<MediaItem>) albumPhotos, (Integer) photoIndex, (Boolean) isPrivate, (View) anchorView);
                }

                // A long press on a private item does nothing; on any other item it shows the
                // selection bar and toggles that item.
                public void handleItemAction(ArrayList<MediaItem> albumPhotos, Integer photoIndex, Boolean isPrivate, View anchorView) {

                    clickedPhotos = new ArrayList<>();
                    clickedPhotos = albumPhotos;
                    if (isPrivate) {
                    } else {
                        selectedAlbumPath = clickedPhotos.get(photoIndex).parentPath;
                        showSelectionBar();
                        toggleSelection(clickedPhotos, photoIndex);
                    }
                }

                @Override
                public void onMoreClick(Object albumPhotos, Object photoIndex, Object anchorView, Object isPrivate) {
                    showItemPopup((ArrayList<MediaItem>) albumPhotos, (Integer) photoIndex, (View) anchorView, (Boolean) isPrivate);
                }
            });
        }
    }

    /**
     * Implements Marker with no members; createPlaceholderListener stores one instance in
     * placeholderListener.
     */
    class PlaceholderListener implements Marker {
    }

    //endregion

}
