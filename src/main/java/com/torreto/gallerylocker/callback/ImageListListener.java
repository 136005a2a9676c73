/*
 * Single-method callback that hands an ArrayList of MediaItem images to its implementer.
 */
package com.torreto.gallerylocker.callback;

import com.torreto.gallerylocker.model.MediaItem;

import java.util.ArrayList;

public interface ImageListListener {
    public void onImagesLoaded(ArrayList<MediaItem> list);
}
