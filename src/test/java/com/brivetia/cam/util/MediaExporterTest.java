/*
 * Checks MediaExporter's gallery rules under Robolectric. At the runner's default SDK level,
 * writing needs no grant and a missing source file is not saved; with SDK_INT set to P, the answer
 * follows the WRITE_EXTERNAL_STORAGE grant.
 */
package com.brivetia.cam.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaExporterTest {

    @Test
    public void galleryRules() {
        Application app = RuntimeEnvironment.getApplication();
        // No permission has been granted yet, and the check still passes.
        assertTrue(MediaExporter.hasWritePermission(app));
        // gone.jpg is never created, so the save reports false.
        assertFalse(MediaExporter.saveImageToGallery(app, new File(app.getFilesDir(), "gone.jpg")));

        // Below Q the storage permission decides.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        assertFalse(MediaExporter.hasWritePermission(app));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting through the application shadow turns the same check true.
        assertTrue(MediaExporter.hasWritePermission(app));
    }
}
