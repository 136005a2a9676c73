/*
 * Drives a photo album screen and the photo viewer against the media provider registered by
 * AppTestBase. Photos are added as PNG files plus MediaStore rows, and dated gives them DATE_ADDED
 * values so their grid order is fixed. An album opens by tapping its tile on the Photos tab and
 * building the activity from the intent that tap started. The tests check newest-first order, the
 * viewer's page and counter, its share, set-as and details buttons, locking selected photos into
 * the vault, copy and move into another album through the album-picker dialogs, and selection
 * toggling. Effects are asserted both on disk and through rows in the media store, and background
 * work is awaited with waitFor on adapter counts.
 */
package com.torreto.gallerylocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.torreto.gallerylocker.activity.ImageEditor;
import com.torreto.gallerylocker.activity.InnerImageSelectActivity;
import com.torreto.gallerylocker.activity.MainActivity;
import com.torreto.gallerylocker.helper.AppPreferences;
import com.torreto.gallerylocker.helper.StoragePaths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** A photo album (InnerImageSelectActivity) and the photo viewer (ImageEditor). */
public class PhotoAlbumTest extends AppTestBase {

    @Test
    public void albumTileShowsThatAlbumsPhotosNewestFirst() throws Exception {
        // The app starts before the photos exist; openAlbum waits until the album tile appears, so
        // photos added after launch are still listed.
        MainActivity main = startApp();
        File older = dated(addPhoto("Trip/older.png"), 1000);
        // newer has DATE_ADDED 2000 and older 1000, so newest first puts newer at tile 0 and older
        // at tile 1.
        File newer = dated(addPhoto("Trip/newer.png"), 2000);
        // A photo in a different folder, which must not raise the Trip count above 2.
        addPhoto("Other/else.png");

        InnerImageSelectActivity album = openAlbum(main, "Trip");

        assertEquals("Trip", ((TextView) album.findViewById(R.id.toolbarTitle)).getText().toString());
        assertEquals(2, photoGrid(album).getAdapter().getCount());
        photoTile(album, 1).performClick();
        // The viewer intent carries the tapped photo's path in the "imagePath" extra.
        assertEquals(older.getPath(), shadowOf(album).getNextStartedActivity().getStringExtra("imagePath"));
        photoTile(album, 0).performClick();
        assertEquals(newer.getPath(), shadowOf(album).getNextStartedActivity().getStringExtra("imagePath"));
    }

    @Test
    public void tappedPhotoOpensTheViewerAtItsPlace() throws Exception {
        MainActivity main = startApp();
        dated(addPhoto("Trip/a.png"), 3000);
        File b = dated(addPhoto("Trip/b.png"), 2000);
        // The dates 3000, 2000 and 1000 give the grid order a, b, c, so tile 1 is b.
        File c = dated(addPhoto("Trip/c.png"), 1000);
        InnerImageSelectActivity album = openAlbum(main, "Trip");

        photoTile(album, 1).performClick();
        Intent intent = shadowOf(album).getNextStartedActivity();
        assertEquals(ImageEditor.class.getName(), intent.getComponent().getClassName());
        // The viewer is built from the intent the tap started, as the system would launch it.
        ImageEditor viewer = Robolectric.buildActivity(ImageEditor.class, intent).setup().get();
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        TextView counter = viewer.findViewById(R.id.txtCurrentImageNo);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The counter is 1-based: page 1 of 3 shows "2/3".
        assertEquals("2/3", counter.getText().toString());

        // Page 2 is c, so the share and set-as intents below must point at c's file.
        pager.setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());
        viewer.findViewById(R.id.btnShareImage).performClick();
        // Share and set-as both start a chooser; the real intent is inside EXTRA_INTENT.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(c), share.getParcelableExtra(Intent.EXTRA_STREAM));
        viewer.findViewById(R.id.btnSetWallpaper).performClick();
        Intent setAs = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(Uri.fromFile(c), setAs.getData());

        // Back on b, so the details dialog must show b's name and path.
        pager.setCurrentItem(1);
        viewer.findViewById(R.id.btnImageDetails).performClick();
        Dialog details = latestDialog();
        assertEquals("b.png", ((TextView) details.findViewById(R.id.txtImageName)).getText().toString());
        assertEquals(b.getPath(), ((TextView) details.findViewById(R.id.txtImagePath)).getText().toString());
        viewer.findViewById(R.id.btnBack).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void lockHidesTheSelectedPhotosInTheVault() throws Exception {
        MainActivity main = startApp();
        File a = dated(addPhoto("Trip/a.png"), 3000);
        File b = dated(addPhoto("Trip/b.png"), 2000);
        // a and b are the two newest, so they are tiles 0 and 1, and kept stays at tile 2.
        File kept = dated(addPhoto("Trip/kept.png"), 1000);
        InnerImageSelectActivity album = openAlbum(main, "Trip");

        // A long click starts selection with tile 0; the second long click adds tile 1.
        photoTile(album, 0).performLongClick();
        photoTile(album, 1).performLongClick();
        album.findViewById(R.id.btnLockImage).performClick();
        // Locking runs in the background; the grid shrinking to one tile marks its end.
        waitFor(() -> photoGrid(album).getAdapter().getCount() == 1);

        // The vault keeps the original file names under StoragePaths.imageDir, which setUpDevice
        // placed in this test's storage.
        assertTrue(new File(StoragePaths.imageDir, "a.png").exists());
        assertTrue(new File(StoragePaths.imageDir, "b.png").exists());
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertTrue(kept.exists());
        // Both the files and their media rows are gone from the album.
        assertEquals(0, rows(a) + rows(b));
        // The oldPath list stores the absolute path each locked photo came from.
        ArrayList<String> oldPath = new AppPreferences(album).getStringList("oldPath");
        assertTrue(oldPath.contains(a.getAbsolutePath()));
        assertTrue(oldPath.contains(b.getAbsolutePath()));
        assertEquals(1, photoGrid(album).getAdapter().getCount());
    }

    @Test
    public void copyThenMoveIntoAnotherAlbum() throws Exception {
        MainActivity main = startApp();
        File a = dated(addPhoto("Trip/a.png"), 2000);
        File b = dated(addPhoto("Trip/b.png"), 1000);
        // other is the Other folder itself, the paste target for both copy and move.
        File other = addPhoto("Other/o.png").getParentFile();
        InnerImageSelectActivity album = openAlbum(main, "Trip");

        photoTile(album, 0).performLongClick();
        album.findViewById(R.id.copy_ic).performClick();
        // pasteInto returns the dialog that lists the target album's photos after the paste.
        Dialog albumImages = pasteInto("Other");
        GridView otherPhotos = albumImages.findViewById(R.id.albumGridView);
        // Other held one photo before the copy, so two means the paste has finished.
        waitFor(() -> otherPhotos.getAdapter().getCount() == 2);
        // The copy is found by a name ending in a.png rather than by the exact name; exactly one
        // such file must exist.
        File[] copies = other.listFiles((dir, name) -> name.endsWith("a.png"));
        assertEquals(1, copies.length);
        assertTrue(a.exists());
        // A copy leaves the source and its row in place and gets a row of its own.
        assertEquals(1, rows(copies[0]));

        albumImages.findViewById(R.id.btnBack).performClick();
        // b is still tile 1, because the copy did not change Trip.
        photoTile(album, 1).performLongClick();
        album.findViewById(R.id.move_ic).performClick();
        pasteInto("Other");
        // Unlike the copy, the move is expected under the exact name b.png.
        File moved = new File(other, "b.png");
        waitFor(() -> photoGrid(album).getAdapter().getCount() == 1);
        assertTrue(moved.exists());
        assertFalse(b.exists());
        assertEquals(0, rows(b));
        // The row follows the file: none left at the old path, one at the new path.
        assertEquals(1, rows(moved));
    }

    @Test
    public void selectionAndNothingSelected() throws Exception {
        MainActivity main = startApp();
        addPhoto("Trip/a.png");
        // No dates are set here; only the count and the toggling matter, not the order.
        addPhoto("Trip/b.png");
        InnerImageSelectActivity album = openAlbum(main, "Trip");
        // This action row is shown only while at least one photo is selected.
        View actions = album.findViewById(R.id.linearLayout6);

        album.findViewById(R.id.btnLockImage).performClick();
        assertEquals("Select Image.", ShadowToast.getTextOfLatestToast());
        String[] vault = new File(StoragePaths.imageDir).list();
        // list() returns null when the vault folder was never created, so null and empty both mean
        // nothing was locked.
        assertTrue(vault == null || vault.length == 0);

        photoTile(album, 0).performLongClick();
        // The view_alpha overlay is what marks a tile as selected.
        assertTrue(selected(album, 0));
        assertEquals(View.VISIBLE, actions.getVisibility());
        // In selection mode a plain click toggles the tile, and the check at 511 shows it did not
        // open the viewer.
        photoTile(album, 1).performClick();
        assertTrue(selected(album, 1));
        photoTile(album, 1).performClick();
        assertFalse(selected(album, 1));
        assertNull(shadowOf(album).getNextStartedActivity());

        album.findViewById(R.id.btnSelectAll).performClick();
        assertTrue(selected(album, 0) && selected(album, 1));
        // A second tap on select all clears every selection, and with none left the action row is
        // gone.
        album.findViewById(R.id.btnSelectAll).performClick();
        assertFalse(selected(album, 0) || selected(album, 1));
        assertEquals(View.GONE, actions.getVisibility());
    }

    /** Taps the album's tile on the Photos tab and opens the screen it starts. */
    private InnerImageSelectActivity openAlbum(MainActivity main, String name) throws Exception {
        GridView albums = main.findViewById(R.id.grid_view_album_select);
        // The album list loads in the background, so its tiles can be missing at first.
        waitFor(() -> tile(albums, name) != null);
        // The tap goes to the tile's image view, which is where the click listener is attached.
        tile(albums, name).findViewById(R.id.image_view_album_image).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(InnerImageSelectActivity.class.getName(), intent.getComponent().getClassName());
        InnerImageSelectActivity album = Robolectric.buildActivity(InnerImageSelectActivity.class, intent).setup().get();
        idle();
        return album;
    }

    /** In the album picker opened by move or copy, picks the album and taps paste. */
    private Dialog pasteInto(String name) {
        // The album picker is the latest dialog; idle lets its grid lay out the tiles.
        GridView albums = latestDialog().findViewById(R.id.albumGridView);
        idle();
        // The child index is passed as the position, which equals the adapter position only while
        // the grid is not scrolled.
        albums.performItemClick(tile(albums, name), albums.indexOfChild(tile(albums, name)), 0);
        // Picking an album opens another dialog with that album's photos and the paste button.
        Dialog albumImages = latestDialog();
        albumImages.findViewById(R.id.btnPaste).performClick();
        return albumImages;
    }

    /**
     * Searches only the children already laid out, so it returns null until the grid has drawn
     * them; names are compared with contentEquals.
     */
    private static View tile(GridView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.text_view_album_name);
            if (title != null && name.contentEquals(title.getText())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    private static GridView photoGrid(InnerImageSelectActivity album) {
        return album.findViewById(R.id.grid_view_image_select);
    }

    private View photoTile(InnerImageSelectActivity album, int position) {
        // Runs pending layout first; getChildAt indexes laid-out children, which match adapter
        // positions only in an unscrolled grid.
        idle();
        return photoGrid(album).getChildAt(position).findViewById(R.id.image_view_image_select);
    }

    private boolean selected(InnerImageSelectActivity album, int position) {
        idle();
        return photoGrid(album).getChildAt(position).findViewById(R.id.view_alpha).getVisibility() == View.VISIBLE;
    }

    /** Sets the photo's date_added, as a camera taking it at that time would. */
    private File dated(File photo, long seconds) {
        // DATE_ADDED is in seconds and is matched by the absolute path that addPhoto stored in
        // DATA.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_ADDED, seconds);
        RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values, MediaStore.Images.Media.DATA + "=?", new String[]{photo.getAbsolutePath()});
        return photo;
    }

    private int rows(File photo) {
        // Counts the rows whose DATA equals the file's path exactly; 0 means no media row refers
        // to that file.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + "=?", new String[]{photo.getPath()}, null)) {
            return cursor.getCount();
        }
    }
}
