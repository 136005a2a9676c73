/*
 * Shows the same sort dialog for a list of media items, ordering them by the file name or
 * last-modified time of each item's path, and returns the sorted list through onVideosLoaded. The
 * constructor seeds defaults, and showSortDialog checks radio buttons from the stored values. Its
 * button sends the checked labels to applySort, which sorts the list in place and stores the
 * choice. It reads and writes the same photogallerydata keys as FileSortingDialog, so a choice
 * made in either dialog appears in the other.
 */
package com.torreto.gallerylocker.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torreto.gallerylocker.R;
import com.torreto.gallerylocker.callback.VideoListListener;
import com.torreto.gallerylocker.model.MediaItem;
import com.torreto.gallerylocker.helper.GalleryPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ItemSortingDialog {
    /**
     * Values under these keys must match the label strings applySort compares, such as "Last
     * modifyDate" and "Desending".
     */
    public static String NAME_KEY = "Nameofsorting";
    public static String TYPE_KEY = "Typeofsorting";

    /**
     * Replaced by the caller's list in the constructor; sorting reorders that list in place.
     */
    ArrayList<MediaItem> items = new ArrayList<MediaItem>();
    Activity activity;
    private Typeface typeface;
    VideoListListener sortCallback;

    /**
     * Names and dates both come from the path field.
     */
    class ItemNameAscComparator implements Comparator {


        /**
         * Compares only the file name after the last separator, ignoring case, so "a/Zoo.mp4"
         * sorts after "z/apple.mp4".
         */
        public int compareByName(MediaItem lhs, MediaItem rhs) {
            return new File(lhs.path).getName().compareToIgnoreCase(new File(rhs.path).getName());
        }

        public int compare(Object lhs, Object rhs) {
            return compareByName((MediaItem) lhs, (MediaItem) rhs);
        }
    }

    class ItemNameDescComparator implements Comparator {

        public int compareByName(MediaItem lhs, MediaItem rhs) {

            // Operands swapped to reverse the order.
            return new File(rhs.path).getName().compareToIgnoreCase(new File(lhs.path).getName());
        }

        public int compare(Object lhs, Object rhs) {
            return compareByName((MediaItem) lhs, (MediaItem) rhs);
        }
    }

    class ItemLastModifiedAscComparator implements Comparator {

        public int compareByDate(MediaItem lhs, MediaItem rhs) {
            // Logs both dates at error level, writing two log lines for every comparison the sort
            // makes.
            Log.e("SortingDialogue", "compare 1 L Asending: " + new Date(new File(rhs.path).lastModified()));
            Log.e("SortingDialogue", "compare 2 L Asending: " + new Date(new File(lhs.path).lastModified()));
            // A missing file reports a last-modified time of 0, so it sorts first in ascending
            // order.
            return new Date(new File(lhs.path).lastModified()).compareTo(new Date(new File(rhs.path).lastModified()));

        }

        public int compare(Object lhs, Object rhs) {
            return compareByDate((MediaItem) lhs, (MediaItem) rhs);
        }
    }

    class ItemLastModifiedDescComparator implements Comparator {

        public int compareByDate(MediaItem lhs, MediaItem rhs) {

            Log.e("SortingDialogue", "compare 1 L Desending: " + new Date(new File(rhs.path).lastModified()));
            Log.e("SortingDialogue", "compare 2 L Desending: " + new Date(new File(lhs.path).lastModified()));
            // Swapped operands put the newest file first; missing files, at time 0, go last.
            return new Date(new File(rhs.path).lastModified()).compareTo(new Date(new File(lhs.path).lastModified()));
        }

        public int compare(Object lhs, Object rhs) {
            return compareByDate((MediaItem) lhs, (MediaItem) rhs);
        }
    }


    public void showSortDialog() {
        final Dialog dialog = new Dialog(this.activity, R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sortingdialog); // layout xml
        dialog.setCancelable(true); // dismiss when touching outside Dialog

        // set the custom dialog components - text, image and button
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/SignikaNegative-Regular.ttf");
        ((TextView) dialog.findViewById(R.id.txtTitle)).setTypeface(typeface);

        final Button selectSort;


        final RadioGroup rgp = (RadioGroup) dialog.findViewById(R.id.myRadioGroup);
        // Unlike the title and button, these radio buttons keep the layout's font.
        final RadioButton lastButton = (RadioButton) dialog.findViewById(R.id.lastmodified);
        final RadioButton nameButton = (RadioButton) dialog.findViewById(R.id.name);


        // Never null here because the constructor ran loadSortDefaults; a value matching neither
        // label checks neither button in code.
        if (GalleryPrefs.getPref(activity, NAME_KEY).equalsIgnoreCase("Name")) {

            nameButton.setChecked(true);


        } else if (GalleryPrefs.getPref(activity, NAME_KEY).equalsIgnoreCase("Last modifyDate")) {

            lastButton.setChecked(true);

        }


        final RadioGroup rgpSort = (RadioGroup) dialog.findViewById(R.id.mySortGroup);
        final RadioButton ascendingButton = (RadioButton) dialog.findViewById(R.id.ascending);
        final RadioButton descendingButton = (RadioButton) dialog.findViewById(R.id.descending);
        if (GalleryPrefs.getPref(activity, TYPE_KEY).equalsIgnoreCase("Asending")) {

            ascendingButton.setChecked(true);


        } else if (GalleryPrefs.getPref(activity, TYPE_KEY).equalsIgnoreCase("Desending")) {

            descendingButton.setChecked(true);

        }


        selectSort = (Button) dialog.findViewById(R.id.btnSelectSort);
        selectSort.setTypeface(typeface);
        selectSort.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The dialog is dismissed before the labels are read and the sort runs.
                dialog.dismiss();

                // Each group must have a checked button, since the text is read from the view
                // found by its checked id; that text becomes the criteria or type.
                String selectedNameofSort = ((RadioButton) rgp.findViewById(rgp.getCheckedRadioButtonId())).getText().toString();
                String selectedSortingType = ((RadioButton) rgpSort.findViewById(rgpSort.getCheckedRadioButtonId())).getText().toString();

                applySort(selectedNameofSort, selectedSortingType);

            }
        });
        dialog.show();
    }

    public ItemSortingDialog(Activity activity, ArrayList<MediaItem> items, VideoListListener sortCallback) {
        this.activity = activity;
        this.items = items;
        this.sortCallback = sortCallback;
        // Seeds stored defaults so showSortDialog can read both keys without a null check.
        loadSortDefaults();
    }

    /**
     * Case-insensitive matching means "NAME" with "asending" takes the first branch. Empty lists
     * skip sorting and onVideosLoaded, yet the choice is still stored, and so is a pair matching
     * no branch. If sorting or the callback throws, the exception is swallowed and the stored
     * choice stays as before.
     */
    public void applySort(String criteria, String type) {

        try {

            if (criteria.equalsIgnoreCase("Name") && type.equalsIgnoreCase("Asending")) {

                if (items.size() > 0 && items != null) {
                    Collections.sort(items, new ItemNameAscComparator());
                    sortCallback.onVideosLoaded(items);

                }
            } else if (criteria.equalsIgnoreCase("Name") && type.equalsIgnoreCase("Desending")) {
                if (items.size() > 0 && items != null) {
                    Collections.sort(items, new ItemNameDescComparator());
                    sortCallback.onVideosLoaded(items);

                }
            } else if (criteria.equalsIgnoreCase("Last modifyDate") && type.equalsIgnoreCase("Asending")) {
                if (items.size() > 0 && items != null) {
                    Collections.sort(items, new ItemLastModifiedAscComparator());
                    sortCallback.onVideosLoaded(items);

                }
            } else if (criteria.equalsIgnoreCase("Last modifyDate") && type.equalsIgnoreCase("Desending")) {
                if (items.size() > 0 && items != null) {
                    Collections.sort(items, new ItemLastModifiedDescComparator());
                    sortCallback.onVideosLoaded(items);

                }
            }

            GalleryPrefs.setPref(activity, NAME_KEY, criteria);
            GalleryPrefs.setPref(activity, TYPE_KEY, type);

        } catch (Exception e) {

        }

    }

    /**
     * Only fills keys that are still null, so a choice saved by either dialog survives.
     */
    public void loadSortDefaults() {

        if (GalleryPrefs.getPref(activity, NAME_KEY) == null) {


            GalleryPrefs.setPref(activity, NAME_KEY, "Name");
        }
        if (GalleryPrefs.getPref(activity, TYPE_KEY) == null) {


            GalleryPrefs.setPref(activity, TYPE_KEY, "Asending");
        }
    }
}
