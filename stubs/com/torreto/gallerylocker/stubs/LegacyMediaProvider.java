// A stand-in for the device's (pre-scoped-storage) media provider, for running the app under Robolectric.
package com.torreto.gallerylocker.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * Serves content://media/external/images/media and content://media/external/video/media (and
 * their /# item forms) from an in-memory SQLite database. Inserts take _data and fill the columns
 * the device fills when they are absent; on creation the image and video files under external
 * storage are indexed, skipping hidden folders, as the device's media scanner does.
 * Register with Robolectric.setupContentProvider(LegacyMediaProvider.class, "media").
 */
public class LegacyMediaProvider extends ContentProvider {

    private static final String AUTHORITY = "media";
    private static final int IMAGES = 1;
    private static final int IMAGES_ID = 2;
    private static final int VIDEO = 3;
    private static final int VIDEO_ID = 4;

    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, "
            + "_display_name TEXT, title TEXT, description TEXT, mime_type TEXT, bucket_id TEXT, "
            + "bucket_display_name TEXT, date_added INTEGER, datetaken INTEGER, date_modified INTEGER, "
            + "_size INTEGER, duration INTEGER, width INTEGER, height INTEGER, orientation INTEGER)";

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final HashMap<String, String> MIME_TYPES = new HashMap<>();

    static {
        MATCHER.addURI(AUTHORITY, "external/images/media", IMAGES);
        MATCHER.addURI(AUTHORITY, "external/images/media/#", IMAGES_ID);
        MATCHER.addURI(AUTHORITY, "external/video/media", VIDEO);
        MATCHER.addURI(AUTHORITY, "external/video/media/#", VIDEO_ID);
        String[] types = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "bmp", "image/bmp", "webp", "image/webp", "mp4", "video/mp4", "3gp", "video/3gpp",
                "mkv", "video/x-matroska", "avi", "video/avi", "webm", "video/webm"};
        for (int i = 0; i < types.length; i += 2) {
            MIME_TYPES.put(types[i], types[i + 1]);
        }
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Passing null as the name keeps the database in memory, so its rows are lost whenever the
        // provider is created again; the device's provider keeps its database on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE images " + COLUMNS);
                db.execSQL("CREATE TABLE video " + COLUMNS);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        scan(Environment.getExternalStorageDirectory());
        return true;
    }

    /**
     * Walks dir recursively like the media scanner: one row per image or video file; folders
     * whose name starts with "." are hidden and skipped.
     */
    private void scan(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (!file.getName().startsWith(".")) {
                    scan(file);
                }
                continue;
            }
            String mime = MIME_TYPES.get(extension(file.getName()));
            if (mime != null) {
                ContentValues values = new ContentValues();
                values.put("_data", file.getAbsolutePath());
                insertRow(mime.startsWith("image/") ? "images" : "video", values);
            }
        }
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * Fills the columns the device fills when the caller leaves them out, then inserts the row.
     */
    private long insertRow(String table, ContentValues values) {
        // Unlike the device's scanner, this stub never reads width, height, duration, orientation
        // or datetaken from the file, so those columns stay null unless the caller supplies them.
        String data = values.getAsString("_data");
        if (data != null) {
            File file = new File(data);
            String name = file.getName();
            if (!values.containsKey("_display_name")) {
                values.put("_display_name", name);
            }
            if (!values.containsKey("title")) {
                int dot = name.lastIndexOf('.');
                values.put("title", dot > 0 ? name.substring(0, dot) : name);
            }
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent == null) {
                parent = new File("/");
            }
            // The device computes the bucket of every file from its folder, whatever the caller gives.
            values.put("bucket_id", String.valueOf(parent.getAbsolutePath().toLowerCase().hashCode()));
            values.put("bucket_display_name", parent.getName());
            if (!values.containsKey("mime_type") && MIME_TYPES.containsKey(extension(name))) {
                values.put("mime_type", MIME_TYPES.get(extension(name)));
            }
            if (file.exists()) {
                if (!values.containsKey("_size")) {
                    values.put("_size", file.length());
                }
                if (!values.containsKey("date_modified")) {
                    values.put("date_modified", file.lastModified() / 1000);
                }
            }
        }
        if (!values.containsKey("date_added")) {
            values.put("date_added", System.currentTimeMillis() / 1000);
        }
        return helper.getWritableDatabase().insert(table, null, values);
    }

    private static String table(int match, Uri uri) {
        switch (match) {
            case IMAGES:
            case IMAGES_ID:
                return "images";
            case VIDEO:
            case VIDEO_ID:
                return "video";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static boolean isItem(int match) {
        return match == IMAGES_ID || match == VIDEO_ID;
    }

    /** An item URI adds "_id = ?" to the caller's selection; its id goes last in the arguments. */
    private static String where(int match, String selection) {
        return isItem(match) ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
    }

    private static String[] args(int match, Uri uri, String[] selectionArgs) {
        return isItem(match)
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()}) : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        String table = table(match, uri);
        Cursor cursor = helper.getReadableDatabase().query(table, projection,
                where(match, selection), args(match, uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return null;
        }
        return (isItem(match) ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/")
                + ("images".equals(table(match, uri)) ? "image" : "video");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (isItem(match)) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = insertRow(table(match, uri), new ContentValues(values));
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String table = table(match, uri);
        // Only the matching rows are removed here; the device's legacy provider also deletes the
        // files that those rows point to.
        int count = helper.getWritableDatabase().delete(table, where(match, selection), args(match, uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String table = table(match, uri);
        int count = helper.getWritableDatabase().update(table, values,
                where(match, selection), args(match, uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
