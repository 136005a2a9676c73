/*
 * Single-method callback that hands an ArrayList of MediaItem videos to its implementer.
 */
package com.torreto.gallerylocker.callback;

import com.torreto.gallerylocker.model.MediaItem;

import java.util.ArrayList;

public interface VideoListListener {
    public void onVideosLoaded(ArrayList<MediaItem> list);
}
