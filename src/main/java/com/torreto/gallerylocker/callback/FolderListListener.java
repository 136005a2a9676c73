/*
 * Single-method callback that hands an ArrayList of MediaItem folders to its implementer.
 */
package com.torreto.gallerylocker.callback;

import com.torreto.gallerylocker.model.MediaItem;

import java.util.ArrayList;

public interface FolderListListener {
    void onFoldersLoaded(ArrayList<MediaItem> list);
}
