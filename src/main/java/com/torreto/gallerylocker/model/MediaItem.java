package com.torreto.gallerylocker.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * One photo or video file, or an album folder (isFolder) whose files are its children.
 */
public class MediaItem {

    public long id;
    public String name;
    public String path;
    public boolean selected;
    public boolean isFolder;
    public String folderPath;
    public String parentName;
    public String parentPath;
    public String thumbPath;
    /** The copy of this file in its new place, and that copy's folder. */
    public String lockedPath;
    public String albumDir;
    public String size;
    public String dateAdded;

    private ArrayList<MediaItem> children = new ArrayList<>();
    private Bitmap thumbnail;

    public MediaItem() {
    }

    public MediaItem(long id, String name, String path, String size, String dateAdded, boolean selected) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.size = size;
        this.dateAdded = dateAdded;
        this.selected = selected;
    }

    public void setChildren(ArrayList<MediaItem> children) {
        this.children = children;
    }

    public ArrayList<MediaItem> getChildren() {
        return children;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
}
