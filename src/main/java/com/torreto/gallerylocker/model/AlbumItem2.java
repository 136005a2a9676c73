package com.torreto.gallerylocker.model;

import java.util.ArrayList;

/**
 * A media-store bucket offered as a move or copy target: data is the cover file's path.
 */
public class AlbumItem2 {

    public String bucketId;
    public String bucketName;
    public String data;
    public String folderPath;
    public String id;
    public ArrayList<String> videoPaths = new ArrayList<>();
}
