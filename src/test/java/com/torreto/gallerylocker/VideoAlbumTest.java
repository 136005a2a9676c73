/*
 * Robolectric tests drive the app's video screens the way a user would. Each test starts the app,
 * writes .mp4 files under ext with matching media-store rows, opens an album from the Videos tab
 * and acts on it. The helpers lay grids out at a fixed size so every tile exists as a child view.
 * Results are read back from files on disk, media-store row counts, adapter items, started
 * intents, dialogs and toasts. Album tests cover selection, hiding into the vault, delete, rename,
 * share, move, copy, sort and search, and player tests open VideoEditor from the first grid tile.
 */
package com.torreto.gallerylocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.torreto.gallerylocker.activity.InnerVideoSelectActivity;
import com.torreto.gallerylocker.activity.MainActivity;
import com.torreto.gallerylocker.activity.VideoEditor;
import com.torreto.gallerylocker.helper.AppPreferences;
import com.torreto.gallerylocker.helper.StoragePaths;
import com.torreto.gallerylocker.model.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

/**
 * A video album opened from the Videos tab (InnerVideoSelectActivity) and the player
 * (VideoEditor): hiding videos, the album screen and the player.
 */
public class VideoAlbumTest extends AppTestBase {

    /**
     * Assigned from startApp at the top of each test; openAlbum clicks through this activity, so
     * it must be set before any album is opened.
     */
    private MainActivity main;
    /**
     * The album screen behind the player, set by openPlayer; gridPath reads this field's grid, so
     * gridPath only works after openPlayer has run.
     */
    private InnerVideoSelectActivity album;

    @Before
    public void freshProcess() {
        // The screen keeps its lists in statics; a new app process starts without them.
        InnerVideoSelectActivity.mediaItems = null;
        InnerVideoSelectActivity.currentItems = null;
        InnerVideoSelectActivity.albumItems = null;
    }

    /** A video as a camera leaves it: some bytes in a .mp4 file and its media-store row. */
    private File addVideo(String relativePath, long dateAddedSeconds) throws Exception {
        // The path is relative to ext and its folder groups the videos in these tests:
        // Movies/old.mp4 and Movies/new.mp4 land in the "Movies" album, while Camera/other.mp4 is
        // in the "Camera" album.
        File file = new File(ext, relativePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 2048 zero bytes; the player's details dialog later reports this size as 2.00 KB,
            // because 2048 / 1024 = 2.
            out.write(new byte[2048]);
        }
        // DATE_ADDED is in seconds but File.setLastModified takes milliseconds, so 1000 becomes
        // 1,000,000 ms; keeping the two in step lets a sort by last modified agree with the date
        // added.
        file.setLastModified(dateAddedSeconds * 1000);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.DATE_ADDED, dateAddedSeconds);
        // rows() later counts the rows stored under this DATA path to tell whether an action
        // removed, kept or added a row.
        resolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    private ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** The number of media-store video rows for the file. */
    private int rows(File file) {
        // Matches the exact absolute path, so after a move or rename the old path counts 0 rows
        // and the new path counts 1.
        try (Cursor c = resolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, MediaStore.Video.Media.DATA + " = ?",
                new String[]{file.getAbsolutePath()}, null)) {
            return c.getCount();
        }
    }

    /** In the started app, opens the Videos tab and taps the album tile with the given name. */
    private InnerVideoSelectActivity openAlbum(String albumName) throws Exception {
        // The tap on the Videos tab raises a permission request, which is granted here before the
        // album grid is expected to fill.
        main.findViewById(R.id.action_video).performClick();
        idle();
        answerPermissionRequest(main, true);
        GridView albums = (GridView) main.findViewById(R.id.grid_view_album_select);
        // The tiles show up after the click returns, so poll until the adapter exists and holds at
        // least one tile; reading getCount earlier could find an empty grid.
        waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() > 0);
        View tile = null;
        // The loop does not stop at a match, so if two tiles carried the same name, the last one
        // would be tapped.
        for (int i = 0; i < albums.getAdapter().getCount(); i++) {
            View row = row(albums, i);
            if (albumName.equals(((TextView) row.findViewById(R.id.text_view_album_name)).getText().toString())) {
                tile = row;
            }
        }
        assertNotNull("album tile " + albumName, tile);
        // The click goes to the tile's image view, whose listener starts the album screen;
        // Robolectric only records that started intent, so the test reads it back and checks its
        // target class.
        tile.findViewById(R.id.image_view_album_image).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(InnerVideoSelectActivity.class.getName(), intent.getComponent().getClassName());
        // Building the activity from the recorded intent passes it the same extras the app sent;
        // setup() takes it through create, start and resume before the grid is read.
        InnerVideoSelectActivity activity = Robolectric.buildActivity(InnerVideoSelectActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The grid's row at a position, as the grid lays it out. */
    private View row(GridView grid, int position) {
        // An exact 1080 by 100000 layout is tall enough for every row in these small grids, so
        // each position has a laid-out child; measuring again on each call also lays out rows
        // added since the last call.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 100000);
        // Child indexes count from the first visible position; with nothing scrolled that is 0, so
        // adapter position 3 is child 3.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private GridView grid(InnerVideoSelectActivity activity) {
        return (GridView) activity.findViewById(R.id.grid_view_image_select);
    }

    /** The file names in the grid, in the grid's order. */
    private ArrayList<String> gridNames(GridView grid) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Names come from each adapter MediaItem's path rather than from the views, so after a
            // search they list only the items that matched.
            names.add(new File(((MediaItem) grid.getAdapter().getItem(i)).path).getName());
        }
        return names;
    }

    /** A consumed long press is not followed by a tap when the finger lifts. */
    private void longPress(InnerVideoSelectActivity activity, int position) {
        // performLongClick returns true only when a listener consumed the press, so the assertion
        // fails if the tile ignored the long press.
        assertTrue(row(grid(activity), position).findViewById(R.id.image_view_image_select).performLongClick());
        idle();
    }

    private void tap(InnerVideoSelectActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private View actionBar(InnerVideoSelectActivity activity) {
        // The tests take this layout's visibility as whether the selection action bar is showing.
        return activity.findViewById(R.id.linearLayout6);
    }

    private boolean selected(InnerVideoSelectActivity activity, int position) {
        // The flag is read from the adapter's MediaItem, so the selection can be seen even for
        // items that are not on screen.
        return ((MediaItem) grid(activity).getAdapter().getItem(position)).selected;
    }

    // The grid holds the bucket's videos (in the saved sort order); long-press selects and
    // the action bar follows the selection; select-all toggles.
    @Test
    public void albumShowsItsVideosAndSelects() throws Exception {
        main = startApp();
        addVideo("Movies/old.mp4", 1000);
        addVideo("Movies/new.mp4", 3000);
        // A video in a second folder, so the checks below prove that the Movies grid holds only
        // its own two videos.
        addVideo("Camera/other.mp4", 2000);
        InnerVideoSelectActivity activity = openAlbum("Movies");

        assertEquals("Movies", ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString());
        GridView grid = grid(activity);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        // Only membership is checked here, because the grid's order follows the saved sort choice.
        assertTrue(gridNames(grid).contains("old.mp4") && gridNames(grid).contains("new.mp4"));
        assertEquals(View.GONE, actionBar(activity).getVisibility());

        longPress(activity, 0);
        assertTrue(selected(activity, 0));
        // The view_alpha overlay on the tile is the visible mark of its selection.
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.view_alpha).getVisibility());
        assertEquals(View.VISIBLE, actionBar(activity).getVisibility());
        // A second long press on the same tile clears it, and with no selection left the action
        // bar goes back to GONE.
        longPress(activity, 0);
        assertFalse(selected(activity, 0));
        assertEquals(View.GONE, actionBar(activity).getVisibility());

        // With nothing selected, select-all selects both videos; the second tap at 191 clears them
        // again.
        tap(activity, R.id.btnSelectAll);
        assertTrue(selected(activity, 0) && selected(activity, 1));
        assertEquals(View.VISIBLE, actionBar(activity).getVisibility());
        tap(activity, R.id.btnSelectAll);
        assertFalse(selected(activity, 0) || selected(activity, 1));
        assertEquals(View.GONE, actionBar(activity).getVisibility());
    }

    // The lock button moves the selection into the vault.
    @Test
    public void hideMovesTheSelectionIntoTheVault() throws Exception {
        main = startApp();
        File keep = addVideo("Movies/keep.mp4", 1000);
        File hide = addVideo("Movies/hide.mp4", 2000);
        InnerVideoSelectActivity activity = openAlbum("Movies");
        // The position is looked up by name because the grid's order depends on the sort, not on
        // insertion.
        int position = gridNames(grid(activity)).indexOf("hide.mp4");
        longPress(activity, position);

        tap(activity, R.id.btnLockImage);
        // The hide has not finished when the tap returns, so wait until the grid drops from two
        // items to one.
        waitFor(() -> grid(activity).getAdapter().getCount() == 1);

        assertFalse(hide.exists());
        // With no clash in the vault (StoragePaths.videoDir), the hidden file keeps its own name
        // there.
        assertTrue(new File(StoragePaths.videoDir, "hide.mp4").exists());
        assertTrue(keep.exists());
        // The preference list "oldPath" records the hidden file's original absolute path.
        assertTrue(new AppPreferences(activity).getStringList("oldPath").contains(hide.getAbsolutePath()));
        // The hidden video's media-store row is gone, while the video left in the album keeps its
        // one row.
        assertEquals(0, rows(hide));
        assertEquals(1, rows(keep));
        assertEquals("[keep.mp4]", gridNames(grid(activity)).toString());
    }

    // A video of the same name already in the vault is kept.
    @Test
    public void hideKeepsAVideoOfTheSameNameAlreadyInTheVault() throws Exception {
        main = startApp();
        // A 100-byte file already sits in the vault under the same name as the video that is about
        // to be hidden.
        File locked = new File(StoragePaths.videoDir, "clip.mp4");
        locked.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(locked)) {
            out.write(new byte[100]);
        }
        addVideo("Movies/keep.mp4", 1000);
        File hide = addVideo("Movies/clip.mp4", 2000);
        InnerVideoSelectActivity activity = openAlbum("Movies");
        longPress(activity, gridNames(grid(activity)).indexOf("clip.mp4"));

        tap(activity, R.id.btnLockImage);
        waitFor(() -> grid(activity).getAdapter().getCount() == 1);

        assertFalse(hide.exists());
        // Still 100 bytes, so the 2048-byte hidden video did not overwrite it.
        assertEquals(100, locked.length());
        // Two vault names end with clip.mp4, the earlier file and the newly hidden one under a
        // different name; only the suffix is asserted.
        assertEquals(2, new File(StoragePaths.videoDir).listFiles((dir, name) -> name.endsWith("clip.mp4")).length);
    }

    // Delete through delete_video_dialog removes the files and their rows.
    @Test
    public void deleteRemovesTheSelectedVideos() throws Exception {
        main = startApp();
        File keep = addVideo("Movies/keep.mp4", 1000);
        File gone = addVideo("Movies/gone.mp4", 2000);
        InnerVideoSelectActivity activity = openAlbum("Movies");
        longPress(activity, gridNames(grid(activity)).indexOf("gone.mp4"));

        tap(activity, R.id.delete_ic);
        // The delete button shows a confirmation dialog, and getLatestDialog returns it so its
        // delete button can be clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btndeleteimage).performClick();
        waitFor(() -> grid(activity).getAdapter().getCount() == 1);

        assertFalse(gone.exists());
        assertTrue(keep.exists());
        assertEquals(0, rows(gone));
        assertEquals("[keep.mp4]", gridNames(grid(activity)).toString());
        // After a delete nothing is selected and the bar is GONE; after a hide the bar stays
        // VISIBLE, as the toast test shows.
        assertEquals(View.GONE, actionBar(activity).getVisibility());
    }

    // Rename of exactly one selected video, file and row.
    @Test
    public void renameRenamesTheFileAndItsRow() throws Exception {
        main = startApp();
        File old = addVideo("Movies/clip.mp4", 1000);
        InnerVideoSelectActivity activity = openAlbum("Movies");
        longPress(activity, 0);

        tap(activity, R.id.rename_ic);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.edit1);
        // The dialog comes filled with the full current name, extension included.
        assertEquals("clip.mp4", name.getText().toString());
        name.setText("holiday.mp4");
        dialog.findViewById(R.id.btnDoneRename).performClick();
        // The rename is complete once idle returns, so no polling is needed here.
        idle();

        // The renamed file stays in the same folder and only its name changes.
        File renamed = new File(old.getParentFile(), "holiday.mp4");
        assertFalse(old.exists());
        assertTrue(renamed.exists());
        assertEquals(0, rows(old));
        assertEquals(1, rows(renamed));
        assertEquals("[holiday.mp4]", gridNames(grid(activity)).toString());
    }

    // A rename that cannot be done (the same name, a taken name, a name with a folder) keeps
    // the video.
    @Test
    public void renameThatCannotBeDoneKeepsTheVideo() throws Exception {
        main = startApp();
        File clip = addVideo("Movies/clip.mp4", 1000);
        File other = addVideo("Movies/other.mp4", 2000);
        InnerVideoSelectActivity activity = openAlbum("Movies");
        longPress(activity, gridNames(grid(activity)).indexOf("clip.mp4"));

        tap(activity, R.id.rename_ic);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.edit1);
        // Three refused names: the unchanged name, the name of the other file in the folder, and a
        // name containing a slash. The same dialog object is clicked for all three attempts.
        for (String newName : new String[]{"clip.mp4", "other.mp4", "no/such.mp4"}) {
            name.setText(newName);
            dialog.findViewById(R.id.btnDoneRename).performClick();
            idle();
            assertTrue(newName, clip.exists());
            assertTrue(newName, other.exists());
            assertEquals(1, rows(clip));
        }
    }

    // Share sends every selected video.
    @Test
    public void shareSendsTheSelectedVideos() throws Exception {
        main = startApp();
        File a = addVideo("Movies/a.mp4", 1000);
        File b = addVideo("Movies/b.mp4", 2000);
        addVideo("Movies/c.mp4", 3000);
        InnerVideoSelectActivity activity = openAlbum("Movies");
        longPress(activity, gridNames(grid(activity)).indexOf("a.mp4"));
        // Long presses on two different tiles add up to a selection of two, and c.mp4 stays
        // unselected.
        longPress(activity, gridNames(grid(activity)).indexOf("b.mp4"));

        tap(activity, R.id.share_ic);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        // Exactly two file Uris of the original paths, so the unselected c.mp4 is not sent.
        assertTrue(streams.contains(Uri.fromFile(a)) && streams.contains(Uri.fromFile(b)));
    }

    /** Opens the album picker with the move or copy button and taps the album with the given name. */
    private Dialog pickAlbum(InnerVideoSelectActivity activity, int button, String albumName) {
        tap(activity, button);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The title tells the album picker apart from the video-list dialog that tapping an album
        // opens next.
        assertEquals("Select Video Album", ((TextView) picker.findViewById(R.id.toolbarTitle)).getText().toString());
        GridView albums = (GridView) picker.findViewById(R.id.albumGridView);
        int position = -1;
        for (int i = 0; i < albums.getAdapter().getCount(); i++) {
            // As in openAlbum, the loop does not stop at a match, so the last tile with the name
            // wins.
            if (albumName.equals(((TextView) row(albums, i).findViewById(R.id.text_view_album_name)).getText().toString())) {
                position = i;
            }
        }
        assertTrue("album " + albumName + " in the picker", position >= 0);
        // The tile's position doubles as its item id in the click.
        albums.performItemClick(row(albums, position), position, position);
        idle();
        // Tapping an album opens a second dialog listing that album's videos; being shown last, it
        // is what getLatestDialog returns now.
        Dialog videos = ShadowDialog.getLatestDialog();
        assertEquals(albumName, ((TextView) videos.findViewById(R.id.toolbarTitle)).getText().toString());
        return videos;
    }

    // Move into another album through the picker (its videos newest first, each opens the
    // player) and paste.
    @Test
    public void moveTakesTheSelectionToTheChosenAlbum() throws Exception {
        main = startApp();
        File clip = addVideo("Movies/clip.mp4", 1000);
        addVideo("Movies/stay.mp4", 2000);
        File there = addVideo("Camera/there.mp4", 3000);
        // Dated 500, earlier.mp4 comes after there.mp4 (3000) in the newest-first list: position 0
        // is there.mp4 and position 1 is earlier.mp4.
        File earlier = addVideo("Camera/earlier.mp4", 500);
        InnerVideoSelectActivity activity = openAlbum("Movies");
        longPress(activity, gridNames(grid(activity)).indexOf("clip.mp4"));

        Dialog videos = pickAlbum(activity, R.id.move_ic, "Camera");
        GridView target = (GridView) videos.findViewById(R.id.albumGridView);
        assertEquals(2, target.getAdapter().getCount());
        // Tapping a video in the picker's list starts VideoEditor with that video's path in the
        // "imagePath" extra.
        target.performItemClick(row(target, 1), 1, 1);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEditor.class.getName(), play.getComponent().getClassName());
        assertEquals(earlier.getAbsolutePath(), play.getStringExtra("imagePath"));

        videos.findViewById(R.id.btnPaste).performClick();
        // The paste finishes after the click returns, so wait until the target list grows to
        // three.
        waitFor(() -> ((GridView) videos.findViewById(R.id.albumGridView)).getAdapter().getCount() == 3);

        File moved = new File(ext, "Camera/clip.mp4");
        assertTrue(moved.exists());
        assertFalse(clip.exists());
        assertEquals(0, rows(clip));
        assertEquals(1, rows(moved));
        // The grid is fetched from the dialog again so that the checks below use it as it stands
        // after the paste.
        target = (GridView) videos.findViewById(R.id.albumGridView);
        assertEquals(3, target.getAdapter().getCount());
        // The test expects the moved clip at position 0 and there.mp4 at position 1 after the
        // paste.
        target.performItemClick(row(target, 0), 0, 0);
        assertEquals(moved.getAbsolutePath(), shadowOf(activity).getNextStartedActivity().getStringExtra("imagePath"));
        target.performItemClick(row(target, 1), 1, 1);
        assertEquals(there.getAbsolutePath(), shadowOf(activity).getNextStartedActivity().getStringExtra("imagePath"));
        // The source album's grid is left with stay.mp4 alone, because the moved clip is gone from
        // it.
        assertEquals(Arrays.asList("stay.mp4"), gridNames(grid(activity)));
    }

    // Copy into another album keeps the source and adds a row for the copy.
    @Test
    public void copyDuplicatesTheSelectionIntoTheChosenAlbum() throws Exception {
        main = startApp();
        File clip = addVideo("Movies/clip.mp4", 1000);
        addVideo("Camera/there.mp4", 3000);
        InnerVideoSelectActivity activity = openAlbum("Movies");
        longPress(activity, 0);

        Dialog videos = pickAlbum(activity, R.id.copy_ic, "Camera");
        videos.findViewById(R.id.btnPaste).performClick();
        waitFor(() -> ((GridView) videos.findViewById(R.id.albumGridView)).getAdapter().getCount() == 2);

        // The copy's exact name is not asserted, only that one file in Camera ends with clip.mp4.
        File[] copies = new File(ext, "Camera").listFiles((dir, name) -> name.endsWith("clip.mp4"));
        assertEquals(1, copies.length);
        assertTrue(clip.exists());
        assertEquals(1, rows(clip));
        // The source keeps its row and the copy gets a row of its own.
        assertEquals(1, rows(copies[0]));
        assertEquals(2, ((GridView) videos.findViewById(R.id.albumGridView)).getAdapter().getCount());
    }

    private void sortBy(InnerVideoSelectActivity activity, int criterion, int direction) {
        tap(activity, R.id.btnSortImage);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(criterion)).setChecked(true);
        ((RadioButton) dialog.findViewById(direction)).setChecked(true);
        // Both radio buttons are checked before the confirm button, which applies the two choices
        // together.
        dialog.findViewById(R.id.btnSelectSort).performClick();
        idle();
    }

    // Sort by date and by name through ItemSortingDialog; the choice is kept for the next visit.
    @Test
    public void sortOrdersTheGridAndIsRemembered() throws Exception {
        main = startApp();
        addVideo("Movies/b.mp4", 1000);
        addVideo("Movies/c.mp4", 2000);
        // Dates b=1000, c=2000, a=3000 make the date order differ from the name order: by date
        // descending a, c, b; by name ascending a, b, c.
        addVideo("Movies/a.mp4", 3000);
        InnerVideoSelectActivity activity = openAlbum("Movies");

        sortBy(activity, R.id.lastmodified, R.id.descending);
        assertEquals("[a.mp4, c.mp4, b.mp4]", gridNames(grid(activity)).toString());
        sortBy(activity, R.id.lastmodified, R.id.ascending);
        assertEquals("[b.mp4, c.mp4, a.mp4]", gridNames(grid(activity)).toString());

        // The reopened screen uses a copy of the first screen's intent, so it shows the same
        // album; its first check, before any sort, expects the last chosen order, ascending by
        // date.
        Intent again = new Intent(activity.getIntent());
        InnerVideoSelectActivity reopened = Robolectric.buildActivity(InnerVideoSelectActivity.class, again).setup().get();
        assertEquals("[b.mp4, c.mp4, a.mp4]", gridNames(grid(reopened)).toString());

        sortBy(reopened, R.id.name, R.id.ascending);
        assertEquals("[a.mp4, b.mp4, c.mp4]", gridNames(grid(reopened)).toString());
        sortBy(reopened, R.id.name, R.id.descending);
        assertEquals("[c.mp4, b.mp4, a.mp4]", gridNames(grid(reopened)).toString());
    }

    // The search view filters the grid by name.
    @Test
    public void searchFiltersTheGridByName() throws Exception {
        main = startApp();
        addVideo("Movies/Beach Day.mp4", 1000);
        addVideo("Movies/birthday.mp4", 2000);
        addVideo("Movies/concert.mp4", 3000);
        InnerVideoSelectActivity activity = openAlbum("Movies");
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.my_toolbar);
        // The SearchView is the action view of the toolbar's search menu item.
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();

        // "DAY" in upper case matches "Beach Day" and "birthday" but not "concert", so the filter
        // ignores case.
        search.setQuery("DAY", false);
        waitFor(() -> grid(activity).getAdapter().getCount() == 2);
        // The TreeSet makes the check independent of the grid's order; natural String order puts
        // "B" before "b".
        assertEquals("[Beach Day.mp4, birthday.mp4]", new TreeSet<>(gridNames(grid(activity))).toString());
        longPress(activity, 0);
        // The selected item's name is kept because its position changes once the filter is
        // cleared.
        String picked = gridNames(grid(activity)).get(0);
        // Submitting an empty query brings all three videos back.
        search.setQuery("", true);
        waitFor(() -> grid(activity).getAdapter().getCount() == 3);
        assertEquals(3, grid(activity).getAdapter().getCount());
        // The index is looked up again in the full list to check that the item picked while
        // filtered is still selected.
        assertTrue("a selection made while filtered stays", selected(activity, gridNames(grid(activity)).indexOf(picked)));
    }

    // The actions that need a selection answer with their toasts.
    @Test
    public void actionsWithoutTheRightSelectionSayWhatTheyNeed() throws Exception {
        main = startApp();
        addVideo("Movies/a.mp4", 1000);
        addVideo("Movies/b.mp4", 2000);
        InnerVideoSelectActivity activity = openAlbum("Movies");

        tap(activity, R.id.btnSelectAll);
        tap(activity, R.id.rename_ic);
        // With both videos selected, rename refuses and shows its single-video toast.
        assertEquals("Select single Video.", ShadowToast.getTextOfLatestToast());

        // Hiding one video leaves the action bar up with nothing selected.
        tap(activity, R.id.btnSelectAll);
        // The second select-all tap cleared the selection, so this long press selects the video at
        // position 0 alone.
        longPress(activity, 0);
        tap(activity, R.id.btnLockImage);
        waitFor(() -> grid(activity).getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, actionBar(activity).getVisibility());
        // Each of these four buttons answers with the same toast when nothing is selected; the
        // reset makes getTextOfLatestToast see only the toast from this tap.
        for (int button : new int[]{R.id.delete_ic, R.id.share_ic, R.id.move_ic, R.id.copy_ic}) {
            ShadowToast.reset();
            tap(activity, button);
            assertEquals("Select Video.", ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        tap(activity, R.id.rename_ic);
        assertEquals("Select single Video.", ShadowToast.getTextOfLatestToast());
        // Only dialogs still showing are counted, since the shadow's list also keeps dialogs shown
        // earlier; none of the taps opened one.
        assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }

    /** Opens the Movies album and taps the tile of the grid's first video. */
    private VideoEditor openPlayer() throws Exception {
        album = openAlbum("Movies");
        // A plain click on the tile image starts VideoEditor rather than selecting the tile.
        row(grid(album), 0).findViewById(R.id.image_view_image_select).performClick();
        Intent intent = shadowOf(album).getNextStartedActivity();
        assertEquals(VideoEditor.class.getName(), intent.getComponent().getClassName());
        // As in openAlbum, the player is built from the recorded intent and set up to its resumed
        // state.
        VideoEditor editor = Robolectric.buildActivity(VideoEditor.class, intent).setup().get();
        idle();
        return editor;
    }

    private String gridPath(int position) {
        return ((MediaItem) grid(album).getAdapter().getItem(position)).path;
    }

    /** A finger on the player: a tap when it does not move, else a quick swipe along x. */
    private void touch(View view, float fromX, float toX) {
        // All events share one down time, which ties them into one gesture; their event times 0,
        // 20 and 40 ms after it make a swipe quick.
        long down = SystemClock.uptimeMillis();
        // The finger stays at y = 500 throughout; only x varies between events.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        if (fromX != toX) {
            // One move at the midpoint: a swipe from 800 to 100 passes through 450 before the
            // finger lifts.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 500, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, toX, 500, 0));
        idle();
    }

    private String counter(VideoEditor editor) {
        // The counter reads as position/total, for example "1/2" on the first of two videos.
        return ((TextView) editor.findViewById(R.id.txtCurrentImageNo)).getText().toString();
    }

    // A tap plays the file, the next tap pauses on the current frame, the next resumes.
    @Test
    public void playerPlaysPausesAndResumes() throws Exception {
        main = startApp();
        addVideo("Movies/clip.mp4", 1000);
        VideoEditor editor = openPlayer();
        String path = gridPath(0);
        // A 4x4 red bitmap is registered with the shadow retriever for this path at time 0; after
        // a pause, the thumbnail must show a bitmap with the same pixels.
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        ShadowMediaMetadataRetriever.addFrame(path, 0, frame);
        View surface = editor.findViewById(R.id.imageSwitcher);
        VideoView video = (VideoView) editor.findViewById(R.id.videoview);
        ImageView thumb = (ImageView) editor.findViewById(R.id.videothumb);
        assertEquals("1/1", counter(editor));
        assertEquals(View.VISIBLE, thumb.getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.imgPlay).getVisibility());

        // A tap, since fromX equals toX and no move event is sent; the video view gets the file
        // path and starts playing over the hidden thumbnail.
        touch(surface, 500, 500);
        assertEquals(path, shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.INVISIBLE, thumb.getVisibility());

        touch(surface, 500, 500);
        // The second tap pauses the video, and the thumbnail comes back holding the registered
        // frame.
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        assertEquals(View.VISIBLE, thumb.getVisibility());
        // sameAs compares size, config and every pixel, so a blank or other bitmap would fail.
        assertTrue(((BitmapDrawable) thumb.getDrawable()).getBitmap().sameAs(frame));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.my_toolbar).getVisibility());

        touch(surface, 500, 500);
        assertTrue(video.isPlaying());
        assertEquals(View.INVISIBLE, thumb.getVisibility());
    }

    // A swipe left shows the next video, a swipe right the previous one, within the album.
    @Test
    public void playerSwipesToTheNextAndPreviousVideo() throws Exception {
        main = startApp();
        addVideo("Movies/one.mp4", 1000);
        addVideo("Movies/two.mp4", 2000);
        VideoEditor editor = openPlayer();
        View surface = editor.findViewById(R.id.imageSwitcher);
        VideoView video = (VideoView) editor.findViewById(R.id.videoview);
        assertEquals("1/2", counter(editor));

        // From 800 to 100 is a leftward swipe, which moves to the next video.
        touch(surface, 800, 100);
        assertEquals("2/2", counter(editor));
        // At the last video, another left swipe keeps the counter at 2/2 rather than wrapping
        // around.
        touch(surface, 800, 100);
        assertEquals("2/2", counter(editor));
        touch(surface, 500, 500);
        // Playing now uses the path at grid position 1, so the player's order follows the album
        // grid.
        assertEquals(gridPath(1), shadowOf(video).getVideoPath());

        // A rightward swipe, from 100 to 800, goes back to the first video.
        touch(surface, 100, 800);
        assertEquals("1/2", counter(editor));
        touch(surface, 500, 500);
        assertEquals(gridPath(0), shadowOf(video).getVideoPath());
    }

    // Details, share and set-as of the video shown.
    @Test
    public void playerOffersDetailsShareAndSetAs() throws Exception {
        main = startApp();
        File clip = addVideo("Movies/clip.mp4", 1000);
        VideoEditor editor = openPlayer();

        editor.findViewById(R.id.btnImageDetails).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        assertEquals("clip.mp4", ((TextView) details.findViewById(R.id.txtImageName)).getText().toString());
        assertEquals(clip.getAbsolutePath(), ((TextView) details.findViewById(R.id.txtImagePath)).getText().toString());
        // 2048 bytes shown as 2.00 KB, with two decimals.
        assertEquals("2.00 KB", ((TextView) details.findViewById(R.id.txtImageSize)).getText().toString());
        details.findViewById(R.id.btnCloseDialog).performClick();
        assertFalse(details.isShowing());

        editor.findViewById(R.id.btnShareImage).performClick();
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(clip), send.getParcelableExtra(Intent.EXTRA_STREAM));

        editor.findViewById(R.id.btnSetWallpaper).performClick();
        Intent setAs = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, setAs.getAction());
        Intent attach = setAs.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.fromFile(clip), attach.getData());
        assertEquals("video/*", attach.getType());
    }
}
