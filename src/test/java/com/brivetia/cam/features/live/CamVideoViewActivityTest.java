/*
 * Opens the video viewer from a cell of the library's video tab and checks the title and how play,
 * pause and stop swap the visible buttons. It also checks that the progress tick ends with the
 * screen, that only user drags on the seek bar seek, delete, and the share dialog. Player state is
 * read back from the VideoView itself.
 */
package com.brivetia.cam.features.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.brivetia.cam.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

public class CamVideoViewActivityTest extends MediaFixture {

    private static CamVideoViewActivity openVideo(int cell) {
        return Robolectric.buildActivity(CamVideoViewActivity.class, openCell(true, cell)).setup().get();
    }

    /** Play, pause, stop: V visible, I not. */
    private static String buttons(CamVideoViewActivity v) {
        String s = "";
        // One letter per button in the order play, pause, stop; GONE and INVISIBLE both count as
        // I.
        for (int id : new int[]{R.id.cam_video_view_play, R.id.cam_video_view_pause, R.id.cam_video_view_stop}) {
            s += v.findViewById(id).getVisibility() == View.VISIBLE ? "V" : "I";
        }
        return s;
    }

    @Test
    public void titleNamesTappedVideo() {
        CamVideoViewActivity v = openVideo(1);
        assertEquals("v3.mp4", ((TextView) v.findViewById(R.id.cam_video_view_title)).getText().toString());
    }

    @Test
    public void playPauseStopSwitchButtons() {
        CamVideoViewActivity v = openVideo(0);
        VideoView video = v.findViewById(R.id.cam_video_view_player);
        click(v, R.id.cam_video_view_play);
        assertTrue(video.isPlaying());
        // While playing, play is hidden and pause and stop are shown.
        assertEquals("IVV", buttons(v));
        click(v, R.id.cam_video_view_pause);
        assertFalse(video.isPlaying());
        assertEquals("VIV", buttons(v));
        // Seeking to 1500 ms first gives the later check of position 0 a meaning.
        video.seekTo(1500);
        click(v, R.id.cam_video_view_stop);
        // Once stopped, only play is shown.
        assertEquals("VII", buttons(v));
        // Play after stop plays the video again, from the start
        click(v, R.id.cam_video_view_play);
        assertTrue(video.isPlaying());
        assertEquals(0, video.getCurrentPosition());
    }

    @Test
    public void leavingEndsTheProgressTick() {
        ActivityController<CamVideoViewActivity> screen =
                Robolectric.buildActivity(CamVideoViewActivity.class, openCell(true, 0)).setup();
        click(screen.get(), R.id.cam_video_view_play);
        // The screen is torn down while the video is still playing, so any tick it had posted
        // would still be queued.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Robolectric reports Duration.ZERO when no task is scheduled, so after two idle seconds
        // nothing was posted again.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void onlyUserDragSeeks() {
        CamVideoViewActivity v = openVideo(0);
        SeekBar bar = v.findViewById(R.id.cam_video_view_seekbar);
        VideoView video = v.findViewById(R.id.cam_video_view_player);
        // The listener is called directly; with fromUser true it moves playback to 1500 ms.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1500, true);
        assertEquals(1500, video.getCurrentPosition());
        // With fromUser false, as a programmatic progress update sends, the position must stay
        // unchanged.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 300, false);
        assertEquals(1500, video.getCurrentPosition());
    }

    @Test
    public void deleteRemovesAndCloses() {
        CamVideoViewActivity v = openVideo(0);
        click(v, R.id.cam_video_view_delete);
        confirm();
        // Video cell 0 is v2.mp4 in the movies directory.
        assertFalse(new File(movies, "v2.mp4").exists());
        assertTrue(v.isFinishing());
    }

    @Test
    public void shareDialogSharesOrSaves() {
        CamVideoViewActivity v = openVideo(0);
        click(v, R.id.cam_video_view_share);
        pick(0);
        Intent send = sharedIntent(v);
        // The type follows the file's kind, and the URI uses the provider's external_files root.
        assertEquals("video/mp4", send.getType());
        assertEquals(Uri.parse(PROVIDER + "external_files/Movies/v2.mp4"), send.getParcelableExtra(Intent.EXTRA_STREAM));

        click(v, R.id.cam_video_view_share);
        pick(1);
        // Saving from the viewer uses the same Movies/Cam_Videos path as the library's bulk save.
        assertEquals("Movies/Cam_Videos",
                inserts(v).get(0).getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(v.getString(R.string.cam_saved_gallery), ShadowToast.getTextOfLatestToast());
    }
}
