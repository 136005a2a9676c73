/*
 * Shows a dialog for choosing how a list of albums is sorted, by cover file name or last-modified
 * time, ascending or descending, and applies that choice. The constructor seeds stored defaults,
 * and showSortDialog checks the radio buttons from those stored values. Its button passes the
 * checked labels to applySort, which sorts the shared list in place, hands it to the callback and
 * stores the choice. The choice lives in the photogallerydata preference file under the same keys
 * that ItemSortingDialog uses, so both dialogs share one saved sort.
 */
package com.torreto.gallerylocker.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torreto.gallerylocker.R;
import com.torreto.gallerylocker.callback.FilesCallback;
import com.torreto.gallerylocker.model.AlbumItem;
import com.torreto.gallerylocker.helper.GalleryPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class FileSortingDialog {
    /**
     * Keys in GalleryPrefs; their values must be one of the label strings applySort compares
     * against.
     */
    public static String NAME_KEY = "Nameofsorting";
    public static String TYPE_KEY = "Typeofsorting";

    /**
     * The constructor replaces this with the caller's list, so sorting reorders the caller's list
     * too.
     */
    ArrayList<AlbumItem> items = new ArrayList<AlbumItem>();
    Activity activity;
    private Typeface typeface;
    FilesCallback sortListener;

    class FileNameAscComparator implements Comparator {


        /**
         * Compares only the last path segment of each cover path, ignoring case; for example
         * "b.jpg" sorts before "C.jpg".
         */
        public int compareByName(AlbumItem lhs, AlbumItem rhs) {
            return new File(lhs.getCoverPath()).getName().compareToIgnoreCase(new File(rhs.getCoverPath()).getName());
        }

        public int compare(Object lhs, Object rhs) {
            return compareByName((AlbumItem) lhs, (AlbumItem) rhs);
        }
    }

    class FileNameDescComparator implements Comparator {

        public int compareByName(AlbumItem lhs, AlbumItem rhs) {

            // Same comparison with the operands swapped, which reverses the order.
            return new File(rhs.getCoverPath()).getName().compareToIgnoreCase(new File(lhs.getCoverPath()).getName());
        }

        public int compare(Object lhs, Object rhs) {
            return compareByName((AlbumItem) lhs, (AlbumItem) rhs);
        }
    }

    class FileLastModifiedAscComparator implements Comparator {

        public int compareByDate(AlbumItem lhs, AlbumItem rhs) {
            // File.lastModified gives 0 for a missing file, so albums whose cover is gone sort
            // first here and last in the descending comparator.
            return new Date(new File(lhs.getCoverPath()).lastModified()).compareTo(new Date(new File(rhs.getCoverPath()).lastModified()));

        }

        public int compare(Object lhs, Object rhs) {
            return compareByDate((AlbumItem) lhs, (AlbumItem) rhs);
        }
    }

    class FileLastModifiedDescComparator implements Comparator {


        public int compareByDate(AlbumItem lhs, AlbumItem rhs) {

            return new Date(new File(rhs.getCoverPath()).lastModified()).compareTo(new Date(new File(lhs.getCoverPath()).lastModified()));
        }

        public int compare(Object lhs, Object rhs) {
            return compareByDate((AlbumItem) lhs, (AlbumItem) rhs);
        }
    }


    /**
     * The radio button labels become the criteria and type strings, so they must match the
     * spellings applySort tests; a label that matches none leaves the list unsorted while still
     * being stored.
     */
    public void showSortDialog() {
        final Dialog dialog = new Dialog(this.activity, R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sortingdialog); // layout xml
        dialog.setCancelable(true); // dismiss when touching outside Dialog

        // set the custom dialog components - text, image and button
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/SignikaNegative-Regular.ttf");
        TextView textView = (TextView) dialog.findViewById(R.id.txtTitle);
        textView.setTypeface(typeface);

        final Button selectSort;


        final RadioGroup rgp = (RadioGroup) dialog.findViewById(R.id.myRadioGroup);
        final RadioButton lastButton = (RadioButton) dialog.findViewById(R.id.lastmodified);
        lastButton.setTypeface(typeface);
        final RadioButton nameButton = (RadioButton) dialog.findViewById(R.id.name);
        nameButton.setTypeface(typeface);


        // The value is non-null because the constructor ran loadSortDefaults; a stored value that
        // matches neither label leaves both buttons as the layout set them.
        if (GalleryPrefs.getPref(activity, NAME_KEY).equalsIgnoreCase("Name")) {

            nameButton.setChecked(true);


        } else if (GalleryPrefs.getPref(activity, NAME_KEY).equalsIgnoreCase("Last modifyDate")) {

            lastButton.setChecked(true);

        }


        final RadioGroup rgpSort = (RadioGroup) dialog.findViewById(R.id.mySortGroup);
        final RadioButton ascendingButton = (RadioButton) dialog.findViewById(R.id.ascending);
        ascendingButton.setTypeface(typeface);
        final RadioButton descendingButton = (RadioButton) dialog.findViewById(R.id.descending);
        descendingButton.setTypeface(typeface);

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

                // Each group must have a checked button here, since the text is read from the view
                // found by its checked id.
                String selectedNameofSort = ((RadioButton) rgp.findViewById(rgp.getCheckedRadioButtonId())).getText().toString();
                String selectedSortingType = ((RadioButton) rgpSort.findViewById(rgpSort.getCheckedRadioButtonId())).getText().toString();

                applySort(selectedNameofSort, selectedSortingType);

            }
        });
        dialog.show();
    }

    public FileSortingDialog(Activity activity, ArrayList<AlbumItem> items, FilesCallback sortListener) {
        this.activity = activity;
        this.items = items;
        this.sortListener = sortListener;
        // Seeding defaults here lets showSortDialog call equalsIgnoreCase on the stored values
        // without a null check.
        loadSortDefaults();
    }

    /**
     * Matches criteria and type case-insensitively, so "name" with "DESENDING" takes the
     * name-descending branch. An empty list skips sorting and the callback, but the choice is
     * still stored, and so is a pair that matches no branch. Any exception from sorting or the
     * callback is swallowed before the choice is stored, leaving the previous choice in place.
     */
    public void applySort(String criteria, String type) {

        try {

            if (criteria.equalsIgnoreCase("Name") && type.equalsIgnoreCase("Asending")) {

                if (items.size() > 0 && items != null) {
                    Collections.sort(items, new FileNameAscComparator());
                    sortListener.onFilesLoaded(items);

                }
            } else if (criteria.equalsIgnoreCase("Name") && type.equalsIgnoreCase("Desending")) {
                if (items.size() > 0 && items != null) {
                    Collections.sort(items, new FileNameDescComparator());
                    sortListener.onFilesLoaded(items);

                }
            } else if (criteria.equalsIgnoreCase("Last modifyDate") && type.equalsIgnoreCase("Asending")) {
                if (items.size() > 0 && items != null) {
                    Collections.sort(items, new FileLastModifiedAscComparator());
                    sortListener.onFilesLoaded(items);

                }
            } else if (criteria.equalsIgnoreCase("Last modifyDate") && type.equalsIgnoreCase("Desending")) {
                if (items.size() > 0 && items != null) {
                    Collections.sort(items, new FileLastModifiedDescComparator());
                    sortListener.onFilesLoaded(items);

                }
            }

            GalleryPrefs.setPref(activity, NAME_KEY, criteria);
            GalleryPrefs.setPref(activity, TYPE_KEY, type);

        } catch (Exception e) {

        }

    }

    /**
     * Writes Name and Asending only for keys that are still unset, so a saved choice is never
     * overwritten.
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
