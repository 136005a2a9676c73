/*
 * Single-method callback that hands an ArrayList of AlbumItem to its implementer.
 */
package com.torreto.gallerylocker.callback;

import com.torreto.gallerylocker.model.AlbumItem;

import java.util.ArrayList;

public interface FilesCallback {
    public void onFilesLoaded(ArrayList<AlbumItem> list);
}
