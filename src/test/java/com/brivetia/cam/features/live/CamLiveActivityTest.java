/*
 * Exercises the live screen against a camera process from CamDeviceRunner, or with none running.
 * open builds the activity with the extras the home screen sends, while openLive first starts the
 * process and waits for the live badge. tearDown pauses, stops and destroys the activity before
 * stopping the process. Touch tests feed MotionEvents straight to the zoom container.
 * Device-facing tests read the process's printed lines to check which frames arrived and in what
 * order.
 */
package com.brivetia.cam.features.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.brivetia.cam.CamDeviceRunner;
import com.brivetia.cam.R;
import com.brivetia.cam.config.CamConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CamLiveActivityTest {

    private CamDeviceRunner device;
    /**
     * Kept so close can run the lifecycle down and tearDown can clean up after any test that
     * opened the screen.
     */
    private ActivityController<CamLiveActivity> controller;

    @After
    public void tearDown() throws Exception {
        close();
        if (device != null) device.stop();
    }

    /** Opens the screen with the extras the home screen passes. */
    private CamLiveActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CamLiveActivity.class)
                .putExtra("server_ip", CamConfig.DEFAULT_SERVER_IP)
                .putExtra("wifi_ssid", "XY-Cam-1");
        controller = Robolectric.buildActivity(CamLiveActivity.class, intent).setup();
        return controller.get();
    }

    private CamLiveActivity openLive(String... deviceOptions) throws Exception {
        device = CamDeviceRunner.start(CamDeviceRunner.ZERO_TOKEN, deviceOptions);
        CamLiveActivity a = open();
        // The live badge is the sign the stream is playing; tests that need video wait for it, for
        // up to 10 s.
        await(() -> a.liveBadge.getVisibility() == View.VISIBLE);
        return a;
    }

    private void close() {
        // Runs pause, stop and destroy in lifecycle order. Nulling the field afterwards makes a
        // second call do nothing, such as tearDown after a test that already closed the screen.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    /** A touch event with one finger per x, y pair. */
    static MotionEvent fingers(int action, float... xy) {
        // xy holds x, y pairs, so integer division ignores an odd trailing value. Pointer ids are
        // 0 to n-1 in pair order.
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        int[] ids = new int[coords.length];
        for (int i = 0; i < coords.length; i++) {
            ids[i] = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0, pressure and size are 1, and meta state, button state,
        // precision, device, edge flags, source and flags are 0.
        return MotionEvent.obtain(0, 0, action, coords.length, ids, coords, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out", CamDeviceRunner.poll(condition, 10_000, CamLiveActivityTest::idle));
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    private static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    @Test
    public void previewGoesLiveAndCoversTheCircleWithTheVideo() throws Exception {
        CamLiveActivity a = openLive();

        // Once live, the loading, placeholder, status and reconnect views are all hidden.
        assertFalse(shown(a.progressBar));
        assertFalse(shown(a.placeholderOverlay));
        assertFalse(shown(a.statusText));
        assertFalse(shown(a.reconnectPanel));
        // 1280x720: the cover scale is 16/9 with its 2% margin
        assertEquals(1280f / 720f * 1.02f, a.videoView.getScaleX(), 1e-3);
    }

    @Test
    public void droppedStreamKeepsFreezeFrameAndReconnectBringsLiveBack() throws Exception {
        CamLiveActivity a = openLive();

        // Stopping the process drops the stream. The screen is expected to keep the last frame as
        // a freeze frame under the reconnect panel.
        device.stop();
        await(() -> shown(a.reconnectPanel));
        assertTrue(shown(a.freezeFrameView));
        assertTrue(a.freezeFrameView.getDrawable() != null);
        assertFalse(shown(a.liveBadge));
        // The subtitle is the dropped-stream text, not the one for a failed first connection.
        assertEquals(a.getString(R.string.cam_live_lost_drop), a.reconnectSubtitle.getText().toString());

        device = CamDeviceRunner.start(CamDeviceRunner.ZERO_TOKEN);
        // Reconnect shows progress at once but does not open the stream yet: no "rtsp open" line
        // appears within 300 ms of real time.
        click(a.btnReconnect);
        assertTrue(shown(a.progressBar));
        assertFalse(device.awaitLine("rtsp open", 300));
        // Advancing the looper by RECONNECT_DELAY lets the delayed reconnect run, after which live
        // comes back and the freeze frame goes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CamConfig.RECONNECT_DELAY));
        await(() -> shown(a.liveBadge));
        assertFalse(shown(a.reconnectPanel));
        assertFalse(shown(a.freezeFrameView));
    }

    @Test
    public void withoutCameraNothingIsSavedOrSentAndStopCloses() throws Exception {
        CamLiveActivity a = open();
        // With no process the first connection fails. No frame was ever shown, so there is no
        // freeze frame.
        await(() -> shown(a.reconnectPanel));
        assertFalse(shown(a.freezeFrameView));

        // Photo and record both need a frame. Each shows the no-frame toast, recording does not
        // start, and Pictures and Movies stay empty.
        click(a.btnTakePhoto);
        assertEquals(a.getString(R.string.cam_live_no_frame), ShadowToast.getTextOfLatestToast());
        click(a.btnRecord);
        assertEquals(a.getString(R.string.cam_live_no_frame), ShadowToast.getTextOfLatestToast());
        assertFalse(a.btnRecord.isSelected());
        assertEquals(0, a.getExternalFilesDir(Environment.DIRECTORY_PICTURES).list().length);
        assertEquals(0, a.getExternalFilesDir(Environment.DIRECTORY_MOVIES).list().length);

        // With no command connection the toggle toasts offline and keeps its start label.
        click(a.flushToggleBtn);
        assertEquals(a.getString(R.string.cam_live_cmd_offline), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.cam_live_flush_start), a.flushToggleText.getText().toString());

        click(a.btnStop);
        // Stop finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void zoomDragAndShapeTransformTheVideo() throws Exception {
        CamLiveActivity a = open();

        // Each zoom step is 0.25: two zoom-ins go 1 to 1.25 to 1.5, and one zoom-out returns to
        // 1.25.
        click(a.btnZoomIn);
        click(a.btnZoomIn);
        assertEquals(1.5f, a.videoView.getScaleY(), 1e-3);
        click(a.btnZoomOut);
        assertEquals(1.25f, a.videoView.getScaleX(), 1e-3);
        // Dragging down moves the picture down: the container's Y-up offset is flipped
        long t = SystemClock.uptimeMillis();
        // DOWN at (100, 100) then MOVE to (110, 120) moves the video by (10, 20).
        a.zoomContainer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        a.zoomContainer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 110, 120, 0));
        assertEquals(10f, a.videoView.getTranslationX(), 1e-3);
        assertEquals(20f, a.videoView.getTranslationY(), 1e-3);
        // A second finger comes and the first lifts: the drag goes on from the finger left down
        a.zoomContainer.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 120, 300, 300));
        // POINTER_UP with index bits 0 lifts the first finger. The one left at (300, 300) becomes
        // the anchor, so a move to (305, 300) adds 5, and x goes from 10 to 15.
        a.zoomContainer.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP, 110, 120, 300, 300));
        a.zoomContainer.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 305, 300));
        assertEquals(15f, a.videoView.getTranslationX(), 1e-3);
        // Reset puts the scale back to 1 and both translations to 0.
        click(a.btnZoomReset);
        assertEquals(1f, a.videoView.getScaleX(), 1e-3);
        assertEquals(0f, a.videoView.getTranslationY(), 1e-3);

        assertTrue(a.zoomContainer.getClipToOutline());
        // The aspect button toggles clipping to the outline off and back on.
        click(a.btnAspect);
        assertFalse(a.zoomContainer.getClipToOutline());
        click(a.btnAspect);
        assertTrue(a.zoomContainer.getClipToOutline());
    }

    @Test
    public void rotateSetsOrientationAndBarHeightAndFullscreenHidesBars() throws Exception {
        CamLiveActivity a = open();
        View topBar = a.findViewById(R.id.cam_live_top_bar);
        View bottomBar = a.findViewById(R.id.cam_live_bottom_bar);
        float density = a.getResources().getDisplayMetrics().density;

        // Rotate alternates landscape and portrait. The bottom bar takes the dp height for the new
        // orientation, multiplied by density and rounded.
        click(a.btnRotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(Math.round(CamConfig.NAV_BAR_HEIGHT_LANDSCAPE * density), bottomBar.getLayoutParams().height);
        click(a.btnRotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(Math.round(CamConfig.NAV_BAR_HEIGHT_PORTRAIT * density), bottomBar.getLayoutParams().height);

        View decor = a.getWindow().getDecorView();
        // Fullscreen hides both bars and the status bars; pressing it again shows them all.
        click(a.btnFullscreen);
        assertFalse(shown(topBar) || shown(bottomBar));
        assertFalse(ViewCompat.getRootWindowInsets(decor).isVisible(WindowInsetsCompat.Type.statusBars()));
        click(a.btnFullscreen);
        assertTrue(shown(topBar) && shown(bottomBar));
        assertTrue(ViewCompat.getRootWindowInsets(decor).isVisible(WindowInsetsCompat.Type.statusBars()));
    }

    @Test
    public void photoAndRecordingShowInTheMediaLibrary() throws Exception {
        // The camera sends this clip over and over; bytes 0..199, so each byte gives its offset.
        byte[] clip = new byte[200];
        // Each byte equals its index, so any byte read from the recording tells where in the clip
        // it came from.
        for (int i = 0; i < clip.length; i++) clip[i] = (byte) i;
        // The clip goes to the process through --video; the file is removed when the JVM exits.
        File clipFile = File.createTempFile("cam-clip", ".bin");
        clipFile.deleteOnExit();
        Files.write(clipFile.toPath(), clip);
        CamLiveActivity a = openLive("--video", clipFile.getPath());
        File pictures = a.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File movies = a.getExternalFilesDir(Environment.DIRECTORY_MOVIES);

        click(a.btnTakePhoto);
        // The first name in Pictures is the new photo, and the saved toast quotes it.
        String photo = pictures.list()[0];
        assertTrue(photo.endsWith(".jpg"));
        assertEquals(a.getString(R.string.cam_live_photo_saved, photo), ShadowToast.getTextOfLatestToast());

        click(a.btnRecord);
        assertTrue(a.btnRecord.isSelected());
        String video = movies.list()[0];
        File recording = new File(movies, video);
        // Recording runs until the file holds more than two full loops of the clip (over 400
        // bytes), so the wrap from 199 back to 0 is covered.
        await(() -> recording.length() > 2 * clip.length);
        click(a.btnRecord);
        assertFalse(a.btnRecord.isSelected());
        assertTrue(video.endsWith(".mp4"));
        byte[] recorded = Files.readAllBytes(recording.toPath());
        // The recording may start mid-clip, and its first byte gives the start offset. If it is
        // 37, byte 1 must be 38 and byte 163 must be 0, since (37 + 163) % 200 = 0.
        int offset = recorded[0] & 0xFF;
        for (int i = 0; i < recorded.length; i++) {
            assertEquals("byte " + i, clip[(offset + i) % clip.length], recorded[i]);
        }
        assertEquals(a.getString(R.string.cam_live_record_saved, video), ShadowToast.getTextOfLatestToast());

        click(a.btnGallery);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CamMediaActivity.class.getName(), next.getComponent().getClassName());
        CamMediaActivity lib = Robolectric.buildActivity(CamMediaActivity.class, next).setup().get();
        // The library's default tab lists the photo path first, and the video tab lists the
        // recording path first.
        assertEquals(new File(pictures, photo).getPath(), lib.mediaGrid.getAdapter().getItem(0));
        click(lib.tabVideoContainer);
        assertEquals(new File(movies, video).getPath(), lib.mediaGrid.getAdapter().getItem(0));
    }

    @Test
    public void flushCommandsAndHeartbeatsReachTheCamera() throws Exception {
        CamLiveActivity a = openLive();
        // Waits for the first message-0 frame, the heartbeat sent on connect, idling the looper
        // meanwhile.
        assertTrue(device.awaitLine("frame msg=0", 5000, CamLiveActivityTest::idle));

        click(a.flushToggleBtn);
        assertEquals(a.getString(R.string.cam_live_flush_stop), a.flushToggleText.getText().toString());
        // Picking high selects only that gear. It is sent as a message-3 frame whose content is
        // the single byte 03.
        click(a.flushGearHigh);
        assertTrue(a.flushGearHigh.isSelected());
        assertFalse(a.flushGearLow.isSelected() || a.flushGearMedium.isSelected());
        click(a.flushToggleBtn);
        assertEquals(a.getString(R.string.cam_live_flush_start), a.flushToggleText.getText().toString());

        // Once FLUSHSTOP has arrived, start, gear and stop must all be present, in that order,
        // with session 0.
        assertTrue(device.awaitLine("frame msg=2 session=0 content=FLUSHSTOP", 5000));
        List<String> lines = device.lines();
        int start = lines.indexOf("frame msg=1 session=0 content=FLUSHSTART");
        int gear = lines.indexOf("frame msg=3 session=0 content=hex:03");
        int stop = lines.indexOf("frame msg=2 session=0 content=FLUSHSTOP");
        assertTrue(start >= 0 && gear > start && stop > gear);
        // One heartbeat on connect, the next one alive interval (5 s) later
        assertEquals(1, heartbeats(lines.subList(0, stop)));
        // TCP_ALIVE_INTERVAL is in seconds, so ×1000 gives ms. The extra 3000 ms of real time
        // leaves room for the second heartbeat to arrive.
        assertTrue(CamDeviceRunner.poll(() -> heartbeats(device.lines()) >= 2,
                CamConfig.TCP_ALIVE_INTERVAL * 1000L + 3000, () -> { }));

        // Closing the activity closes the command connection, which the process reports as "cmd
        // closed".
        close();
        assertTrue(device.awaitLine("cmd closed", 5000));
    }

    @Test
    public void colourControlsSetTheMatrixAndResetRestoresIt() throws Exception {
        CamLiveActivity a = open();
        // Debug shows the HUD table, and the colour button shows the colour panel.
        click(a.btnDebug);
        assertTrue(shown(a.hudView));
        click(a.btnColorFilter);
        assertTrue(shown(a.colorPanel));

        a.colorSwitch.setChecked(true);
        // Progress is read as a percentage with 100 as neutral: 150 gives contrast 1.5 and 50
        // gives a red factor of 0.5.
        a.contrastSeek.setProgress(150);
        a.rSeek.setProgress(50);
        a.debandSwitch.setChecked(true);
        a.debandStrengthSeek.setProgress(80);
        // The filter is applied through a hardware layer, so the matrix is read back from the
        // view's layer paint.
        assertEquals(View.LAYER_TYPE_HARDWARE, a.videoView.getLayerType());
        ColorMatrix m = new ColorMatrix();
        Paint paint = ReflectionHelpers.getField(a.videoView, "mLayerPaint");
        ((ColorMatrixColorFilter) paint.getColorFilter()).getColorMatrix(m);
        float[] v = m.getArray();
        // contrast 1.5 around 128, then red halved
        assertEquals(0.75f, v[0], 1e-4);
        // Green row: scale 1.5 at v[6] and offset 128 × (1 − 1.5) = −64 at v[9]. The red row is
        // that halved, 0.75 and −32.
        assertEquals(-32f, v[4], 1e-3);
        assertEquals(1.5f, v[6], 1e-4);
        assertEquals(-64f, v[9], 1e-3);
        // The HUD reports deband as on together with its strength.
        assertTrue(hudText(a).contains("on, strength 80"));

        // Reset drops the layer, turns both switches off and sets contrast and red to 100 and
        // deband strength to 50.
        click(a.colorResetBtn);
        assertEquals(View.LAYER_TYPE_NONE, a.videoView.getLayerType());
        assertFalse(a.colorSwitch.isChecked() || a.debandSwitch.isChecked());
        assertEquals(100, a.contrastSeek.getProgress());
        assertEquals(100, a.rSeek.getProgress());
        assertEquals(50, a.debandStrengthSeek.getProgress());
        assertFalse(hudText(a).contains("on,"));
    }

    private static long heartbeats(List<String> lines) {
        // Counts frames whose message id is 0.
        return lines.stream().filter(l -> l.startsWith("frame msg=0 ")).count();
    }

    /** The texts the player put into the HUD table. */
    private static String hudText(CamLiveActivity a) {
        // Joins the text of every cell of every row, one per line. Each row must be a ViewGroup of
        // TextViews, or the casts throw.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.hudView.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) a.hudView.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                sb.append(((TextView) row.getChildAt(j)).getText()).append('\n');
            }
        }
        return sb.toString();
    }
}
