/*
 * Tests the unlocked Private page's Photos and Videos tabs. Each test plants files under
 * StoragePaths.imageDir and videoDir, and original locations in the oldPath pref list, then starts
 * the app, enters the PIN 1905 and works the grids through their adapters. Cells are bound by
 * calling the adapter's getView directly, and clicks go to views inside those cells. openVault
 * sets the activity field that every helper reads, so it runs first in each test. Unhide, rename
 * and album delete are awaited through waitFor on a visible effect, and then checked on disk, in
 * prefs, in media-store rows, in started intents, toasts and dialogs.
 */
package com.torreto.gallerylocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torreto.gallerylocker.activity.ImageEditor;
import com.torreto.gallerylocker.activity.MainActivity;
import com.torreto.gallerylocker.activity.VideoEditor;
import com.torreto.gallerylocker.helper.AppPreferences;
import com.torreto.gallerylocker.helper.StoragePaths;
import com.torreto.gallerylocker.model.MediaItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The vault's contents: the Photos and Videos tabs of the unlocked Private page.
 */
public class VaultTest extends AppTestBase {

    /**
     * Keypad button ids indexed by digit value, so DIGITS[5] is btnNumber5.
     */
    private static final int[] DIGITS = {R.id.btnNumber0, R.id.btnNumber1, R.id.btnNumber2, R.id.btnNumber3,
            R.id.btnNumber4, R.id.btnNumber5, R.id.btnNumber6, R.id.btnNumber7, R.id.btnNumber8, R.id.btnNumber9};

    /**
     * Set by openVault, and every grid and view helper below looks up views through it.
     */
    private MainActivity activity;

    /**
     * Builds a new AppPreferences on each call, over the Robolectric application.
     */
    private AppPreferences prefs() {
        return new AppPreferences(RuntimeEnvironment.getApplication());
    }

    /** A file the hide step left in the vault, with its original path in "oldPath" when given. */
    private File hidden(File file, String oldPath) throws Exception {
        // A .png file gets a red image through writeImage. Any other file gets a short fixed byte
        // header, and its folders are made first because FileOutputStream fails when the parent
        // folder is missing.
        if (file.getName().endsWith(".png")) {
            writeImage(file, Color.RED);
        } else {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            }
        }
        // A null oldPath leaves the list alone, which models a file with no recorded origin. The
        // tests below show such a file going to Gallery Backup on unhide.
        if (oldPath != null) {
            remember(oldPath);
        }
        return file;
    }

    /** Appends an original path to prefs "oldPath", as the hide step does. */
    private void remember(String oldPath) {
        // Reads, appends and writes back the whole list, so entries keep the order in which
        // remember was called. The stored value is resolved under ext; for example,
        // DCIM/Camera/a.png becomes ext's path followed by /DCIM/Camera/a.png.
        ArrayList<String> list = prefs().getStringList("oldPath");
        list.add(new File(ext, oldPath).getPath());
        prefs().putStringList("oldPath", list);
    }

    private File photo(String rel, String oldPath) throws Exception {
        // rel may include a folder, as in Trip/t1.png, which puts the file in the album Trip.
        return hidden(new File(StoragePaths.imageDir, rel), oldPath);
    }

    private File video(String rel, String oldPath) throws Exception {
        return hidden(new File(StoragePaths.videoDir, rel), oldPath);
    }

    /** Starts the app with a PIN set and locked, opens Private and, if asked, enters the PIN. */
    private void openVault(boolean enterPin) {
        // The PIN is stored as single-digit strings, the same form the PIN tests read back from
        // currentPassword.
        prefs().putStringList("currentPassword", new ArrayList<>(Arrays.asList("1", "9", "0", "5")));
        // 1 is the locked state, so Private opens on the pad.
        prefs().putInt("isLockStatus", 1);
        activity = startApp();
        activity.findViewById(R.id.action_private).performClick();
        idle();
        // With enterPin false the vault stays locked, which the locked-vault test relies on.
        if (enterPin) {
            for (int d : new int[]{1, 9, 0, 5}) {
                activity.findViewById(DIGITS[d]).performClick();
                idle();
            }
        }
        // Each getNextStartedActivity call pops one queued intent, so the loop drains them all.
        // Later checks of the next started activity then see only what the test itself caused.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // Drop what the start left behind (the Photos tab's permission request).
        }
    }

    private void videosTab() {
        ((TabLayout) activity.findViewById(R.id.tab)).getTabAt(1).select();
        idle();
    }

    private GridView grid(int id) {
        return (GridView) activity.findViewById(id);
    }

    private GridView photoGrid() {
        return grid(R.id.grid_view_private_photo_album);
    }

    private GridView videoGrid() {
        return grid(R.id.grid_view_private_video_album);
    }

    private int count(GridView grid) {
        return grid.getAdapter().getCount();
    }

    private MediaItem item(GridView grid, int pos) {
        // The cast fails if the adapter serves anything other than MediaItem.
        return (MediaItem) grid.getAdapter().getItem(pos);
    }

    /** The cell the grid draws for the position, as the adapter binds it. */
    private View cell(GridView grid, int pos) {
        // Passing no convertView gives a freshly bound cell, so it shows the item's current state,
        // such as the selection overlay.
        return grid.getAdapter().getView(pos, null, grid);
    }

    private void tap(GridView grid, int pos) {
        // Taps the cell's image view rather than going through the GridView item-click path.
        cell(grid, pos).findViewById(R.id.hide_photo_row_image).performClick();
        idle();
    }

    /** A consumed long press is not followed by a tap when the finger lifts. */
    private void longPress(GridView grid, int pos) {
        // The assertion fails if no long-click listener consumed the press.
        assertTrue(cell(grid, pos).findViewById(R.id.hide_photo_row_image).performLongClick());
        idle();
    }

    /**
     * Linear search by name in which the first match wins, so duplicate names resolve to the
     * lowest position. It fails the test if the name is absent.
     */
    private int position(GridView grid, String name) {
        for (int i = 0; i < count(grid); i++) {
            if (item(grid, i).name.equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not in the grid");
    }

    /**
     * The same search as position, but it returns false instead of failing, so it can serve as a
     * waitFor condition.
     */
    private boolean shows(GridView grid, String name) {
        for (int i = 0; i < count(grid); i++) {
            if (item(grid, i).name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the album's "more" menu and picks the item. */
    private void albumMenu(GridView grid, String album, int menuId) {
        // The album must be listed or position throws. pickPopupMenuItem then chooses from the
        // menu that the click opened.
        cell(grid, position(grid, album)).findViewById(R.id.btnMoreDetails).performClick();
        pickPopupMenuItem(menuId);
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private boolean visible(int id) {
        // A view missing from the layout counts as not visible rather than causing a null pointer.
        View view = activity.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** A media-store row for a vault file, as a device may still hold from before the hide. */
    private void addRow(File file) {
        // Only the DATA column is filled, and rows queries by that same column.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Confirms that the shadow content resolver kept the row, so a later count of 0 shows the
        // row was removed.
        assertEquals(1, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file));
    }

    private int rows(Uri uri, File file) {
        // _data is the column behind MediaStore's DATA constant. Try-with-resources closes the
        // cursor after counting.
        try (Cursor c = activity.getContentResolver().query(uri, null, "_data=?", new String[]{file.getPath()}, null)) {
            return c.getCount();
        }
    }

    // ---------------------------------------------------------------- Photos tab

    @Test
    public void photosTabListsAlbumsFirstThenPhotosInSavedOrder() throws Exception {
        // Sets up two loose photos with different timestamps, a two-photo album and an empty
        // folder.
        File old = photo("old.png", null);
        File recent = photo("recent.png", null);
        // Timestamps are in milliseconds, and recent is the newer one, so it comes first under
        // descending order.
        old.setLastModified(1_000_000_000L);
        recent.setLastModified(2_000_000_000L);
        photo("Trip/t1.png", null);
        photo("Trip/t2.png", null);
        new File(StoragePaths.imageDir, "Empty").mkdirs();
        // Writes directly to the photogallerydata SharedPreferences under the same keys and
        // spellings the sort dialog stores, as the later sort test reads back.
        RuntimeEnvironment.getApplication().getSharedPreferences("photogallerydata", 0).edit()
                .putString("Nameofsorting", "Last modifyDate").putString("Typeofsorting", "Desending").commit();

        openVault(true);

        GridView grid = photoGrid();
        assertTrue(visible(R.id.grid_view_private_photo_album));
        assertFalse(visible(R.id.hintNoHideImageLayout));
        // 3 is the Trip album plus the two loose photos, and the empty folder is not listed.
        assertEquals(3, count(grid));
        assertTrue(item(grid, 0).isFolder);
        View album = cell(grid, 0);
        assertEquals("Trip", ((TextView) album.findViewById(R.id.text_view_album_name)).getText().toString());
        // The album size label counts Trip's two files.
        assertEquals("(2)", ((TextView) album.findViewById(R.id.text_view_album_size)).getText().toString());
        assertEquals("recent.png", item(grid, 1).name);
        assertEquals("old.png", item(grid, 2).name);
        // Photo cells keep the album overlay hidden.
        assertEquals(View.GONE, cell(grid, 1).findViewById(R.id.albumViewLayout).getVisibility());
        // The listing also deletes the empty album folder from disk.
        assertFalse("an empty vault album is dropped", new File(StoragePaths.imageDir, "Empty").exists());
    }

    @Test
    public void emptyVaultShowsTheHintOnBothTabs() throws Exception {
        openVault(true);
        // Each tab swaps its grid for its own hint when there is nothing hidden.
        assertTrue(visible(R.id.hintNoHideImageLayout));
        assertFalse(visible(R.id.grid_view_private_photo_album));
        videosTab();
        assertTrue(visible(R.id.hintNoHideVideoLayout));
        assertFalse(visible(R.id.grid_view_private_video_album));
    }

    @Test
    public void sortButtonReSortsTheGridAndKeepsTheChoice() throws Exception {
        photo("Trip/t.png", null);
        File a = photo("a.png", null);
        File b = photo("b.png", null);
        a.setLastModified(1_000_000_000L);
        b.setLastModified(2_000_000_000L);
        // The test starts ascending by date, so the older a sits at position 1, right after the
        // album.
        RuntimeEnvironment.getApplication().getSharedPreferences("photogallerydata", 0).edit()
                .putString("Nameofsorting", "Last modifyDate").putString("Typeofsorting", "Asending").commit();
        openVault(true);
        assertEquals("a.png", item(photoGrid(), 1).name);

        activity.findViewById(R.id.btnSortAlbum).performClick();
        idle();
        Dialog dialog = latestDialog();
        ((RadioButton) dialog.findViewById(R.id.descending)).setChecked(true);
        click(dialog, R.id.btnSelectSort);

        GridView grid = photoGrid();
        assertEquals("Trip", item(grid, 0).name);
        assertEquals("b.png", item(grid, 1).name);
        assertEquals("a.png", item(grid, 2).name);
        // The dialog's choice is written back under the same key and with the same spelling.
        assertEquals("Desending", RuntimeEnvironment.getApplication()
                .getSharedPreferences("photogallerydata", 0).getString("Typeofsorting", null));

        // Name ascending is A to Z, descending Z to A.
        sortBy(R.id.name, R.id.ascending);
        assertEquals("a.png", item(photoGrid(), 1).name);
        sortBy(R.id.name, R.id.descending);
        assertEquals("b.png", item(photoGrid(), 1).name);
    }

    /** Toolbar sort button -> sort dialog: checks the two options and taps OK. */
    private void sortBy(int criterion, int direction) {
        // Reaches the toolbar button through MainActivity's static field, so the helper does not
        // need the activity instance.
        MainActivity.sortAlbumButton.performClick();
        idle();
        Dialog dialog = latestDialog();
        ((RadioButton) dialog.findViewById(criterion)).setChecked(true);
        ((RadioButton) dialog.findViewById(direction)).setChecked(true);
        click(dialog, R.id.btnSelectSort);
    }

    @Test
    public void tapOnAPhotoOpensItInImageEditor() throws Exception {
        photo("a.png", null);
        photo("b.png", null);
        openVault(true);
        GridView grid = photoGrid();
        // Position 1 is the second of two photos.
        String path = item(grid, 1).path;

        tap(grid, 1);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditor.class.getName(), intent.getComponent().getClassName());
        assertEquals(path, intent.getStringExtra("imagePath"));
        ImageEditor editor = Robolectric.buildActivity(ImageEditor.class, intent).setup().get();
        // The counter reads 2/2, which shows the editor placed the opened path second of two.
        assertEquals("2/2", ((TextView) editor.findViewById(R.id.txtCurrentImageNo)).getText().toString());
    }

    @Test
    public void longPressSelectsAPhotoAndShowsTheSelectionBar() throws Exception {
        photo("a.png", null);
        photo("b.png", null);
        openVault(true);
        GridView grid = photoGrid();

        // A long press enters selection mode: the item is marked, the overlay shows, and the
        // bottom bar and unhide button appear.
        longPress(grid, 0);
        assertTrue(item(grid, 0).selected);
        assertEquals(View.VISIBLE, cell(grid, 0).findViewById(R.id.view_alpha).getVisibility());
        assertTrue(visible(R.id.bottomControlLayout));
        assertTrue(visible(R.id.btnImageUnloackButton));

        // While selecting, a tap toggles selection instead of opening the editor, and the absence
        // of any started activity proves that.
        tap(grid, 1);
        assertTrue("a tap in selection mode selects", item(grid, 1).selected);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Unmarking both photos leaves nothing selected, which ends selection mode and hides the
        // bar.
        tap(grid, 0);
        tap(grid, 1);
        assertFalse(visible(R.id.bottomControlLayout));
        assertFalse(visible(R.id.btnImageUnloackButton));
    }

    @Test
    public void selectAllMarksEveryPhotoButNoAlbumAndTogglesOff() throws Exception {
        photo("Trip/t.png", null);
        photo("a.png", null);
        photo("b.png", null);
        openVault(true);
        GridView grid = photoGrid();

        // Select all marks only photos, so the Trip album at 0 stays unmarked. A second press
        // clears every mark.
        MainActivity.selectAllButton.performClick();
        idle();
        assertFalse(item(grid, 0).selected);
        assertTrue(item(grid, 1).selected && item(grid, 2).selected);
        assertTrue(visible(R.id.bottomControlLayout));

        MainActivity.selectAllButton.performClick();
        idle();
        assertFalse(item(grid, 1).selected || item(grid, 2).selected);
        assertFalse(visible(R.id.bottomControlLayout));
    }

    @Test
    public void selectAllAndSortAreRefusedWhileTheVaultIsLocked() throws Exception {
        photo("a.png", null);
        openVault(false);
        // The dialog count taken before and after the sort press shows that no sort dialog opened.
        int dialogs = ShadowDialog.getShownDialogs().size();

        // With no PIN entered the vault is still locked, so both toolbar buttons show a toast
        // instead of acting.
        MainActivity.selectAllButton.performClick();
        idle();
        assertEquals("Please Enter Passcode!!", ShadowToast.getTextOfLatestToast());
        assertFalse(item(photoGrid(), 0).selected);

        // Resets the recorded toasts so the next assertion sees the sort button's own toast, not
        // the one already checked.
        ShadowToast.reset();
        MainActivity.sortAlbumButton.performClick();
        idle();
        assertEquals("Please Enter Passcode!!", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void unhideMovesPhotosBackToTheirOldPathElseToGalleryBackup() throws Exception {
        new File(ext, "DCIM/Camera").mkdirs();
        // a has a recorded original folder that exists, while b has none and goes to Gallery
        // Backup.
        File a = photo("a.png", "DCIM/Camera/a.png");
        File b = photo("b.png", null);
        // This entry matches no photo and must survive the unhide.
        remember("Movies/v.mp4");
        openVault(true);

        MainActivity.selectAllButton.performClick();
        idle();
        activity.findViewById(R.id.btnImageUnloackButton).performClick();
        idle();
        // btndeleteimage is also the confirm button of the unhide dialog.
        click(latestDialog(), R.id.btndeleteimage);
        File restored = new File(ext, "DCIM/Camera/a.png");
        File backup = new File(ext, "Gallery Backup/b.png");
        waitFor(() -> restored.exists() && backup.exists() && visible(R.id.hintNoHideImageLayout));

        assertTrue(restored.exists() && backup.exists());
        assertFalse(a.exists() || b.exists());
        // Only a's entry was removed from oldPath.
        assertEquals(Arrays.asList(new File(ext, "Movies/v.mp4").getPath()), prefs().getStringList("oldPath"));
        // Each moved file gets exactly one image row at its new path.
        assertEquals(1, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, restored));
        assertEquals(1, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, backup));
        assertTrue(visible(R.id.hintNoHideImageLayout));
    }

    @Test
    public void unhideWhoseOriginalFolderIsGoneMakesItAgain() throws Exception {
        // The original parent folder Gone does not exist. Unhide creates it, moves the file there
        // and clears the entry.
        File c = photo("c.png", "Gone/c.png");
        openVault(true);

        longPress(photoGrid(), 0);
        activity.findViewById(R.id.btnImageUnloackButton).performClick();
        idle();
        click(latestDialog(), R.id.btndeleteimage);
        waitFor(() -> visible(R.id.hintNoHideImageLayout));

        assertFalse(c.exists());
        assertTrue(new File(ext, "Gone/c.png").exists());
        assertTrue(prefs().getStringList("oldPath").isEmpty());
        assertTrue(visible(R.id.hintNoHideImageLayout));
        assertFalse(visible(R.id.btnImageUnloackButton));
    }

    @Test
    public void unhideThatCannotMoveAPhotoKeepsItHidden() throws Exception {
        // Three moves that cannot happen: Blocked is a plain file where a folder is needed,
        // Taken/e.png is a folder holding the target name, and Gallery Backup is a plain file, so
        // no backup folder can be made.
        new File(ext, "Taken/e.png").mkdirs();
        new File(ext, "Blocked").createNewFile();
        new File(ext, "Gallery Backup").createNewFile();
        File d = photo("d.png", "Blocked/d.png");
        File e = photo("e.png", "Taken/e.png");
        File f = photo("f.png", null);
        openVault(true);

        MainActivity.selectAllButton.performClick();
        idle();
        activity.findViewById(R.id.btnImageUnloackButton).performClick();
        idle();
        click(latestDialog(), R.id.btndeleteimage);
        // The dialog shown after confirming is the progress dialog, and its dismissal marks the
        // end of the unhide.
        Dialog progress = latestDialog();
        waitFor(() -> !progress.isShowing());

        assertTrue(d.exists() && e.exists() && f.exists());
        // Both recorded entries stay in oldPath, and all three photos stay listed.
        assertEquals(2, prefs().getStringList("oldPath").size());
        assertEquals(3, count(photoGrid()));
    }

    @Test
    public void deleteRemovesTheSelectedPhotosAndTheirRows() throws Exception {
        File a = photo("a.png", null);
        File b = photo("b.png", null);
        openVault(true);
        // The row is added after the vault opens, so only the delete can remove it.
        addRow(a);

        longPress(photoGrid(), position(photoGrid(), "a.png"));
        activity.findViewById(R.id.delete_ic).performClick();
        idle();
        click(latestDialog(), R.id.btndeleteimage);

        assertFalse(a.exists());
        assertTrue(b.exists());
        // The row for a goes with the file, and b is untouched and left alone in the grid.
        assertEquals(0, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, a));
        assertEquals(1, count(photoGrid()));
        assertEquals("b.png", item(photoGrid(), 0).name);
    }

    @Test
    public void shareSendsTheSelectedPhotos() throws Exception {
        File a = photo("a.png", null);
        File b = photo("b.png", null);
        openVault(true);

        MainActivity.selectAllButton.performClick();
        idle();
        // Both selected photos are sent as file URIs in one ACTION_SEND_MULTIPLE wrapped in a
        // chooser.
        activity.findViewById(R.id.share_ic).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/*", send.getType());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertTrue(streams.contains(Uri.fromFile(a)) && streams.contains(Uri.fromFile(b)));
    }

    @Test
    public void setAsOffersExactlyOneSelectedPhoto() throws Exception {
        File a = photo("a.png", null);
        photo("b.png", null);
        openVault(true);
        GridView grid = photoGrid();

        longPress(grid, position(grid, "a.png"));
        // With exactly one photo selected, Set as sends ACTION_ATTACH_DATA with that photo's URI
        // inside a chooser.
        activity.findViewById(R.id.setWallpaper_ic).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.fromFile(a), attach.getData());

        // A tap while selecting adds b, so two photos are marked and Set as shows a toast and
        // starts nothing.
        tap(grid, position(grid, "b.png"));
        activity.findViewById(R.id.setWallpaper_ic).performClick();
        assertEquals("Select Single Image.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void renamingAPhotoAlbumMovesItsFilesToTheNewFolder() throws Exception {
        photo("Trip/t1.png", null);
        photo("Trip/t2.png", null);
        File w = photo("Work/w.png", null);
        File loose = photo("l.png", null);
        openVault(true);

        albumMenu(photoGrid(), "Trip", R.id.menu_rename);
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.edit1)).setText("Holiday");
        click(dialog, R.id.btnDoneRename);
        File moved = new File(StoragePaths.imageDir, "Holiday/t2.png");
        // 3 is Holiday, Work and l.png, and the condition also waits for the renamed album to be
        // listed.
        waitFor(() -> moved.exists() && count(photoGrid()) == 3 && shows(photoGrid(), "Holiday"));

        assertTrue(new File(StoragePaths.imageDir, "Holiday/t1.png").exists() && moved.exists());
        assertFalse(new File(StoragePaths.imageDir, "Trip/t1.png").exists());
        // The moved file gets one media-store row at its new path.
        assertEquals(1, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, moved));
        assertTrue(w.exists() && loose.exists());
    }

    @Test
    public void deletingAPhotoAlbumRemovesThatAlbumAlone() throws Exception {
        File t = photo("Trip/t.png", null);
        File w = photo("Work/w.png", null);
        File loose = photo("l.png", null);
        openVault(true);
        addRow(t);

        albumMenu(photoGrid(), "Trip", R.id.menu_delete);
        click(latestDialog(), R.id.btndeleteimage);
        // After the Trip album is deleted, the grid holds Work plus l.png.
        waitFor(() -> !t.getParentFile().exists() && count(photoGrid()) == 2);

        assertFalse(t.getParentFile().exists());
        // Deleting the album also removes the row added for its file.
        assertEquals(0, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, t));
        assertTrue(w.exists() && loose.exists());
        assertEquals(2, count(photoGrid()));
    }

    @Test
    public void photoAlbumDetailsShowNamePathAndCount() throws Exception {
        File t1 = photo("Trip/t1.png", null);
        File t2 = photo("Trip/t2.png", null);
        photo("l.png", null);
        openVault(true);

        albumMenu(photoGrid(), "Trip", R.id.menu_details);
        Dialog dialog = latestDialog();
        assertEquals("Trip", ((TextView) dialog.findViewById(R.id.txtAlbumName)).getText().toString());
        assertEquals(t1.getParentFile().getPath(), ((TextView) dialog.findViewById(R.id.txtAlbumPath)).getText().toString());
        // The count covers only Trip's two files and not l.png. The size is their combined length,
        // formatted the way Android formats file sizes.
        assertEquals("2 Files.", ((TextView) dialog.findViewById(R.id.txtAlbumItem)).getText().toString());
        assertEquals(Formatter.formatFileSize(activity, t1.length() + t2.length()),
                ((TextView) dialog.findViewById(R.id.txtAlbumSize)).getText().toString());
    }

    // ---------------------------------------------------------------- Videos tab

    @Test
    public void videosTabListsAlbumsFirstThenVideosInSavedOrder() throws Exception {
        File old = video("old.mp4", null);
        File recent = video("recent.mp4", null);
        old.setLastModified(1_000_000_000L);
        recent.setLastModified(2_000_000_000L);
        video("Clips/c.mp4", null);
        RuntimeEnvironment.getApplication().getSharedPreferences("photogallerydata", 0).edit()
                .putString("Nameofsorting", "Last modifyDate").putString("Typeofsorting", "Asending").commit();
        // Same listing rules as Photos, starting ascending by date so old comes first. Then the
        // direction and the criterion change.
        openVault(true);
        videosTab();

        GridView grid = videoGrid();
        assertTrue(visible(R.id.grid_view_private_video_album));
        assertFalse(visible(R.id.hintNoHideVideoLayout));
        assertEquals(3, count(grid));
        assertEquals("Clips", ((TextView) cell(grid, 0).findViewById(R.id.text_view_album_name)).getText().toString());
        assertEquals("old.mp4", item(grid, 1).name);
        assertEquals("recent.mp4", item(grid, 2).name);

        MainActivity.sortAlbumButton.performClick();
        idle();
        Dialog dialog = latestDialog();
        ((RadioButton) dialog.findViewById(R.id.descending)).setChecked(true);
        click(dialog, R.id.btnSelectSort);
        // Descending by date puts the newer recent first.
        assertEquals("recent.mp4", item(videoGrid(), 1).name);
        assertEquals("old.mp4", item(videoGrid(), 2).name);

        sortBy(R.id.name, R.id.ascending);
        // By name ascending, old sorts before recent because 'o' comes before 'r'.
        assertEquals("old.mp4", item(videoGrid(), 1).name);
        sortBy(R.id.name, R.id.descending);
        assertEquals("recent.mp4", item(videoGrid(), 1).name);
    }

    @Test
    public void tapOnAVideoSelectsItAndShowsTheUnhideButton() throws Exception {
        video("Clips/c.mp4", null);
        video("a.mp4", null);
        openVault(true);
        videosTab();
        GridView grid = videoGrid();

        // On the Videos tab a tap selects the video instead of opening it, and no activity is
        // started.
        tap(grid, 1);
        assertTrue(item(grid, 1).selected);
        assertTrue(visible(R.id.btnVideoUnloackButton));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        tap(grid, 0);
        // A tap on an album shows this toast instead of selecting it.
        assertEquals("isPrivateAlbum", ShadowToast.getTextOfLatestToast());

        // Unmarking the only selected video hides the unhide button again.
        tap(grid, 1);
        assertFalse(item(grid, 1).selected);
        assertFalse(visible(R.id.btnVideoUnloackButton));
    }

    @Test
    public void longPressOnAVideoPlaysItInVideoEditor() throws Exception {
        video("a.mp4", null);
        video("b.mp4", null);
        openVault(true);
        videosTab();
        GridView grid = videoGrid();
        String path = item(grid, 1).path;

        // On the Videos tab a long press opens VideoEditor, passing the path and the fragment name
        // as extras.
        longPress(grid, 1);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEditor.class.getName(), intent.getComponent().getClassName());
        assertEquals(path, intent.getStringExtra("imagePath"));
        assertEquals("HideVideoFragment", intent.getStringExtra("activityname"));
        VideoEditor editor = Robolectric.buildActivity(VideoEditor.class, intent).setup().get();
        // The counter reads 2/2 for the second of two videos.
        assertEquals("2/2", ((TextView) editor.findViewById(R.id.txtCurrentImageNo)).getText().toString());
    }

    @Test
    public void unhideMovesVideosBackToTheirOldPathElseToGalleryBackup() throws Exception {
        new File(ext, "Movies").mkdirs();
        // Like the photo unhide, but checked against Video media-store rows. oldPath ends empty
        // because only a had an entry.
        File a = video("a.mp4", "Movies/a.mp4");
        File b = video("b.mp4", null);
        openVault(true);
        videosTab();

        MainActivity.selectAllButton.performClick();
        idle();
        assertTrue(item(videoGrid(), 0).selected && item(videoGrid(), 1).selected);
        activity.findViewById(R.id.btnVideoUnloackButton).performClick();
        idle();
        click(latestDialog(), R.id.btndeleteimage);
        File restored = new File(ext, "Movies/a.mp4");
        File backup = new File(ext, "Gallery Backup/b.mp4");
        waitFor(() -> restored.exists() && backup.exists() && visible(R.id.hintNoHideVideoLayout));

        assertTrue(restored.exists() && backup.exists());
        assertFalse(a.exists() || b.exists());
        assertTrue(prefs().getStringList("oldPath").isEmpty());
        assertEquals(1, rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, restored));
        assertEquals(1, rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, backup));
        assertTrue(visible(R.id.hintNoHideVideoLayout));
    }

    @Test
    public void unhideThatCannotMoveAVideoKeepsItHidden() throws Exception {
        new File(ext, "Taken/e.mp4").mkdirs();
        new File(ext, "Blocked").createNewFile();
        new File(ext, "Gallery Backup").createNewFile();
        // The same three blocked moves as for photos: a file where a folder is needed, a folder at
        // the target name, and a file named Gallery Backup.
        File d = video("d.mp4", "Blocked/d.mp4");
        File e = video("e.mp4", "Taken/e.mp4");
        File f = video("f.mp4", null);
        openVault(true);
        videosTab();

        MainActivity.selectAllButton.performClick();
        idle();
        activity.findViewById(R.id.btnVideoUnloackButton).performClick();
        idle();
        click(latestDialog(), R.id.btndeleteimage);
        Dialog progress = latestDialog();
        waitFor(() -> !progress.isShowing());

        assertTrue(d.exists() && e.exists() && f.exists());
        assertEquals(2, prefs().getStringList("oldPath").size());
        assertEquals(3, count(videoGrid()));
    }

    @Test
    public void afterAnUnhideUnmarkingTheNextSelectionEndsSelectionMode() throws Exception {
        new File(ext, "Movies").mkdirs();
        video("a.mp4", "Movies/a.mp4");
        video("b.mp4", null);
        openVault(true);
        videosTab();

        // The first unhide moves a out, leaving b alone in the grid.
        tap(videoGrid(), position(videoGrid(), "a.mp4"));
        activity.findViewById(R.id.btnVideoUnloackButton).performClick();
        idle();
        click(latestDialog(), R.id.btndeleteimage);
        // A count of 1 means a has left the grid.
        waitFor(() -> new File(ext, "Movies/a.mp4").exists() && count(videoGrid()) == 1);

        // A new selection must start and end cleanly: the first tap shows the unhide button, and
        // the second clears it.
        tap(videoGrid(), 0);
        assertTrue(visible(R.id.btnVideoUnloackButton));
        tap(videoGrid(), 0);
        assertFalse(item(videoGrid(), 0).selected);
        assertFalse(visible(R.id.btnVideoUnloackButton));
    }

    @Test
    public void renamingAVideoAlbumMovesThatAlbumAlone() throws Exception {
        video("Clips/c.mp4", null);
        File o = video("Other/o.mp4", null);
        File loose = video("l.mp4", null);
        openVault(true);
        videosTab();

        albumMenu(videoGrid(), "Clips", R.id.menu_rename);
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.edit1)).setText("Films");
        click(dialog, R.id.btnDoneRename);
        File moved = new File(StoragePaths.videoDir, "Films/c.mp4");
        // The condition waits until the new folder exists, the old one is gone and Films is
        // listed.
        waitFor(() -> moved.exists() && !new File(StoragePaths.videoDir, "Clips").exists() && shows(videoGrid(), "Films"));

        assertTrue(moved.exists());
        assertFalse(new File(StoragePaths.videoDir, "Clips").exists());
        // The moved video gets one row at its new path in the Video media store.
        assertEquals(1, rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, moved));
        assertTrue(o.exists() && loose.exists());
        // position throws if Films is not in the grid, so this is a final check on the listing.
        position(videoGrid(), "Films");
    }

    @Test
    public void deletingAVideoAlbumRemovesThatAlbumAlone() throws Exception {
        File c = video("Clips/c.mp4", null);
        File o = video("Other/o.mp4", null);
        File loose = video("l.mp4", null);
        openVault(true);
        videosTab();

        albumMenu(videoGrid(), "Clips", R.id.menu_delete);
        click(latestDialog(), R.id.btndeleteimage);
        // After Clips is deleted, the grid holds Other plus l.mp4.
        waitFor(() -> !c.getParentFile().exists() && count(videoGrid()) == 2);

        assertFalse(c.getParentFile().exists());
        assertTrue(o.exists() && loose.exists());
        assertEquals(2, count(videoGrid()));
    }

    @Test
    public void videoAlbumDetailsShowThatAlbum() throws Exception {
        File c = video("Clips/c.mp4", null);
        video("l.mp4", null);
        openVault(true);
        videosTab();

        albumMenu(videoGrid(), "Clips", R.id.menu_details);
        Dialog dialog = latestDialog();
        assertEquals("Clips", ((TextView) dialog.findViewById(R.id.txtAlbumName)).getText().toString());
        assertEquals(c.getParentFile().getPath(), ((TextView) dialog.findViewById(R.id.txtAlbumPath)).getText().toString());
        // The count covers only Clips' single file, and the size is that file's length.
        assertEquals("1 Files.", ((TextView) dialog.findViewById(R.id.txtAlbumItem)).getText().toString());
        assertEquals(Formatter.formatFileSize(activity, c.length()),
                ((TextView) dialog.findViewById(R.id.txtAlbumSize)).getText().toString());
    }
}
