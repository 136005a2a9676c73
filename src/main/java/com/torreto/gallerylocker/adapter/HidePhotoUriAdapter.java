/*
 * Builds grid cells for MediaItem entries, reusing recycled rows through a holder kept in the view
 * tag. Each call sizes the image and its selection overlay to itemSize, shows the overlay for
 * selected items, loads the item's path as a file Uri cropped to 200 by 200 pixels, and shows an
 * album label with a child count for folders. Handlers are rebound on every call so they capture
 * the current position. The more-button handler calls the listener with no guard, so setListener
 * must come first.
 */
package com.torreto.gallerylocker.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torreto.gallerylocker.R;
import com.torreto.gallerylocker.callback.EventCallback;
import com.torreto.gallerylocker.model.MediaItem;

import java.io.File;
import java.util.ArrayList;

public class HidePhotoUriAdapter extends BaseAdapter {


    protected Context context;
    protected Activity activity;
    protected ArrayList<MediaItem> items;

    protected LayoutInflater inflater;
    protected int itemSize;

    public void setItemSize(int size) {
        this.itemSize = size;
    }

    /**
     * setListener takes a raw EventCallback, so this typed field is filled by an unchecked
     * assignment.
     */
    private EventCallback<ArrayList<MediaItem>, Integer, Boolean, View> listener;


    public void setListener(EventCallback listener) {
        this.listener = listener;
    }

    public HidePhotoUriAdapter(Activity activity, Context context, ArrayList<MediaItem> items) {

        this.items = items;

        this.context = context;
        this.activity = activity;

        inflater = LayoutInflater.from(this.context);
    }


    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {



        final HidePhotoViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.hide_photo_grid_row, null);

            holder = new HidePhotoViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.hide_photo_row_image);
            holder.alphaView = (RelativeLayout) convertView.findViewById(R.id.view_alpha);
            holder.albumLayout = (RelativeLayout) convertView.findViewById(R.id.albumViewLayout);
            holder.titleView = (TextView) convertView.findViewById(R.id.text_view_album_name);
            holder.sizeView = (TextView) convertView.findViewById(R.id.text_view_album_size);
            holder.moreButton = (ImageView) convertView.findViewById(R.id.btnMoreDetails);

            // Keeping the holder in the tag lets recycled rows skip the findViewById calls.
            convertView.setTag(holder);
        } else {

            holder = (HidePhotoViewHolder) convertView
                    .getTag();

        }

        // Sizes are set on every call so recycled cells take the current itemSize and the overlay
        // matches the image.
        holder.imageView.getLayoutParams().width = itemSize;
        holder.imageView.getLayoutParams().height = itemSize;

        holder.alphaView.getLayoutParams().width = itemSize;
        holder.alphaView.getLayoutParams().height = itemSize;

        // Both branches set visibility because a recycled row may keep the overlay state of its
        // previous item.
        if (items.get(position).selected) {
            holder.alphaView.setVisibility(View.VISIBLE);
        } else {
            holder.alphaView.setVisibility(View.GONE);
        }

        // new File throws NullPointerException for a null path, and this line is outside any try
        // block, so the exception leaves getView.
        Uri imageUri = Uri.fromFile(new File(items.get(position).path));

            // The file is decoded at 200 by 200 pixels and center-cropped, with white shown until
            // it loads.
            Glide.with(context)
                    .load(imageUri)
                    .placeholder(R.color.white)
                    .override(200, 200)
                    .crossFade()
                    .centerCrop()
                    .into(holder.imageView);



        // A folder with two children shows "(2)" under its name; the else branch hides a label
        // left on a recycled row.
        if (items.get(position).isFolder) {
            holder.albumLayout.setVisibility(View.VISIBLE);
            holder.sizeView.setText("(" + items.get(position).getChildren().size() + ")");
            holder.titleView.setText(items.get(position).name);
        } else {
            holder.albumLayout.setVisibility(View.GONE);
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {


                    // Folders pass their children list with true and single items pass the whole
                    // list with false; position always indexes items.
                    if (items.get(position).isFolder)
                        listener.onItemClick(items.get(position).getChildren(), position, true, view);
                    else
                        listener.onItemClick(items, position, false, view);

                } catch (Exception e) {
                    // Exceptions, such as one from an unset listener, are printed and the tap is
                    // ignored.
                    e.printStackTrace();
                }
            }
        });


        // Returning true consumes the long press, so no click follows when the finger lifts.
        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                try {
                    // Both branches pass the full items list; only the folder flag differs.
                    if (items.get(position).isFolder)
                        listener.onItemLongClick(items, position, true, v);
                    else
                        listener.onItemLongClick(items, position, false, v);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }
        });

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The final argument is false for every item, folder or not.
                listener.onMoreClick(items, position, view, false);
            }
        });

        return convertView;

    }

    private static class HidePhotoViewHolder {

        public ImageView imageView;
        public RelativeLayout alphaView;
        public RelativeLayout albumLayout;
        public TextView titleView;
        public TextView sizeView;
        ImageView moreButton;

    }

}
