/*
 * Lets the user choose how an image list is ordered, by name or by file modification time,
 * ascending or descending, and keeps that choice in GalleryPrefs. Construction fills in missing
 * preferences. show() opens the dialog with radio buttons pre-checked from the stored labels.
 * Pressing select passes the checked labels to applySort, which reorders the shared items list in
 * place with one of four inner comparators, hands that list to the ImageListListener and then
 * saves the labels.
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
import com.torreto.gallerylocker.callback.ImageListListener;
import com.torreto.gallerylocker.model.MediaItem;
import com.torreto.gallerylocker.helper.GalleryPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class SortingDialog {

    /**
     * Replaced by the caller's list in the constructor; since sorting is in place, the caller sees
     * the new order.
     */
    ArrayList<MediaItem> items =new ArrayList<>();
    Activity activity;
    ImageListListener callback;
    private Typeface typeface;

    /**
     * FolderSortingDialog uses the same key strings, so both dialogs share one stored sort choice.
     */
    public static String NAME_KEY = "Nameofsorting";
    /**
     * Holds the direction label, "Asending" or "Desending", exactly as the radio button text
     * reads.
     */
    public static String TYPE_KEY = "Typeofsorting";

    public SortingDialog(Activity activity, ArrayList<MediaItem> items, ImageListListener callback) {
        this.activity = activity;
        this.items = items;
        this.callback = callback;
        // Must run before show(), whose equalsIgnoreCase calls need a non-null stored value.
        initDefaults();
    }

    public void show() {
        final Dialog dialog = new Dialog(activity, R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sortingdialog);
        dialog.setCancelable(true);
        // The font is loaded again on each show() and set only on the title and the select button.
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/SignikaNegative-Regular.ttf");
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(typeface);
        final RadioGroup nameGroup = (RadioGroup) dialog.findViewById(R.id.myRadioGroup);
        final RadioButton lastModified = (RadioButton) dialog.findViewById(R.id.lastmodified);
        final RadioButton name = (RadioButton) dialog.findViewById(R.id.name);

        // Pre-checks a button only when the stored text equals one of these labels ignoring case;
        // any other value leaves the layout's own checked state.
        if(GalleryPrefs.getPref(activity, NAME_KEY).equalsIgnoreCase("Name")){
            name.setChecked(true);
        }else if(GalleryPrefs.getPref(activity, NAME_KEY).equalsIgnoreCase("Last modifyDate")){
            lastModified.setChecked(true);
        }

        final RadioGroup sortGroup = (RadioGroup) dialog.findViewById(R.id.mySortGroup);
        final RadioButton ascending = (RadioButton) dialog.findViewById(R.id.ascending);
        final RadioButton descending = (RadioButton) dialog.findViewById(R.id.descending);
        if (GalleryPrefs.getPref(activity, TYPE_KEY).equalsIgnoreCase("Asending")){
            ascending.setChecked(true);
        }else if (GalleryPrefs.getPref(activity, TYPE_KEY).equalsIgnoreCase("Desending")){
            descending.setChecked(true);
        }

        Button select = (Button) dialog.findViewById(R.id.btnSelectSort);
        select.setTypeface(typeface);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After dismissal the groups are still read through the captured final references.
                dialog.dismiss();
                RadioButton radioButtonName = (RadioButton)nameGroup.findViewById(nameGroup.getCheckedRadioButtonId());
                RadioButton radioButtonType = (RadioButton)sortGroup.findViewById(sortGroup.getCheckedRadioButtonId());
                // Sorting is chosen by the visible button text, so a label that differs from the
                // four strings tested in applySort means no sort happens, though the text is still
                // saved.
                applySort(radioButtonName.getText().toString(),radioButtonType.getText().toString());

            }
        });
        dialog.show();
    }
    /**
     * Four case-insensitive label pairs pick a comparator; any other pair neither sorts nor
     * notifies. Only a non-empty list is sorted and passed on. Saving comes after sorting, so if
     * anything throws first the catch swallows it and the previous choice stays stored.
     */
    public void applySort(String name, String sort){
        try {
            if (name.equalsIgnoreCase("Name") && sort.equalsIgnoreCase("Asending")){
                if (items.size()>0 && items!=null){
                    Collections.sort(items, new AscendingNameComparator());
                        // The listener gets the same list instance that was just reordered.
                        callback.onImagesLoaded(items);
                }

            }else if (name.equalsIgnoreCase("Name") && sort.equalsIgnoreCase("Desending")){
                if (items.size()>0 && items!=null){
                    Collections.sort(items, new  DescendingNameComparator());
                        callback.onImagesLoaded(items);
                }

            }else if (name.equalsIgnoreCase("Last modifyDate") && sort.equalsIgnoreCase("Asending")){
                if (items.size()>0 && items!=null){
                    Collections.sort(items, new  AscendingDateComparator());
                        callback.onImagesLoaded(items);
                }

            }else if (name.equalsIgnoreCase("Last modifyDate") && sort.equalsIgnoreCase("Desending")){
                if (items.size()>0 && items!=null){
                    Collections.sort(items, new  DescendingDateComparator());
                        callback.onImagesLoaded(items);
                }

            }

            GalleryPrefs.setPref(activity, NAME_KEY, name);
            GalleryPrefs.setPref(activity, TYPE_KEY, sort);
        }catch (Exception e){

        }
    }

    /**
     * Sets a key only when getPref returns null for it, so a saved choice is kept; the first-run
     * pair "Name" with "Asending" sorts names A to Z.
     */
    public void initDefaults(){
        if (GalleryPrefs.getPref(activity, NAME_KEY)== null){
            GalleryPrefs.setPref(activity, NAME_KEY, "Name");
        }
        if (GalleryPrefs.getPref(activity, TYPE_KEY)== null){
            GalleryPrefs.setPref(activity, TYPE_KEY,"Asending");
        }
    }

    /**
     * Uses just the final path segment of name, case-insensitively: "Album/dog" against "Cat"
     * compares "dog" with "Cat", so Cat comes first.
     */
    class AscendingNameComparator implements Comparator<MediaItem> {
        public int compare(MediaItem obj1, MediaItem obj2) {
            String name1 = new File(obj1.name).getName();
            String name2 =  new File(obj2.name).getName();

            return name1.compareToIgnoreCase(name2);
        }
    }

    /**
     * Reverses the ascending result by swapping the arguments, so dog now precedes Cat.
     */
    class DescendingNameComparator implements Comparator<MediaItem> {
        public int compare(MediaItem obj1, MediaItem obj2) {
            String name1 = new File(obj2.name).getName();
            String name2 = new File(obj1.name).getName();
            return name1.compareToIgnoreCase(name2);
        }
    }

    /**
     * Sorts by File.lastModified of path, oldest first; a missing file reports 0 and lands at the
     * start.
     */
    class AscendingDateComparator implements Comparator<MediaItem> {
        public int compare(MediaItem obj1, MediaItem obj2) {
            Date date1 = new Date((new File(obj1.path)).lastModified());
            Date date2 = new Date((new File(obj2.path)).lastModified());

            Log.e("SortingDialogue","compare 1 L Asending: "+date2);
            Log.e("SortingDialogue","compare 2 L Asending: "+date1);

            return date1.compareTo(date2);
        }
    }
    /**
     * Compares the second item's date to the first, so the newest files lead and missing files, at
     * time 0, end the list.
     */
    class DescendingDateComparator implements Comparator<MediaItem> {
        public int compare(MediaItem obj1, MediaItem obj2) {
            Date date1 = new Date((new File(obj1.path)).lastModified());
            Date date2 = new Date((new File(obj2.path)).lastModified());
            Log.e("SortingDialogue","compare 1 L Desending: "+date2);
            Log.e("SortingDialogue","compare 2 L Desending: "+date1);
            return date2.compareTo(date1);
        }
    }
}
