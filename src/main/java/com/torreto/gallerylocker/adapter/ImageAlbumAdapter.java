/*
 * Draws one grid cell per AlbumItem, reusing recycled rows through a holder kept in the view tag.
 * Each part of the cell is filled in its own try block, so an error in one, such as a null
 * mediaList, is logged and the rest of the cell is still drawn. An album named "Take Photo" has
 * its cover loaded as a GIF without caching, while other albums load their cover path as a file
 * Uri. Taps, long presses and the more button report to a ResultCallback when one is set and are
 * only logged otherwise.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torreto.gallerylocker.R;
import com.torreto.gallerylocker.callback.ResultCallback;
import com.torreto.gallerylocker.model.AlbumItem;

import java.io.File;
import java.util.ArrayList;

/**
 * adapter for album image grid view
 */
public class ImageAlbumAdapter extends TypefaceGridAdapter<AlbumItem> {


    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * setListener takes a raw ResultCallback, so this typed field is filled by an unchecked
     * assignment.
     */
    private ResultCallback<ArrayList<AlbumItem>, Integer, View> listener;

    public ImageAlbumAdapter(Activity activity, Context context, ArrayList<AlbumItem> list) {
        super(activity, context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // The font is read from assets on every call.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SignikaNegative-Regular.ttf");

        final AlbumViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.image_album_grid_row, null);

            holder = new AlbumViewHolder();

            holder.imageView = (ImageView) convertView.findViewById(R.id.image_view_album_image);
            holder.titleView = (TextView) convertView.findViewById(R.id.text_view_album_name);
            holder.sizeView = (TextView) convertView.findViewById(R.id.text_view_album_size);
            holder.alphaView = (ImageView) convertView.findViewById(R.id.view_alpha);
            holder.moreButton= (ImageView) convertView.findViewById(R.id.btnMoreDetails);

            // The holder goes into the tag so later calls with this view skip the lookups.
            convertView.setTag(holder);

        } else {
            holder = (AlbumViewHolder) convertView
                    .getTag();
        }

        // Only the height is set to imageSize; the width is left as the layout gives it.
        holder.imageView.getLayoutParams().height = imageSize;

        try {
            // Visibility is set in both branches because a recycled row may keep its previous
            // item's overlay.
            if (list.get(position).selected) {
                holder.alphaView.setVisibility(View.VISIBLE);
            } else {
                holder.alphaView.setVisibility(View.GONE);
            }
        } catch (Exception e){
            Log.e("ImageAlbumAdapter", "getView: "+ e );
        }

        try {
            holder.titleView.setText(list.get(position).getName());
            holder.titleView.setTypeface(typeface);
        } catch (Exception e){
            Log.e("ImageAlbumAdapter", "getView: "+ e );
        }

        try {
            // An album with five media items shows "(5)".
            holder.sizeView.setText("(" + list.get(position).mediaList.size() + ")");
            holder.sizeView.setTypeface(typeface);
        } catch (Exception e){
            Log.e("ImageAlbumAdapter", "getView: "+ e );
        }

        try {

            // A null name makes equals throw; the catch below logs it and no image is loaded for
            // this cell.
            if (list.get(position).getName().equals("Take Photo")) {

                // Disk and memory caching are both turned off, so each call reads the GIF from its
                // source again.
                Glide.with(context)
                        .load(list.get(position).getCoverPath())
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.image_place_holder)
                        .into(holder.imageView);
            }
            else {

                // new File throws for a null cover path, and the catch below logs it.
                Uri coverUri = Uri.fromFile(new File(list.get(position).getCoverPath()));

                Glide.with(context)
                        .load(coverUri)
                        .placeholder(R.color.white)
                        .crossFade()
                        .centerCrop()
                        .into(holder.imageView);
            }


        } catch (Exception e){
            Log.e("ImageAlbumAdapter", "getView: "+ e );
        }

        // The more button reports to onMoreClick with the list, the position and the tapped
        // view.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no listener set, the tap is only logged.
                if (listener != null) {

                    listener.onMoreClick(list, position, view);
                }
                else
                    Log.e("ImageAlbumAdapter", "onClick: ");
            }
        });

        // A tap on the image reports to onItemClick, and a long press reports to onItemLongClick.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listener != null) {

                    listener.onItemClick(list, position);
                }
                else
                    Log.e("ImageAlbumAdapter", "onClick: ");
            }
        });

        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    listener.onItemLongClick(list, position);
                }
                else
                    Log.e("ImageAlbumAdapter", "onLongClick: ");

                // Returning true consumes the long press, so the tap handler's onItemClick does not
                // run when the finger lifts.
                return true;
            }
        });


        return convertView;


    }

    /**
     * Holds the views of one cell and is kept in that cell's tag.
     */
    private static class AlbumViewHolder {

        ImageView imageView;
        TextView titleView;
        TextView sizeView;
        ImageView alphaView;
        ImageView moreButton;

    }

}
