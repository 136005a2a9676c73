/*
 * Shows a grid of MediaItem thumbnails for selection on top of GenericListAdapter, reusing
 * recycled rows through a holder in the view tag. Each call sizes the image and the background
 * overlay to itemSize, shows the overlay only for selected items, and loads the item's path with
 * Glide. Errors in either of the last two steps are caught and ignored.
 */
package com.torreto.gallerylocker.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.torreto.gallerylocker.R;
import com.torreto.gallerylocker.model.MediaItem;

import java.util.ArrayList;

/**
 *  images adapter
 */
public class ImageSelectAdapter extends GenericListAdapter<MediaItem> {

    public ImageSelectAdapter(Activity activity, Context context, ArrayList<MediaItem> items) {
        super(activity, context, items);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ImageSelectViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.image_select_row, null);

            holder = new ImageSelectViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_view_image_select);
            holder.bgLayout = (RelativeLayout) convertView.findViewById(R.id.relativelayout_bg);

            convertView.setTag(holder);
        } else {

            holder = (ImageSelectViewHolder) convertView
                    .getTag();

        }

        // The overlay gets the same square size as the image so it covers it exactly.
        holder.imageView.getLayoutParams().width = itemSize;
        holder.imageView.getLayoutParams().height = itemSize;
        holder.bgLayout.getLayoutParams().width = itemSize;
        holder.bgLayout.getLayoutParams().height = itemSize;


        try {
            // Both branches set visibility because a recycled row may still carry the previous
            // item's state.
            if (items.get(position).selected) {
                holder.bgLayout.setVisibility(View.VISIBLE);
            } else {
                holder.bgLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

        try {

            // Clearing cancels the load still pending from the item this recycled view showed
            // before, so that image does not land in this cell.
            Glide.clear(holder.imageView);

            Glide.with(context)
                    .load(items.get(position).path)
                    .placeholder(R.color.white)
                    .override(200, 200)
                    .crossFade()
                    .centerCrop()
                    .into(holder.imageView);

        } catch (Exception e) {

        }


        return convertView;

    }

    private static class ImageSelectViewHolder {

        public ImageView imageView;
        public RelativeLayout bgLayout;

    }


}
