/*
 * Drives the media library the way a user reaches it, from the home screen's gallery button, over
 * the files MediaFixture creates. The tests check listing order, thumbnail size, select mode, and
 * delete, share and save on selected cells. Cell positions follow newest-first order: photo cells
 * 0 to 3 are c, b, d, a, and video cells 0 to 2 are v2, v3, v1.
 */
package com.brivetia.cam.features.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.brivetia.cam.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class CamMediaActivityTest extends MediaFixture {

    /**
     * Each adapter item is a path string, so only its last segment is kept; trim drops the leading
     * space, and an empty grid gives "".
     */
    private static String names(CamMediaActivity lib) {
        String names = "";
        for (int i = 0; i < grid(lib).getCount(); i++) {
            names += " " + new File((String) grid(lib).getItemAtPosition(i)).getName();
        }
        return names.trim();
    }

    /** The library in select mode with the given cells selected. */
    private static CamMediaActivity select(boolean videoTab, int... cells) {
        CamMediaActivity lib = openLibrary(videoTab);
        // Select mode is turned on before the clicks, so they toggle selection instead of opening
        // a viewer; with no cells the library is only in select mode.
        click(lib, R.id.cam_media_select);
        for (int cell : cells) {
            grid(lib).performItemClick(null, cell, cell);
        }
        return lib;
    }

    @Test
    public void tabsListNewestFirst() {
        CamMediaActivity lib = openLibrary(false);
        // The pictures directory and the internal files directory are merged by modification time:
        // c (4 min), b (3), d (2), a (1).
        assertEquals("c.jpg b.jpg d.jpg a.jpg", names(lib));
        click(lib, R.id.cam_media_tab_video_container);
        assertEquals("v2.mp4 v3.mp4 v1.mp4", names(lib));
    }

    @Test
    public void photoCellsAreDecodedNearCellSize() throws Exception {
        // A photo at camera size, the newest, so the first cell
        try (FileOutputStream out = new FileOutputStream(new File(pics, "full.jpg"))) {
            // full.jpg keeps the current time as its modification time, later than every fixture
            // time, which makes it cell 0.
            Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CamMediaActivity lib = openLibrary(false);
        ImageView cell = grid(lib).getAdapter().getView(0, null, grid(lib))
                .findViewById(R.id.cam_media_item_image);
        Bitmap shown = ((BitmapDrawable) cell.getDrawable()).getBitmap();
        int third = lib.getResources().getDisplayMetrics().widthPixels / 3;
        // The bitmap must be smaller than its 1800-pixel source yet no shorter than a third of the
        // screen width; on a 1080-pixel screen that accepts heights from 360 to 1799.
        assertTrue(shown.getHeight() + " of 1800 for " + third,
                shown.getHeight() < 1800 && shown.getHeight() >= third);
    }

    @Test
    public void selectButtonAndLongPressEnterSelectMode() {
        CamMediaActivity lib = openLibrary(false);
        View actions = lib.findViewById(R.id.cam_media_delete_container);
        click(lib, R.id.cam_media_select);
        assertEquals(View.VISIBLE, actions.getVisibility());
        click(lib, R.id.cam_media_select);
        assertEquals(View.GONE, actions.getVisibility());

        // A long press at position 1 must enter select mode by itself and mark the select button
        // as selected.
        grid(lib).getOnItemLongClickListener().onItemLongClick(grid(lib), null, 1, 1);
        assertEquals(View.VISIBLE, actions.getVisibility());
        assertTrue(lib.findViewById(R.id.cam_media_select).isSelected());
    }

    @Test
    public void deleteRemovesSelectedAfterConfirm() {
        // Cells 0 and 3 are c.jpg and a.jpg, so b and d remain.
        CamMediaActivity lib = select(false, 0, 3);
        click(lib, R.id.cam_media_delete);
        confirm();
        // The list is reloaded from disk.
        assertEquals("b.jpg d.jpg", names(lib));
    }

    @Test
    public void shareSendsSelectedContentUris() {
        CamMediaActivity lib = select(false, 0, 2);
        click(lib, R.id.cam_media_share);
        Intent send = sharedIntent(lib);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // c.jpg is in the external pictures directory and d.jpg is in the internal files
        // directory, so the two URIs use different provider roots; the text is ArrayList's
        // bracketed form.
        assertEquals("[" + PROVIDER + "external_files/Pictures/c.jpg, " + PROVIDER + "internal_files/d.jpg]",
                String.valueOf(send.getParcelableArrayListExtra(Intent.EXTRA_STREAM)));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void saveCopiesSelectedIntoMediaStore() {
        // Video cells 0 and 1 are v2 and v3, and the inserts keep that order.
        CamMediaActivity lib = select(true, 0, 1);
        click(lib, R.id.cam_media_save);
        assertEquals(2, inserts(lib).size());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, inserts(lib).get(0).getUri());
        ContentValues values = inserts(lib).get(1).getContentValues();
        assertEquals("v3.mp4", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("Movies/Cam_Videos", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(lib.getString(R.string.cam_saved_to_gallery, 2, 2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOrSaveWithNothingSelectedOnlyToasts() {
        CamMediaActivity lib = select(false);
        click(lib, R.id.cam_media_share);
        click(lib, R.id.cam_media_save);
        // Each tap shows one toast, and neither tap starts an activity or inserts anything.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(lib.getString(R.string.cam_select_files_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(lib).getNextStartedActivity());
        assertTrue(inserts(lib).isEmpty());
    }
}
