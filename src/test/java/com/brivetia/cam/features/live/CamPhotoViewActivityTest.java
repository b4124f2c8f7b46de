/*
 * Opens the single-photo viewer from a library cell and checks its position title, previous and
 * next navigation, pinch zoom, delete moving to a neighbour, and the share dialog's two choices.
 * The viewer's list leaves out d, which is in the internal directory, so cells 0 and 1 map to c
 * and b in both lists.
 */
package com.brivetia.cam.features.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.TextView;

import com.brivetia.cam.R;
import com.brivetia.cam.widget.ZoomableImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class CamPhotoViewActivityTest extends MediaFixture {

    // The viewer lists the pictures directory only: c, b, a.
    private static CamPhotoViewActivity openPhoto(int cell) {
        // setup runs create, start and resume with the intent that the tapped cell started.
        return Robolectric.buildActivity(CamPhotoViewActivity.class, openCell(false, cell)).setup().get();
    }

    private static String title(CamPhotoViewActivity v) {
        return ((TextView) v.findViewById(R.id.cam_photo_view_title)).getText().toString();
    }

    /**
     * Reads the horizontal scale from the 3x3 image matrix; it grows as the image zooms in.
     */
    private static float scale(ZoomableImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** One event with fingers at (x1, 150) and (x2, 150); DOWN uses the first only. */
    private static void touch(ZoomableImageView view, int action, float x1, float x2) {
        // fingers, from CamLiveActivityTest, builds the MotionEvent from one or two points.
        view.dispatchTouchEvent(action == MotionEvent.ACTION_DOWN
                ? CamLiveActivityTest.fingers(action, x1, 150)
                : CamLiveActivityTest.fingers(action, x1, 150, x2, 150));
    }

    @Test
    public void titleAndPrevNext() {
        CamPhotoViewActivity v = openPhoto(1);
        // The title is the one-based position, a slash, the count and the file name.
        assertEquals("2/3 b.jpg", title(v));
        click(v, R.id.cam_photo_view_prev);
        assertEquals("1/3 c.jpg", title(v));
        click(v, R.id.cam_photo_view_next);
        click(v, R.id.cam_photo_view_next);
        assertEquals("3/3 a.jpg", title(v));
    }

    @Test
    public void pinchZooms() {
        ZoomableImageView image = openPhoto(0).findViewById(R.id.cam_photo_view_image);
        float fit = scale(image);
        touch(image, MotionEvent.ACTION_DOWN, 60, 0);
        // Pointer index 1 sits in the action's upper bits, so the second finger goes down while
        // the first stays at 60.
        touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 260);
        touch(image, MotionEvent.ACTION_MOVE, 40, 280);
        touch(image, MotionEvent.ACTION_MOVE, 10, 310);
        // The spans are 200 at POINTER_DOWN, 240 at the first MOVE and 300 at the second. The
        // expected 300/240 = 1.25 means zoom is measured from the first MOVE's span; measuring
        // from 200 would give 1.5.
        assertEquals(300f / 240, scale(image) / fit, 0.01f);
    }

    @Test
    public void deleteShowsNeighbourUntilLastCloses() {
        CamPhotoViewActivity v = openPhoto(1);
        click(v, R.id.cam_photo_view_delete);
        confirm();
        assertFalse(new File(pics, "b.jpg").exists());
        // Once b at position 2 is gone, the list is c, a, and the same position shows a.
        assertEquals("2/2 a.jpg", title(v));
        click(v, R.id.cam_photo_view_delete);
        confirm();
        // Deleting the last item steps back one place, leaving c as 1/1.
        assertEquals("1/1 c.jpg", title(v));
        click(v, R.id.cam_photo_view_delete);
        confirm();
        assertTrue(v.isFinishing());
    }

    @Test
    public void shareDialogSharesOrSaves() {
        CamPhotoViewActivity v = openPhoto(0);
        click(v, R.id.cam_photo_view_share);
        // Item 0 shares through a chooser with a single ACTION_SEND.
        pick(0);
        Intent send = sharedIntent(v);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse(PROVIDER + "external_files/Pictures/c.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));

        click(v, R.id.cam_photo_view_share);
        // Item 1 saves into the media store instead.
        pick(1);
        assertEquals("Pictures/Cam_Photos",
                inserts(v).get(0).getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(v.getString(R.string.cam_saved_gallery), ShadowToast.getTextOfLatestToast());
    }
}
