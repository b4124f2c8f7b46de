/*
 * Before each test, writes seven files with distinct modification times into the app's pictures,
 * movies and internal files directories. Its helpers reach the screens as a user would and act on
 * the dialogs, intents and inserts that Robolectric records. Every file holds the same 40x30 JPEG,
 * so only directory, name and time tell them apart. Clicking helpers idle the main looper so
 * posted work finishes before a test asserts; pick does not.
 */
package com.brivetia.cam.features.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import butterknife.internal.DebouncingOnClickListener;

import com.brivetia.cam.R;
import com.brivetia.cam.features.home.CamHomeActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/**
 * Media files and the user's way to them (home, gallery button, library, cell). Newest first:
 * photos c, b, d (internal), a; videos v2, v3 (internal), v1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MediaFixture {

    /**
     * Prefix of the app's FileProvider content URIs; tests append a root name and a relative path.
     */
    static final String PROVIDER = "content://com.brivetia.cam.fileprovider/";

    File pics;
    File movies;

    @Before
    public void makeFiles() throws Exception {
        // Statics that outlive a test: FileProvider's cached roots and ButterKnife's click gate.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Re-enabling the gate lets a test's first click through even if an earlier test ended
        // before ButterKnife's posted re-enable ran.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        Context c = RuntimeEnvironment.getApplication();
        pics = c.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        movies = c.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // Parallel arrays: entry i pairs a directory, a name and a minute offset.
        File[] dirs = {pics, pics, pics, c.getFilesDir(), movies, movies, c.getFilesDir()};
        String[] names = {"a.jpg", "b.jpg", "c.jpg", "d.jpg", "v1.mp4", "v2.mp4", "v3.mp4"};
        int[] minutes = {1, 3, 4, 2, 1, 3, 2};
        for (int i = 0; i < names.length; i++) {
            File f = new File(dirs[i], names[i]);
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
                        .compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Each time is a fixed base plus whole minutes; c.jpg gets base + 240 000 ms, the
            // newest photo.
            f.setLastModified(1_700_000_000_000L + minutes[i] * 60_000L);
        }
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs work posted by the click, such as dialogs, started activities and
        // ButterKnife's re-enable.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static CamMediaActivity openLibrary(boolean videoTab) {
        CamHomeActivity home = Robolectric.buildActivity(CamHomeActivity.class).setup().get();
        click(home, R.id.cam_gallery_btn);
        CamMediaActivity lib = Robolectric.buildActivity(
                CamMediaActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        if (videoTab) {
            click(lib, R.id.cam_media_tab_video_container);
        }
        return lib;
    }

    /** Taps a cell of the library and returns the intent it starts. */
    static Intent openCell(boolean videoTab, int cell) {
        CamMediaActivity lib = openLibrary(videoTab);
        grid(lib).performItemClick(null, cell, cell);
        // Only the intent is returned; callers build the viewer from it themselves.
        return shadowOf(lib).getNextStartedActivity();
    }

    static GridView grid(Activity lib) {
        return lib.findViewById(R.id.cam_media_grid);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void confirm() {
        // Idling lets the work the confirmation triggers, such as deletes and reloads, finish.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pick(int item) {
        // In the viewers' share dialogs, 0 shares and 1 saves.
        dialog().getListView().performItemClick(null, item, item);
    }

    /** The intent inside the chooser that a started (null if it started no chooser). */
    static Intent sharedIntent(Activity a) {
        // The chooser carries the actual share intent as EXTRA_INTENT.
        return shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static List<ShadowContentResolver.InsertStatement> inserts(Activity a) {
        // Robolectric records inserts without a real media store, so tests read target URIs and
        // values from here.
        return shadowOf(a.getContentResolver()).getInsertStatements();
    }
}
