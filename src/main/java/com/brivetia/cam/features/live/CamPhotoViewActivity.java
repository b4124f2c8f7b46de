/*
 * Shows one JPEG at a time from a list of file paths, with previous and next paging and with
 * delete, share and save-to-gallery actions. onCreate fills photoList either from the launching
 * intent's extras or, when those give none, from the app's pictures folder, and then calls
 * updateUI. Every action reads or changes the shared pair photoList and currentIndex and then
 * calls updateUI. updateUI clamps the index into range, refreshes the title and image, and shows
 * or hides the paging buttons. ButterKnife.bind must fill the bound view fields before any of this
 * runs.
 */
package com.brivetia.cam.features.live;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivetia.cam.R;
import com.brivetia.cam.util.CamLocaleManager;
import com.brivetia.cam.util.MediaExporter;
import com.brivetia.cam.widget.ZoomableImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CamPhotoViewActivity extends AppCompatActivity {

    /**
     * Request code checked in onRequestPermissionsResult to pick out the reply to the storage
     * permission request.
     */
    private static final int REQUEST_WRITE = 1001;

    @BindView(R.id.cam_photo_view_image)
    ZoomableImageView imageView;
    @BindView(R.id.cam_photo_view_title)
    TextView titleView;
    @BindView(R.id.cam_photo_view_back)
    ImageButton btnBack;
    @BindView(R.id.cam_photo_view_delete)
    ImageButton btnDelete;
    @BindView(R.id.cam_photo_view_share)
    ImageButton btnShare;
    @BindView(R.id.cam_photo_view_prev)
    LinearLayout btnPrev;
    @BindView(R.id.cam_photo_view_next)
    LinearLayout btnNext;

    /**
     * Absolute paths in display order. currentIndex points into this list and stays in range only
     * because updateUI and deletePhoto clamp it.
     */
    private List<String> photoList = new ArrayList<>();
    private int currentIndex = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through CamLocaleManager before the activity uses it, so every
        // getString here resolves through the returned context.
        super.attachBaseContext(CamLocaleManager.apply(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_photo_view);
        // Binding must follow setContentView, because the views are looked up in the layout just
        // set.
        ButterKnife.bind(this);

        String targetFilePath = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            List<String> list = extras.getStringArrayList("photo_list");
            if (list != null) {
                photoList.addAll(list);
            }
            currentIndex = extras.getInt("current_index", 0);
            // file_path is used only when no photo_list was given; when a list is given,
            // current_index alone picks the starting photo.
            targetFilePath = extras.getString("file_path");
        }

        // Example: with only file_path /x/b.jpg in the extras, the folder is loaded, and if b.jpg
        // is second in the sorted list, currentIndex becomes 1. A path not in the list leaves the
        // index from current_index, or 0.
        if (photoList.isEmpty()) {
            loadPhotosFromStorage();
            if (targetFilePath != null) {
                int idx = photoList.indexOf(targetFilePath);
                if (idx >= 0) currentIndex = idx;
            }
        }

        updateUI();
    }

    private void loadPhotosFromStorage() {
        // getExternalFilesDir returns null when shared storage is unavailable; the internal files
        // directory is used instead.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getFilesDir();
        }

        // Names are matched case-insensitively, so IMG.JPG counts but .jpeg and .png files do not.
        // listFiles returns null if the directory cannot be read, and the list then stays empty.
        File[] files = dir.listFiles((d, name) -> name.toLowerCase().endsWith(".jpg"));
        if (files != null) {
            for (File f : files) {
                photoList.add(f.getAbsolutePath());
            }
            // Sorts newest first. With a modified at 200 and b at 100, Long.compare(100, 200) is
            // negative, so a comes before b.
            Collections.sort(photoList, (a, b) ->
                    Long.compare(new File(b).lastModified(), new File(a).lastModified()));
        }
    }

    private void updateUI() {
        // With no photos, only a message is shown and the views are left unchanged.
        if (photoList.isEmpty()) {
            showToast(getString(R.string.cam_no_photos));
            return;
        }

        // Clamping handles a current_index extra outside the list; for example, 7 with five photos
        // becomes 4.
        if (currentIndex < 0) currentIndex = 0;
        if (currentIndex >= photoList.size()) currentIndex = photoList.size() - 1;

        String path = photoList.get(currentIndex);
        File file = new File(path);

        // The title shows position, count and file name; for example, index 2 of five photos named
        // a.jpg gives 3/5 a.jpg.
        titleView.setText(String.format("%d/%d %s",
                currentIndex + 1, photoList.size(), file.getName()));

        loadImage(path);

        // 更新按钮可见性
        btnPrev.setVisibility(currentIndex > 0 ? View.VISIBLE : View.INVISIBLE);
        // INVISIBLE rather than GONE keeps the buttons' space, so the layout does not shift at
        // either end of the list.
        btnNext.setVisibility(currentIndex < photoList.size() - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    private void loadImage(String path) {
        // decodeFile returns null when the file is missing or is not a decodable image. The
        // previous image then stays on screen and a failure message is shown.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            showToast(getString(R.string.cam_load_image_failed));
        }
    }

    @OnClick(R.id.cam_photo_view_back)
    void onBackClick() {
        finish();
    }

    @OnClick(R.id.cam_photo_view_share)
    void onShareClick() {
        showShareDialog();
    }

    @OnClick(R.id.cam_photo_view_delete)
    void onDeleteClick() {
        deletePhoto();
    }

    @OnClick(R.id.cam_photo_view_prev)
    void onPrevClick() {
        prevPhoto();
    }

    @OnClick(R.id.cam_photo_view_next)
    void onNextClick() {
        nextPhoto();
    }

    private void prevPhoto() {
        if (currentIndex > 0) {
            currentIndex--;
            updateUI();
        }
    }

    private void nextPhoto() {
        if (currentIndex < photoList.size() - 1) {
            currentIndex++;
            updateUI();
        }
    }

    private void deletePhoto() {
        if (photoList.isEmpty()) return;

        String path = photoList.get(currentIndex);
        new AlertDialog.Builder(this)
                .setTitle(R.string.cam_delete_confirm_title)
                .setMessage(R.string.cam_delete_photo_msg)
                .setPositiveButton(R.string.cam_delete, (dialog, which) -> {
                    File file = new File(path);
                    if (file.delete()) {
                        // The entry is removed only after the file is actually deleted, so a
                        // failed delete leaves the list matching storage.
                        photoList.remove(currentIndex);
                        showToast(getString(R.string.cam_delete_success));
                        if (photoList.isEmpty()) {
                            finish();
                        } else {
                            // Deleting the last entry moves back one: with 3 photos at index 2,
                            // the list drops to 2 and the index becomes 1. An earlier index is
                            // kept and now shows the photo that followed.
                            if (currentIndex >= photoList.size()) {
                                currentIndex = photoList.size() - 1;
                            }
                            updateUI();
                        }
                    } else {
                        showToast(getString(R.string.cam_delete_failed));
                    }
                })
                .setNegativeButton(R.string.cam_cancel, null)
                .show();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void showShareDialog() {
        if (photoList.isEmpty()) return;

        File file = new File(photoList.get(currentIndex));
        String[] options = {
                getString(R.string.cam_share_to_app),
                getString(R.string.cam_save_to_gallery)
        };

        new AlertDialog.Builder(this)
                .setTitle(R.string.cam_share_title)
                .setItems(options, (dialog, which) -> {
                    // Item 0 is the share option and any other choice saves to the gallery,
                    // matching the order of options above.
                    if (which == 0) {
                        MediaExporter.shareFile(this, file);
                    } else {
                        saveCurrentToGallery();
                    }
                })
                .show();
    }

    private void saveCurrentToGallery() {
        if (photoList.isEmpty()) return;
        File file = new File(photoList.get(currentIndex));

        // Without write permission, the save is dropped after the request.
        // onRequestPermissionsResult does not retry it, so the user has to choose save again.
        if (!MediaExporter.hasWritePermission(this)) {
            requestWritePermission();
            return;
        }

        boolean success = MediaExporter.saveImageToGallery(this, file);
        showToast(getString(success ? R.string.cam_saved_gallery : R.string.cam_save_failed));
    }

    private void requestWritePermission() {
        // From Android 10 (Q) on, no runtime request is made, and the method returns without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return;
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_WRITE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE) {
            // An empty grantResults array, which is what an interrupted request returns, is
            // treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showToast(getString(R.string.cam_perm_granted_resave));
            } else {
                showToast(getString(R.string.cam_perm_need_save));
            }
        }
    }
}
