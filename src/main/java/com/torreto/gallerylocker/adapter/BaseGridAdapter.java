/*
 * Base for grid adapters that keeps the items, an inflater from the given context and a cell size,
 * and maps count, item and id lookups onto the current list, leaving view binding to subclasses.
 */
package com.torreto.gallerylocker.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseGridAdapter<T> extends BaseAdapter {

    protected Context context;
    protected Activity activity;
    protected ArrayList<T> list;
    protected int imageSize;
    protected LayoutInflater inflater;
    ArrayList<T> originalList;


    public BaseGridAdapter(Activity activity, Context c, ArrayList<T> list) {
        this.list = list;
        this.originalList = list;
        context = c;
        this.activity = activity;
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
        // Item ids are positions in the current list, so after a filter swaps the list, the same
        // id names a different item.
        return position;
    }
}
