/*
 * Supplies list-backed count, item and id lookups for album grids, along with an inflater built
 * from the given context, a cell size and a typeface field for the subclasses that bind the views.
 * setImageSize should be called before rows are drawn, since subclass views read imageSize.
 */
package com.torreto.gallerylocker.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseAlbumAdapter<T> extends BaseAdapter {

    /* Declare variables */
    protected Context context;
    protected Activity activity;
    protected ArrayList<T> list;
    protected int imageSize;
    protected LayoutInflater inflater;
    protected Typeface typeface;
    ArrayList<T> originalList;

    public BaseAlbumAdapter(Activity activity, Context c, ArrayList<T> list) {
        // Get images list
        this.list = list;
        // Points at the same object as list at first, so when a filter later reassigns list,
        // originalList still holds the full set.
        this.originalList = list;
        // Put context
        context = c;
        this.activity = activity;
        // Choose layout inflater
        this.inflater = LayoutInflater.from(this.context);
    }

    public void release() {
        this.list = null;
        context = null;
        activity = null;
    }

    public void setImageSize(int size) {
        imageSize = size;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
