/*
 * Fills a grid with one cell per AlbumItem for an InnerVideoSelectActivity. getView inflates a new
 * row each time, shows the bucket name and the size of videoPaths in a font from assets, loads the
 * item's path with Glide, and sizes the image as a square of itemSize, which stays 0 until
 * setItemSize is called.
 */
package com.torreto.gallerylocker.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torreto.gallerylocker.R;
import com.torreto.gallerylocker.activity.InnerVideoSelectActivity;
import com.torreto.gallerylocker.model.AlbumItem;

import java.util.ArrayList;

public class VideoAlbumGridAdapter extends BaseAdapter{

    private LayoutInflater inflater = null;
    Activity activity;
    ArrayList<AlbumItem> items;

    protected int itemSize;
    private Typeface typeface;



    public void setItemSize(int size) {
        this.itemSize = size;
    }



    public VideoAlbumGridAdapter(InnerVideoSelectActivity activity, ArrayList<AlbumItem> items) {

        this.items = items;
        this.activity = activity;

        // Each adapter keeps the inflater of its own activity.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        // Returns the position itself as a boxed Integer, not the AlbumItem.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        AlbumViewHolder holder = new AlbumViewHolder();

        // The font is loaded from assets on every call; the field keeps only the latest one.
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/SignikaNegative-Regular.ttf");
        // Every call inflates a fresh row without a parent; convertView is not reused.
        View rowView = inflater.inflate(R.layout.image_album_grid_row, null);

        holder.titleView = (TextView)rowView.findViewById(R.id.text_view_album_name);
        holder.imageView = (ImageView)rowView.findViewById(R.id.image_view_album_image);
        holder.sizeView = (TextView) rowView.findViewById(R.id.text_view_album_size);

        holder.titleView.setText(items.get(position).bucketName);
        holder.titleView.setTypeface(typeface);
        // An album holding seven video paths shows "(7)".
        holder.sizeView.setText("("+items.get(position).videoPaths.size()+")");
        holder.sizeView.setTypeface(typeface);


        // Any earlier Glide request on this view is cancelled before the new load.
        Glide.clear(holder.imageView);
        // The image is decoded at 200 by 200 pixels, faded in and center-cropped, with white shown
        // until the load completes.
        Glide.with(activity)
                .load(items.get(position).path)
                .placeholder(R.color.white)
                .override(200, 200)
                .crossFade()
                .centerCrop()
                .into(holder.imageView);

        holder.imageView.getLayoutParams().width = itemSize;
        holder.imageView.getLayoutParams().height = itemSize;

        return rowView;
    }

    public class AlbumViewHolder {
        TextView titleView;
        ImageView imageView;
        TextView sizeView;
    }

}
