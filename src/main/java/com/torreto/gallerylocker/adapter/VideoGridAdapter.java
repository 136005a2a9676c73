/*
 * Fills a grid with one cell per MediaItem for an InnerVideoSelectActivity. getView inflates a new
 * row on each call, loads the item's path with Glide at 200 by 200 pixels, center-cropped, and
 * sizes the image as a square of itemSize, which is 0 until setItemSize runs.
 */
package com.torreto.gallerylocker.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torreto.gallerylocker.R;
import com.torreto.gallerylocker.activity.InnerVideoSelectActivity;
import com.torreto.gallerylocker.model.MediaItem;

import java.util.ArrayList;

public class VideoGridAdapter extends BaseAdapter{

    private LayoutInflater inflater = null;
    Activity activity;
    ArrayList<MediaItem> items;

    protected int itemSize;

    public void setItemSize(int size) {
        this.itemSize = size;
    }



    public VideoGridAdapter(InnerVideoSelectActivity activity, ArrayList<MediaItem> items) {

        this.items = items;
        this.activity = activity;

        // Each adapter keeps the inflater of its own activity.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        // Returns the position as a boxed Integer, not the MediaItem.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ImageViewHolder holder = new ImageViewHolder();


        // convertView is not reused; a new row is inflated each time without a parent.
        View rowView = inflater.inflate(R.layout.album_video_grid_row, null);

        holder.imageView = (ImageView)rowView.findViewById(R.id.image_view_image_select);

        // Clearing cancels any earlier Glide request tied to this view before the new load starts.
        Glide.clear(holder.imageView);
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



    public class ImageViewHolder {
        ImageView imageView;
    }

}
