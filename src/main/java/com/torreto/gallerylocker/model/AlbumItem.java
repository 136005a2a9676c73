/*
 * Plain holder for one album's id, name, cover path, folder and file paths, plus a selection flag;
 * the accessors read and write the public fields directly.
 */
package com.torreto.gallerylocker.model;

import java.util.ArrayList;

/**
 * One media-store bucket: its name, its cover (the first file's path), its folder and its files.
 */
public class AlbumItem {

    public String bucketId;
    public String bucketName;
    public String path;
    public String folderPath;
    public String id;
    public ArrayList<String> videoPaths = new ArrayList<>();
    public ArrayList<String> mediaList = new ArrayList<>();
    public boolean selected;

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getName() {
        return bucketName;
    }

    public void setName(String name) {
        this.bucketName = name;
    }

    /**
     * Returns the path field, the one setCoverPath writes.
     */
    public String getCoverPath() {
        return path;
    }

    public void setCoverPath(String path) {
        this.path = path;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show here too.
     */
    public void setFilePaths(ArrayList<String> filePaths) {
        this.mediaList = filePaths;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
