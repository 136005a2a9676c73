/*
 * Builds grid cells for MediaItem entries, reusing recycled rows through a holder kept in the view
 * tag. Each call sizes the image and its selection overlay to itemSize, shows the overlay only for
 * selected items, loads the item's path with Glide, and shows the album label only for folders.
 * Click, long-click and more-button handlers are rebound on every call so they capture the current
 * position. setListener must be called before the user taps the more button, because that handler
 * calls the listener outside any try block.
 */
package com.torreto.gallerylocker.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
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

import java.util.ArrayList;

/**
 * Grid whose entries are either single media items or albums, chosen by isFolder. Taps, long
 * presses and the more button are all reported to an EventCallback.
 */
public class HidePhotoAdapter extends BaseAdapter {


    protected Context context;
    protected Activity activity;
    protected ArrayList<MediaItem> items;

    protected LayoutInflater inflater;
    protected int itemSize;

    public void setItemSize(int size) {
        this.itemSize = size;
    }

    /**
     * setListener accepts a raw EventCallback, so this typed field is filled by an unchecked
     * assignment.
     */
    private EventCallback<ArrayList<MediaItem>, Integer, Boolean, View> listener;


    public void setListener(EventCallback listener) {
        this.listener = listener;
    }

    public HidePhotoAdapter(Activity activity, Context context, ArrayList<MediaItem> items) {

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

            // The holder is stored in the tag so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {

            holder = (HidePhotoViewHolder) convertView
                    .getTag();

        }

        // Both the image and the overlay are set to itemSize on every call, so a recycled cell is
        // resized and the overlay covers the image exactly.
        holder.imageView.getLayoutParams().width = itemSize;
        holder.imageView.getLayoutParams().height = itemSize;

        holder.alphaView.getLayoutParams().width = itemSize;
        holder.alphaView.getLayoutParams().height = itemSize;

        // Visibility is set in both branches because a recycled row may still show the overlay
        // from the item it held before.
        if (items.get(position).selected) {
            holder.alphaView.setVisibility(View.VISIBLE);
        } else {
            holder.alphaView.setVisibility(View.GONE);
        }

        Glide.with(context)
                .load(items.get(position).path)
                .placeholder(R.color.white)
                .into(holder.imageView);


        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Log.e("HidePhotoAdapter", "onClick: " );


                    // A folder reports its children list with true, while a single item reports
                    // the whole items list with false; in both cases position indexes items, not
                    // the children list.
                    if (items.get(position).isFolder)
                        listener.onItemClick(items.get(position).getChildren(), position, true, view);
                    else
                        listener.onItemClick(items, position, false, view);

                } catch (Exception e) {
                    // Any exception here, including one from an unset listener, is printed and the
                    // tap is dropped.
                    e.printStackTrace();
                }
            }
        });



        // Both branches run so that a recycled folder cell does not keep its label when it shows a
        // plain item; a folder with four children shows "(4)".
        if (items.get(position).isFolder) {
            holder.albumLayout.setVisibility(View.VISIBLE);
            holder.sizeView.setText("(" + items.get(position).getChildren().size() + ")");
            holder.titleView.setText(items.get(position).name);
        } else {
            holder.albumLayout.setVisibility(View.GONE);
        }


        // Returning true consumes the long press, so no click follows when the finger lifts.
        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                try {
                    Log.e("HidePhotoAdapter", "onLongClick: " );

                    // Long presses pass the whole items list in both cases; only the flag tells a
                    // folder from a single item.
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
                // The last argument is always false, whether or not the item is a folder.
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
