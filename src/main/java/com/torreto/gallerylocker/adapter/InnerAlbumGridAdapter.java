/*
 * Shows an album's media items as square grid cells, each with a thumbnail loaded by Glide and an
 * overlay for selected items, and reports taps and long presses to a ResultCallback along with the
 * current list and position. A name filter builds a sub-list from originalList and swaps it into
 * list, so getCount, getItem and the click callbacks all see the filtered items until the filter
 * is cleared. setListener and setImageSize should be called before the grid draws.
 */
package com.torreto.gallerylocker.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.torreto.gallerylocker.R;
import com.torreto.gallerylocker.callback.ResultCallback;
import com.torreto.gallerylocker.model.MediaItem;

import java.util.ArrayList;

public class InnerAlbumGridAdapter extends BaseGridAdapter<MediaItem> implements Filterable {

    /**
     * Receives taps and long presses. While it is unset, the calls in the click handlers throw,
     * and those exceptions are caught and printed.
     */
    private ResultCallback<ArrayList<MediaItem>, Integer, View> listener;

    public InnerAlbumGridAdapter(Activity activity, Context c, ArrayList<MediaItem> list) {
        super(activity, c, list);
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        GridViewHolder holder = null;

        // Child views are inflated and looked up only for a new cell; a recycled convertView
        // brings its holder in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.image_grid_row, null);
            holder = new GridViewHolder();
            holder.image = (ImageView) convertView
                    .findViewById(R.id.image_view_image_select);
            holder.alphaOverlay = (RelativeLayout) convertView.findViewById(R.id.view_alpha);

            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }
        // Sizes are reapplied on every bind because a recycled cell may still carry an older
        // imageSize.
        holder.image.getLayoutParams().width = imageSize;
        holder.image.getLayoutParams().height = imageSize;

        holder.alphaOverlay.getLayoutParams().width = imageSize;
        holder.alphaOverlay.getLayoutParams().height = imageSize;


        try {
            // Visibility is set in both branches so that a recycled cell from a selected item does
            // not keep showing the overlay.
            if (list.get(position).selected) {
                holder.alphaOverlay.setVisibility(View.VISIBLE);
            } else {
                holder.alphaOverlay.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("InnerAlbumGenericAdapte", "getView: " + e);
        }

        try {
            // Glide shows the placeholder until the path loads, then crops the image to fill the
            // square cell.
            Glide.with(context)
                    .load(list.get(position).path)
                    .placeholder(R.drawable.image_place_holder)
                    .crossFade()
                    .centerCrop()
                    .into(holder.image);

        } catch (Exception e) {

            Log.e("InnerAlbumGenericAdapte", "getView Size: " + e);

        }


        // Listeners are replaced on each bind so they capture this call's position. They read list
        // at click time, which is the filtered list when a filter is active.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    listener.onItemClick(list, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        holder.image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                try {
                    listener.onItemLongClick(list, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returning true consumes the long press, so the click listener does not fire
                // when the touch lifts.
                return true;
            }
        });

        return convertView;
    }

    private static class GridViewHolder {
        public ImageView image;
        public RelativeLayout alphaOverlay;
    }

    /**
     * Created lazily by getFilter and reused after that.
     */
    AlbumFilter filter;

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new AlbumFilter();
        }
        return filter;
    }

    private class AlbumFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // A null or empty constraint restores originalList itself, not a copy.
            if (constraint == null || constraint.length() <= 0) {
                // No filter implemented we return all the list
                results.values = originalList;
                results.count = originalList.size();
            } else {
                // Case-insensitive match on the item name
                ArrayList<MediaItem> filteredList = new ArrayList<MediaItem>();

                for (int i = 0; i < originalList.size(); i++) {
                    // Matches by substring in upper case under the default locale, e.g. "cat"
                    // matches "Vacation". Matched items are originalList's own items, so selection
                    // changes in a filtered view stay when the filter is cleared.
                    if (originalList.get(i).name.toUpperCase().contains(constraint.toString().toUpperCase()))
                        filteredList.add(originalList.get(i));
                }
                results.values = filteredList;
                results.count = filteredList.size();
            }
            return results;
        }

        /**
         * Filter calls this on the UI thread, so replacing list and notifying the adapter redraws
         * the grid with the results.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Now we have to inform the adapter about the new list filtered

            list = (ArrayList<MediaItem>) results.values;

            notifyDataSetChanged();
        }
    }

}
