/*
 * Binds video albums into grid cells that show a cover image, the album name, a count of its video
 * paths and a selection overlay. It forwards cover taps, long presses and taps on a more button to
 * a ResultCallback, along with the current list and position. Each part of the bind sits in its
 * own try block, so a failure in one field is logged and the rest of the cell is still filled. The
 * cover is loaded from a local file path through Glide.
 */
package com.torreto.gallerylocker.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torreto.gallerylocker.R;
import com.torreto.gallerylocker.callback.ResultCallback;
import com.torreto.gallerylocker.model.AlbumItem;

import java.io.File;
import java.util.ArrayList;

public class VideoAlbumAdapter extends BaseAlbumAdapter<AlbumItem> {

    /**
     * Optional; each handler checks it for null and logs instead of calling it.
     */
    private ResultCallback<ArrayList<AlbumItem>, Integer, View> listener;

    public VideoAlbumAdapter(Activity activity, Context c, ArrayList<AlbumItem> list) {
        super(activity, c, list);
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        AlbumViewHolder holder = null;

        // The typeface is created from the bundled font asset on each bind, before any text is
        // set.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SignikaNegative-Regular.ttf");

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.image_album_grid_row, null);
            holder = new AlbumViewHolder();
            holder.image = (ImageView) convertView
                    .findViewById(R.id.image_view_album_image);
            holder.name = (TextView) convertView.findViewById(R.id.text_view_album_name);
            holder.size = (TextView) convertView.findViewById(R.id.text_view_album_size);
            holder.alphaOverlay = (ImageView) convertView.findViewById(R.id.view_alpha);
            holder.moreButton = (ImageView) convertView.findViewById(R.id.btnMoreDetails);

            convertView.setTag(holder);
        } else {
            holder = (AlbumViewHolder) convertView.getTag();
        }
        // Only the cover is sized to imageSize; the text views and the overlay keep their layout
        // sizes.
        holder.image.getLayoutParams().width = imageSize;
        holder.image.getLayoutParams().height = imageSize;

        try {
            // The count is the number of videoPaths in parentheses; for example, three paths show
            // as (3).
            holder.size.setText("(" + list.get(position).videoPaths.size() + ")");
            holder.size.setTypeface(typeface);
        } catch (Exception e) {
            Log.e("VideoAlbumAdapter", "getView: " + e);
        }


        try {
            holder.name.setText(list.get(position).getName());
            holder.name.setTypeface(typeface);
        } catch (Exception e) {
            Log.e("VideoAlbumAdapter", "getView: " + e);
        }

        try {
            // Both branches set visibility so that a recycled cell from a selected album does not
            // keep the overlay.
            if (list.get(position).selected) {
                holder.alphaOverlay.setVisibility(View.VISIBLE);
            } else {
                holder.alphaOverlay.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("VideoAlbumAdapter", "getView: " + e);
        }

        try {

            // getCoverPath is treated as a file system path and turned into a file Uri for Glide.
            Uri coverUri = Uri.fromFile(new File(list.get(position).getCoverPath()));

            // Glide requests the cover at 200 by 200 pixels, shows white while it loads and crops
            // the image to fill the cell.
            Glide.with(context).load(coverUri)
                    .placeholder(R.color.white)
                    .override(200, 200)
                    .crossFade()
                    .centerCrop()
                    .into(holder.image);

        } catch (Exception e) {
            Log.e("VideoAlbumAdapter", "getView: " + e);
            e.printStackTrace();
        }
        // This handler passes the tapped button view as well as the list and position.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                if (listener != null)
                    listener.onMoreClick(list, position, v);
                else
                    Log.e("VideoAlbumAdapter", "onClick: ");
            }
        });


        holder.image.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(list, position);
                else
                    Log.e("VideoAlbumAdapter", "onClick: ");
            }
        });

        holder.image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (listener != null)
                    listener.onItemLongClick(list, position);
                else
                    Log.e("VideoAlbumAdapter", "onLongClick: ");
                // Returning true consumes the long press, so the cover's click handler does not
                // run on release.
                return true;
            }
        });

        return convertView;
    }

    private static class AlbumViewHolder {
        ImageView image;
        TextView name;
        TextView size;
        ImageView alphaOverlay, moreButton;
    }

}
