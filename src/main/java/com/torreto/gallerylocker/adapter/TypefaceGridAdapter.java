/*
 * Grid adapter base that holds the item list, an inflater from the given context, a cell size and
 * a typeface field for subclasses to fill, and answers count, item and id lookups from the current
 * list.
 */
package com.torreto.gallerylocker.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class TypefaceGridAdapter<T> extends BaseAdapter {

    protected Context context;
    protected Activity activity;
    protected ArrayList<T> list;
    protected int imageSize;
    protected LayoutInflater inflater;
    protected Typeface typeface;
    ArrayList<T> originalList;


    public TypefaceGridAdapter(Activity activity, Context c, ArrayList<T> list) {
        this.list = list;
        this.originalList = list;
        context = c;
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * After release, list, context and activity are null, so the adapter must not be asked for
     * rows again.
     */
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
