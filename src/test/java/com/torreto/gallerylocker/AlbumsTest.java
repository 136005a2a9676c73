/*
 * Drives the album screens end to end against Robolectric and the media store. Files are written
 * under ext and registered as media-store rows, then the Photos or Videos grid, the sort dialog,
 * the album menu and the new-album picker are operated by clicks. The helpers read results back as
 * tile strings, media-store paths and cover sources, so each test checks what a user sees
 * alongside what lands on disk and in the store. waitFor and idle let background loads and UI
 * updates settle before each check.
 */
package com.torreto.gallerylocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.torreto.gallerylocker.activity.AllImageActivity;
import com.torreto.gallerylocker.activity.AllVideoActivity;
import com.torreto.gallerylocker.activity.MainActivity;
import com.torreto.gallerylocker.helper.FileUtils;
import com.torreto.gallerylocker.model.MediaItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The device's albums: Photos and Videos tabs, sorting, album actions and new albums. */
public class AlbumsTest extends AppTestBase {

    /**
     * The media-store tables that the photo and video helpers insert into and read back.
     */
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    // ---- helpers -------------------------------------------------------------------------

    /** Waits for the Photos tab's album grid. */
    private GridView photosTab(MainActivity activity) throws Exception {
        // Found before the wait so the lambda can poll the same grid until the album load sets its
        // adapter.
        GridView grid = activity.findViewById(R.id.grid_view_album_select);
        waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    /** A media file the way the device knows it: the file and its media-store row. */
    private File addMedia(Uri table, File file, long dateAdded) {
        // Only the file path and date added are filled. The tests rely on date added for ordering:
        // the picker lists a row dated 2000 ahead of one dated 1000.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
        return file;
    }

    private File addVideo(String relativePath, long dateAdded) throws Exception {
        File file = new File(ext, relativePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Eight fixed bytes, so the video file exists and is not empty.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        return addMedia(VIDEOS, file, dateAdded);
    }

    private List<String> rows(Uri table) {
        List<String> paths = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(table, new String[]{"_data"}, null, null, "_data")) {
            while (c.moveToNext()) {
                paths.add(c.getString(0));
            }
        }
        return paths;
    }

    /** The visible album tiles as "name (count)". */
    private List<String> tiles(GridView grid) {
        // idle runs first so pending layout and adapter updates show in the child views.
        idle();
        List<String> tiles = new ArrayList<>();
        // A hidden grid counts as empty, as when no album exists and the hint shows instead.
        if (grid.getVisibility() != View.VISIBLE) {
            return tiles;
        }
        // Only laid-out children are read, so tiles off screen are not listed.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            // The size view already holds the parentheses, so Trips and (2) join as Trips (2).
            tiles.add(((TextView) tile.findViewById(R.id.text_view_album_name)).getText() + " "
                    + ((TextView) tile.findViewById(R.id.text_view_album_size)).getText());
        }
        return tiles;
    }

    private View tile(GridView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (name.equals(((TextView) tile.findViewById(R.id.text_view_album_name)).getText().toString())) {
                return tile;
            }
        }
        // The message lists what is on screen, to show which album was missing.
        throw new AssertionError("no tile " + name + " in " + tiles(grid));
    }

    /** Opens the tile's "more" menu and taps the item. */
    private void albumMenu(GridView grid, String album, int menuId) {
        // Each tile has its own more button, which opens a popup menu; the item is then picked by
        // id.
        tile(grid, album).findViewById(R.id.btnMoreDetails).performClick();
        pickPopupMenuItem(menuId);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Toolbar sort button -> sort dialog: checks the two options and taps OK. */
    private List<String> sortBy(GridView grid, int criterion, int direction) {
        // The sort button is a static field of MainActivity, so it is reached through the class
        // and not the instance.
        MainActivity.sortAlbumButton.performClick();
        Dialog dialog = latestDialog();
        dialog.findViewById(criterion).performClick();
        dialog.findViewById(direction).performClick();
        // Confirming sorts and redraws the grid; tiles then reads the new order.
        dialog.findViewById(R.id.btnSelectSort).performClick();
        return tiles(grid);
    }

    /** Toolbar add button -> the new-album dialog, done with this name; returns the screen it starts. */
    private Intent addAlbum(MainActivity activity, String name) {
        // Cleared first, so a null from getNextStartedActivity means this call started nothing, as
        // happens with an empty name.
        shadowOf(activity).clearNextStartedActivities();
        MainActivity.addAlbumButton.performClick();
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.edit1)).setText(name);
        dialog.findViewById(R.id.btnDoneAlbum).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The file the tile's cover is loaded from. */
    private static Uri cover(View tile) {
        // The cover view's tag holds its load request, and the request's model field is the source
        // it loads from, read by reflection.
        Object request = tile.findViewById(R.id.image_view_album_image).getTag();
        return ReflectionHelpers.getField(request, "model");
    }

    // ---- Photo albums --------------------------------------------------------------------

    @Test
    public void photosTabShowsOneTilePerImageBucketAndFollowsTheMediaStore() throws Exception {
        MainActivity activity = startApp();
        GridView grid = photosTab(activity);
        View hint = activity.findViewById(R.id.hintMainPhotoLayout);
        // With no albums, the photo hint shows and the grid yields no tiles.
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(Collections.emptyList(), tiles(grid));

        addMedia(IMAGES, writeImage(new File(ext, "DCIM/Trips/a.png"), Color.RED), 100);
        addMedia(IMAGES, writeImage(new File(ext, "DCIM/Trips/b.png"), Color.RED), 101);
        addPhoto("Pictures/Cats/c.png");
        // Rows added after start still reach the grid as two buckets, Trips and Cats.
        waitFor(() -> grid.getChildCount() == 2);

        assertEquals(View.GONE, hint.getVisibility());
        // Compared after sorting, since this test does not fix the tile order.
        assertEquals(Arrays.asList("Cats (1)", "Trips (2)"), sorted(tiles(grid)));
        // The Trips cover is a.png, the file added with the lower date, 100 against 101.
        assertEquals(Uri.fromFile(new File(ext, "DCIM/Trips/a.png")), cover(tile(grid, "Trips")));
        assertEquals(Uri.fromFile(new File(ext, "Pictures/Cats/c.png")), cover(tile(grid, "Cats")));
        // A long press on a cover is consumed: the tap that opens the album does not follow.
        assertTrue(tile(grid, "Cats").findViewById(R.id.image_view_album_image).performLongClick());
    }

    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }

    // ---- Sorting -------------------------------------------------------------------------

    @Test
    public void sortDialogReordersTheAlbumsAndTheChoiceIsKeptForTheNextLoad() throws Exception {
        // Loaded in the order Bravo, Charlie, Alpha; the covers' dates give Bravo < Charlie < Alpha.
        long now = System.currentTimeMillis();
        registerMediaStore();
        // Each file's last-modified time is set after its row is added: Bravo is 300 s old,
        // Charlie 200 s and Alpha 100 s. Oldest to newest therefore runs Bravo, Charlie, Alpha,
        // while names run Alpha, Bravo, Charlie.
        addMedia(IMAGES, writeImage(new File(ext, "Bravo/b.png"), Color.BLUE), 1).setLastModified(now - 300_000);
        addMedia(IMAGES, writeImage(new File(ext, "Charlie/c.png"), Color.BLUE), 2).setLastModified(now - 200_000);
        addMedia(IMAGES, writeImage(new File(ext, "Alpha/a.png"), Color.BLUE), 3).setLastModified(now - 100_000);
        MainActivity activity = launchApp();
        GridView grid = photosTab(activity);

        // Ascending by date puts the oldest first; descending reverses it.
        assertEquals(Arrays.asList("Bravo (1)", "Charlie (1)", "Alpha (1)"),
                sortBy(grid, R.id.lastmodified, R.id.ascending));
        assertEquals(Arrays.asList("Alpha (1)", "Charlie (1)", "Bravo (1)"),
                sortBy(grid, R.id.lastmodified, R.id.descending));
        assertEquals(Arrays.asList("Alpha (1)", "Bravo (1)", "Charlie (1)"),
                sortBy(grid, R.id.name, R.id.ascending));
        assertEquals(Arrays.asList("Charlie (1)", "Bravo (1)", "Alpha (1)"),
                sortBy(grid, R.id.name, R.id.descending));

        // The last choice is stored under the same key strings FolderSortingDialog declares, with
        // the button labels as values.
        sortBy(grid, R.id.lastmodified, R.id.descending);
        assertEquals("Last modifyDate", activity.getSharedPreferences("photogallerydata", 0).getString("Nameofsorting", null));
        assertEquals("Desending", activity.getSharedPreferences("photogallerydata", 0).getString("Typeofsorting", null));

        // The next start loads the albums in the saved order.
        MainActivity next = launchApp();
        GridView nextGrid = photosTab(next);
        assertEquals(Arrays.asList("Alpha (1)", "Charlie (1)", "Bravo (1)"), tiles(nextGrid));
    }

    // ---- Album menu ----------------------------------------------------------------------

    @Test
    public void albumMenuShowsDetailsRenamesAndDeletesTheAlbum() throws Exception {
        registerMediaStore();
        File a = addPhoto("DCIM/Trips/a.png");
        File b = addPhoto("DCIM/Trips/b.png");
        File other = addPhoto("Pictures/Cats/c.png");
        MainActivity activity = launchApp();
        GridView grid = photosTab(activity);
        File trips = new File(ext, "DCIM/Trips");

        albumMenu(grid, "Trips", R.id.menu_details);
        Dialog details = latestDialog();
        assertEquals("Trips", text(details, R.id.txtAlbumName));
        assertEquals(trips.getPath(), text(details, R.id.txtAlbumPath));
        // The size is the sum of both files' lengths, formatted the same way the app formats it.
        assertEquals(FileUtils.formatFileSize(activity, a.length() + b.length()), text(details, R.id.txtAlbumSize));
        assertEquals("2 Files.", text(details, R.id.txtAlbumItem));
        // Created-on shows the folder's last-modified time as a Date string.
        assertEquals(new Date(trips.lastModified()).toString(), text(details, R.id.txtAlbumCreatedOn));
        details.findViewById(R.id.btnCloseDialog).performClick();

        albumMenu(grid, "Trips", R.id.menu_rename);
        Dialog rename = latestDialog();
        // The rename field starts with the current name.
        assertEquals("Trips", ((EditText) rename.findViewById(R.id.edit1)).getText().toString());
        ((EditText) rename.findViewById(R.id.edit1)).setText("Holidays");
        rename.findViewById(R.id.btnDoneRename).performClick();
        File holidays = new File(ext, "DCIM/Holidays");
        // The rename moves the files from DCIM/Trips to DCIM/Holidays, and both rows follow them.
        waitFor(() -> tiles(grid).contains("Holidays (2)"));
        assertFalse(a.exists() || b.exists());
        assertTrue(new File(holidays, "a.png").exists() && new File(holidays, "b.png").exists());
        // Path order puts DCIM/Holidays before Pictures/Cats, hence this order.
        assertEquals(Arrays.asList(new File(holidays, "a.png").getPath(), new File(holidays, "b.png").getPath(),
                other.getPath()), rows(IMAGES));
        assertEquals(Arrays.asList("Cats (1)", "Holidays (2)"), sorted(tiles(grid)));

        albumMenu(grid, "Holidays", R.id.menu_delete);
        // Confirming the delete removes the files, the folder and their rows, leaving only Cats.
        latestDialog().findViewById(R.id.btndeleteimage).performClick();
        waitFor(() -> tiles(grid).size() == 1);
        assertFalse(new File(holidays, "a.png").exists() || new File(holidays, "b.png").exists());
        assertFalse(holidays.exists());
        assertEquals(Collections.singletonList(other.getPath()), rows(IMAGES));
        assertEquals(Collections.singletonList("Cats (1)"), tiles(grid));
    }

    // ---- New photo album -----------------------------------------------------------------

    @Test
    public void addAlbumCopiesTheSelectedPhotosIntoTheNewFolder() throws Exception {
        MainActivity activity = startApp();
        photosTab(activity);
        File older = addMedia(IMAGES, writeImage(new File(ext, "DCIM/old.png"), Color.BLUE), 1000);
        File newer = addMedia(IMAGES, writeImage(new File(ext, "DCIM/new.png"), Color.BLUE), 2000);

        Intent intent = addAlbum(activity, "Best");
        assertEquals(AllImageActivity.class.getName(), intent.getComponent().getClassName());
        // albumPath is the new folder under ext with a trailing slash.
        assertEquals(new File(ext, "Best") + "/", intent.getStringExtra("albumPath"));
        AllImageActivity picker = Robolectric.buildActivity(AllImageActivity.class, intent).setup().get();
        GridView grid = picker.findViewById(R.id.grid_view_image_select);
        // The picker lists all device photos newest first: new.png, added at 2000, comes ahead of
        // old.png at 1000.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
        assertEquals(newer.getPath(), ((MediaItem) grid.getAdapter().getItem(0)).path);
        assertEquals(older.getPath(), ((MediaItem) grid.getAdapter().getItem(1)).path);

        // Selects only the first tile, new.png.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        picker.findViewById(R.id.btnMoveToAlbum).performClick();
        File copy = new File(ext, "Best/new.png");
        waitFor(picker::isFinishing);
        assertTrue(picker.isFinishing());
        // The picker finishes with RESULT_OK once the move is done.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(copy.exists());
        assertEquals(newer.length(), copy.length());
        assertFalse(new File(ext, "Best/old.png").exists());
        // The store now has a row for the copy and none for the original path. old.png was not
        // selected, so it is not copied.
        assertTrue(rows(IMAGES).contains(copy.getPath()));
        assertFalse(rows(IMAGES).contains(newer.getPath()));
    }

    @Test
    public void addAlbumKeepsTwoSelectedPhotosOfTheSameName() throws Exception {
        MainActivity activity = startApp();
        photosTab(activity);
        addMedia(IMAGES, writeImage(new File(ext, "DCIM/a.png"), Color.BLUE), 1000);
        // Two photos named a.png, in different folders.
        addMedia(IMAGES, writeImage(new File(ext, "Pictures/a.png"), Color.RED), 2000);

        AllImageActivity picker = Robolectric.buildActivity(AllImageActivity.class, addAlbum(activity, "Best")).setup().get();
        GridView grid = picker.findViewById(R.id.grid_view_image_select);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        picker.findViewById(R.id.btnMoveToAlbum).performClick();
        waitFor(picker::isFinishing);

        File[] copies = new File(ext, "Best").listFiles();
        // Both arrive in Best as two separate files, so neither overwrote the other, and each has
        // its own row.
        assertEquals(2, copies.length);
        assertTrue(rows(IMAGES).contains(copies[0].getPath()) && rows(IMAGES).contains(copies[1].getPath()));
    }

    @Test
    public void emptyAlbumNameDoesNothingAndMovingNothingAsksForASelection() throws Exception {
        MainActivity activity = startApp();
        photosTab(activity);
        addPhoto("DCIM/a.png");

        // An empty name starts nothing and leaves the name dialog open.
        Intent none = addAlbum(activity, "");
        assertNull(none);
        assertTrue(latestDialog().isShowing());

        Intent intent = addAlbum(activity, "Empty");
        AllImageActivity picker = Robolectric.buildActivity(AllImageActivity.class, intent).setup().get();
        GridView grid = picker.findViewById(R.id.grid_view_image_select);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 1);
        // Moving with nothing selected shows a toast, keeps the picker open and creates no folder.
        picker.findViewById(R.id.btnMoveToAlbum).performClick();
        idle();
        assertEquals("Select photo", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        assertFalse(new File(ext, "Empty").exists());
    }

    // ---- Video albums --------------------------------------------------------------------

    @Test
    public void videosTabListsVideoAlbumsAndAddsAVideoAlbum() throws Exception {
        MainActivity activity = startApp();
        photosTab(activity);
        // Switches to the Videos tab; granting the permission below lets the video albums load
        // into the grid with the same id.
        activity.findViewById(R.id.action_video).performClick();
        idle();
        assertEquals("Videos", MainActivity.titleView.getText().toString());
        answerPermissionRequest(activity, true);
        GridView grid = activity.findViewById(R.id.grid_view_album_select);
        waitFor(() -> grid.getAdapter() != null);
        View hint = activity.findViewById(R.id.hintMainVideoListLayout);
        assertEquals(View.VISIBLE, hint.getVisibility());

        File one = addVideo("Movies/Clips/one.mp4", 1000);
        File two = addVideo("Movies/Clips/two.mp4", 2000);
        // Two videos in one folder make one tile, Clips (2), whose cover is one.mp4, the one added
        // earlier.
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(Collections.singletonList("Clips (2)"), tiles(grid));
        assertEquals(Uri.fromFile(one), cover(tile(grid, "Clips")));
        assertTrue(tile(grid, "Clips").findViewById(R.id.image_view_album_image).performLongClick());

        assertNull(addAlbum(activity, ""));
        Intent intent = addAlbum(activity, "Reel");
        assertEquals(AllVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(new File(ext, "Reel") + "/", intent.getStringExtra("albumPath"));
        AllVideoActivity picker = Robolectric.buildActivity(AllVideoActivity.class, intent).setup().get();
        GridView videos = picker.findViewById(R.id.grid_view_image_select);
        waitFor(() -> videos.getAdapter() != null && videos.getChildCount() == 2);
        // Newest first again: two.mp4, dated 2000, is at position 0.
        assertEquals(two.getPath(), ((MediaItem) videos.getAdapter().getItem(0)).path);
        picker.findViewById(R.id.btnMoveToAlbum).performClick();
        // The video picker shows the same Select photo toast when nothing is selected.
        assertEquals("Select photo", ShadowToast.getTextOfLatestToast());

        // Position 1 is one.mp4, the only video moved into Reel.
        videos.performItemClick(videos.getChildAt(1), 1, 1);
        picker.findViewById(R.id.btnMoveToAlbum).performClick();
        waitFor(picker::isFinishing);
        File copy = new File(ext, "Reel/one.mp4");
        assertTrue(picker.isFinishing());
        assertTrue(copy.exists());
        assertTrue(rows(VIDEOS).contains(copy.getPath()));
        assertFalse(rows(VIDEOS).contains(one.getPath()));
        // two.mp4 was not selected, so its row stays; Clips drops to one file and Reel appears
        // beside it.
        assertTrue(rows(VIDEOS).contains(two.getPath()));
        waitFor(() -> tiles(grid).size() == 2);
        assertEquals(Arrays.asList("Clips (1)", "Reel (1)"), sorted(tiles(grid)));
    }

    @Test
    public void videoAlbumMenuShowsDetailsRenamesAndDeletesTheAlbum() throws Exception {
        MainActivity activity = startApp();
        photosTab(activity);
        activity.findViewById(R.id.action_video).performClick();
        idle();
        answerPermissionRequest(activity, true);
        GridView grid = activity.findViewById(R.id.grid_view_album_select);
        File one = addVideo("Movies/Clips/one.mp4", 1000);
        File other = addVideo("Movies/Other/two.mp4", 2000);
        waitFor(() -> grid.getChildCount() == 2);
        // The Clips folder, whose name, path, size and date the details dialog should show.
        File clips = one.getParentFile();

        albumMenu(grid, "Clips", R.id.menu_details);
        Dialog details = latestDialog();
        assertEquals("Clips", text(details, R.id.txtAlbumName));
        assertEquals(clips.getPath(), text(details, R.id.txtAlbumPath));
        assertEquals(FileUtils.formatFileSize(activity, one.length()), text(details, R.id.txtAlbumSize));
        assertEquals("1 Files.", text(details, R.id.txtAlbumItem));
        assertEquals(new Date(clips.lastModified()).toString(), text(details, R.id.txtAlbumCreatedOn));
        details.findViewById(R.id.btnCloseDialog).performClick();

        albumMenu(grid, "Clips", R.id.menu_rename);
        ((EditText) latestDialog().findViewById(R.id.edit1)).setText("Trailers");
        latestDialog().findViewById(R.id.btnDoneRename).performClick();
        File moved = new File(ext, "Movies/Trailers/one.mp4");
        waitFor(() -> tiles(grid).contains("Trailers (1)"));
        assertFalse(one.exists());
        assertTrue(moved.exists());
        // Path order puts Movies/Other before Movies/Trailers.
        assertEquals(Arrays.asList(other.getPath(), moved.getPath()), rows(VIDEOS));

        albumMenu(grid, "Trailers", R.id.menu_delete);
        latestDialog().findViewById(R.id.btndeleteimage).performClick();
        waitFor(() -> tiles(grid).size() == 1);
        // Deleting removes the Trailers folder and its row, leaving Other alone.
        assertFalse(moved.getParentFile().exists());
        assertEquals(Collections.singletonList(other.getPath()), rows(VIDEOS));
        assertEquals(Collections.singletonList("Other (1)"), tiles(grid));
    }
}
