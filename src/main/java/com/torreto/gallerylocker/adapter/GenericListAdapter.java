/*
 * Base for list adapters that hold an activity, a context, a list and a square item size.
 * Subclasses supply getView, while count and item lookup come from the list, and each id equals
 * its position.
 */
package com.torreto.gallerylocker.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class GenericListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected Activity activity;
    protected ArrayList<T> items;
    ArrayList<T> originalItems;
    protected LayoutInflater inflater;
    protected int itemSize;

    public GenericListAdapter(Activity activity, Context context, ArrayList<T> items) {

        this.items = items;
        // originalItems refers to the same list object as items, not a copy.
        this.originalItems = items;

        this.context = context;
        this.activity = activity;

        inflater = LayoutInflater.from(this.context);
    }

    /**
     * After release, getCount and getItem throw NullPointerException because items is null;
     * originalItems and inflater are left set.
     */
    public void release() {

        items = null;
        context = null;
        activity = null;

    }

    public void setItemSize(int size) {
        this.itemSize = size;
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
