/*
 * Shares photos and videos through FileProvider content URIs and copies them into the shared
 * gallery. mimeType decides the type from the ".mp4" extension, and anything else is treated as
 * JPEG. The share methods pass URIs to a system chooser and grant read access to the receiving
 * app. Both gallery methods go through copyToGallery, which writes through MediaStore on Android
 * 10 and later, and on older versions writes to a public directory and then runs the media
 * scanner.
 */
package com.brivetia.cam.util;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.brivetia.cam.config.CamConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 媒体导出工具：分享照片/视频，以及复制到系统相册。
 */
public final class MediaExporter {

    /**
     * getUriForFile throws IllegalArgumentException for a file outside the paths configured for
     * this authority.
     */
    private static final String AUTHORITY = "com.brivetia.cam.fileprovider";

    private MediaExporter() {
    }

    /** 分享单个文件 */
    public static void shareFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType(file));
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, AUTHORITY, file));
        // Without this flag the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /** 分享多个文件；调用方保证它们同属照片或视频 */
    public static void shareFiles(Context context, List<File> files) {
        // One file takes the ACTION_SEND path; an empty list reaches files.get(0) and throws
        // IndexOutOfBoundsException.
        if (files.size() == 1) {
            shareFile(context, files.get(0));
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            uris.add(FileProvider.getUriForFile(context, AUTHORITY, file));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // The type comes from the first file only, which is why callers must not mix photos and
        // videos.
        intent.setType(mimeType(files.get(0)));
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /** Android 10 起写入相册无需权限；更早的版本需要 WRITE_EXTERNAL_STORAGE */
    public static boolean hasWritePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** 复制照片到 Pictures/Cam_Photos */
    public static boolean saveImageToGallery(Context context, File file) {
        return copyToGallery(context, file, "image/jpeg",
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                Environment.DIRECTORY_PICTURES, CamConfig.LOCAL_PHOTO_DIR);
    }

    /** 复制视频到 Movies/Cam_Videos */
    public static boolean saveVideoToGallery(Context context, File file) {
        return copyToGallery(context, file, "video/mp4",
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                Environment.DIRECTORY_MOVIES, CamConfig.LOCAL_VIDEO_DIR);
    }

    private static String mimeType(File file) {
        // The check ignores case, so "VID_1.MP4" gives video/mp4, while ".png" or a missing
        // extension gives image/jpeg.
        return file.getName().toLowerCase().endsWith(".mp4") ? "video/mp4" : "image/jpeg";
    }

    /**
     * From Q on the copy goes through MediaStore and stays pending until written; before Q it is
     * a plain file in the public directory, handed to the media scanner afterwards.
     */
    private static boolean copyToGallery(Context context, File file, String mime, Uri collection,
                                         String publicDir, String subDir) {
        // A missing path or a directory returns false before anything is created in the gallery.
        if (!file.isFile()) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;
        try {
            OutputStream out;
            File dest = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, publicDir + "/" + subDir);
                // A pending entry stays hidden from other apps until the update after the copy
                // clears the flag.
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                uri = resolver.insert(collection, values);
                out = uri == null ? null : resolver.openOutputStream(uri);
            } else {
                File dir = new File(Environment.getExternalStoragePublicDirectory(publicDir), subDir);
                // If the directory cannot be created, the FileOutputStream below throws
                // FileNotFoundException, an IOException, and the method returns false.
                dir.mkdirs();
                dest = new File(dir, file.getName());
                out = new FileOutputStream(dest);
            }
            if (out == null) {
                // Turning a null output into an IOException routes it through the same catch,
                // which removes the pending row.
                throw new IOException("no output for " + file);
            }
            // Both streams are closed even if the copy throws partway.
            try (InputStream in = new FileInputStream(file); OutputStream o = out) {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at end of file, which ends the loop.
                while ((n = in.read(buf)) > 0) {
                    o.write(buf, 0, n);
                }
            }
            if (uri != null) {
                ContentValues done = new ContentValues();
                done.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(uri, done, null, null);
            } else {
                // This branch runs only before Q: on Q a null uri already threw above, so dest is
                // set here.
                MediaScannerConnection.scanFile(context,
                        new String[]{dest.getAbsolutePath()}, new String[]{mime}, null);
            }
            return true;
        } catch (IOException e) {
            // 失败时删掉未写完的相册条目
            if (uri != null) {
                // Removes the MediaStore row that was inserted as pending but never fully written.
                resolver.delete(uri, null, null);
            }
            e.printStackTrace();
            return false;
        }
    }
}
