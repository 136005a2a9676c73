/*
 * Supplies one zoomable page per media item to a ViewPager, loading each item's file path with
 * Glide. instantiateItem inflates the page, adds it to the container and returns the inflated root
 * as the page key. isViewFromObject and destroyItem rely on that same object. The adapter reads
 * the items list it was given on each call, so the count follows that list.
 */
package com.torreto.gallerylocker.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.torreto.gallerylocker.R;
import com.torreto.gallerylocker.model.MediaItem;
import com.torreto.gallerylocker.view.TouchImageView;

import java.io.File;
import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    Context context;
    ArrayList<MediaItem> items;
    LayoutInflater inflater;

    public ImagePagerAdapter(Context context, ArrayList<MediaItem> items) {
        this.context = context;
        this.inflater = ((LayoutInflater) this.context.getSystemService("layout_inflater"));
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (LinearLayout) object;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        viewGroup.removeView((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        // The page is added to the container by hand because attachToRoot is false, and the pager
        // expects the adapter to do that.
        View view = this.inflater.inflate(R.layout.pager_item, viewGroup, false);
        TouchImageView touchImageView = (TouchImageView) view.findViewById(R.id.imageView);
        viewGroup.addView(view);
        // Only the exact extensions "gif" and "GIF" take the animated path; any other case, such
        // as "Gif", falls through to the static load.
        String fileExtension = org.apache.commons.io.FilenameUtils.getExtension(new File(this.items.get(position).path).getName());
        if (fileExtension.equals("gif") || fileExtension.equals("GIF")) {
            // Animated GIFs skip both Glide's disk and memory caches, so each instantiation
            // decodes the file from its path again.
            Glide.with(this.context).load(this.items.get(position).path).asGif().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.image_place_holder).into(touchImageView);
        } else {
            Glide.with(this.context).load(this.items.get(position).path).placeholder(R.drawable.image_place_holder).crossFade().into(touchImageView);
        }
        // The returned root is the key that isViewFromObject compares by identity and that
        // destroyItem casts to LinearLayout, so pager_item's root must be a LinearLayout.
        return view;
    }
}
