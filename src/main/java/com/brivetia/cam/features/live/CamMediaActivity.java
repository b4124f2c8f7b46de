/*
 * Shows the app's saved photos (.jpg) and videos (.mp4) in a grid with two tabs, and lets the user
 * open, select, delete, share or save them to the gallery. loadMediaFiles fills photoList and
 * videoList from the app's Pictures and Movies folders and its internal files folder, sorted
 * newest first. currentList points at one of these two lists according to the tab, and the adapter
 * reads currentList on every call. Select mode starts from the select button or a long press, and
 * selectedItems records flags by grid position. Delete, share and save turn those positions back
 * into paths through currentList, so selection is cleared whenever the list under it changes,
 * either by a tab switch or by a reload after deleting.
 */
package com.brivetia.cam.features.live;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 媒体库页面
 * 显示拍摄的照片和录制的视频
 */
public class CamMediaActivity extends AppCompatActivity {

    /**
     * Request code that lets onRequestPermissionsResult recognise the answer to the write
     * permission request.
     */
    private static final int REQUEST_WRITE = 1002;

    // UI
    @BindView(R.id.cam_media_back)
    ImageButton btnBack;
    /**
     * Shows select mode: setSelectMode and updateSelectButton toggle its selected state.
     */
    @BindView(R.id.cam_media_select)
    ImageButton btnSelect;
    @BindView(R.id.cam_media_delete)
    ImageButton btnDelete;
    /**
     * The delete, share and save containers are shown only in select mode; their visibility is
     * changed as a group.
     */
    @BindView(R.id.cam_media_delete_container)
    View deleteContainer;
    @BindView(R.id.cam_media_share)
    ImageButton btnShare;
    @BindView(R.id.cam_media_share_container)
    View shareContainer;
    @BindView(R.id.cam_media_save)
    ImageButton btnSave;
    @BindView(R.id.cam_media_save_container)
    View saveContainer;
    @BindView(R.id.cam_media_tab_photo)
    TextView tabPhoto;
    @BindView(R.id.cam_media_tab_photo_container)
    View tabPhotoContainer;
    @BindView(R.id.cam_media_tab_video)
    TextView tabVideo;
    @BindView(R.id.cam_media_tab_video_container)
    View tabVideoContainer;
    @BindView(R.id.cam_media_tab_photo_indicator)
    View tabPhotoIndicator;
    @BindView(R.id.cam_media_tab_video_indicator)
    View tabVideoIndicator;
    @BindView(R.id.cam_media_grid)
    GridView mediaGrid;
    @BindView(R.id.cam_media_empty)
    TextView emptyView;

    /**
     * Created in onCreate after the first load, and notified after every change to currentList or
     * selectedItems.
     */
    private MediaAdapter mediaAdapter;
    /**
     * photoList and videoList are rebuilt in place by loadMediaFiles.
     */
    private List<String> photoList = new ArrayList<>();
    private List<String> videoList = new ArrayList<>();
    /**
     * Refers to photoList or videoList itself, not to a copy, so removing an entry here also
     * removes it from that list.
     */
    private List<String> currentList = new ArrayList<>();
    private boolean isPhotoTab = true;
    private boolean isSelectMode = false;
    /**
     * Maps a position in currentList to a flag; toggling off stores false rather than removing the
     * key, so readers must check the value.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    /**
     * The base context is replaced by whatever CamLocaleManager.apply returns, so this activity's
     * strings and resources are resolved through it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CamLocaleManager.apply(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_media);
        // Must follow setContentView so that the annotated fields and click handlers find their
        // views.
        ButterKnife.bind(this);

        // Runs before the adapter is attached so the grid's first getCount already sees the loaded
        // list.
        loadMediaFiles();

        mediaAdapter = new MediaAdapter();
        mediaGrid.setAdapter(mediaAdapter);
        // The grid shows emptyView while the adapter's count is zero, for example on a tab with no
        // files.
        mediaGrid.setEmptyView(emptyView);

        // In select mode a tap only toggles that cell; otherwise the path at the tapped position
        // opens in the photo or video viewer for the current tab.
        mediaGrid.setOnItemClickListener((parent, view, position, id) -> {
            if (isSelectMode) {
                toggleSelection(position);
            } else {
                String path = currentList.get(position);
                if (isPhotoTab) {
                    viewPhoto(path);
                } else {
                    viewVideo(path);
                }
            }
        });

        // A long press enters select mode if needed and then selects the pressed cell. Returning
        // true consumes the event, so the ordinary click handler does not run for the same press.
        mediaGrid.setOnItemLongClickListener((parent, view, position, id) -> {
            if (!isSelectMode) {
                setSelectMode(true);
                mediaAdapter.notifyDataSetChanged();
            }
            toggleSelection(position);
            return true;
        });
    }

    /**
     * Both lists are emptied first, so calling this again gives a fresh listing rather than
     * appending to the old one.
     */
    private void loadMediaFiles() {
        photoList.clear();
        videoList.clear();

        // 加载外部存储的照片和视频
        File picturesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File moviesDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        File internalDir = getFilesDir();

        // getExternalFilesDir can return null when external storage is unavailable, so each folder
        // is checked before it is listed.
        if (picturesDir != null && picturesDir.exists()) {
            // endsWith is case-sensitive, so a file named with ".JPG" or ".MP4" is not listed.
            File[] photos = picturesDir.listFiles((dir, name) ->
                    name.endsWith(".jpg"));
            if (photos != null) {
                for (File photo : photos) {
                    photoList.add(photo.getAbsolutePath());
                }
            }
        }

        if (moviesDir != null && moviesDir.exists()) {
            File[] videos = moviesDir.listFiles((dir, name) ->
                    name.endsWith(".mp4"));
            if (videos != null) {
                for (File video : videos) {
                    videoList.add(video.getAbsolutePath());
                }
            }
        }

        // 也加载内部存储的文件
        if (internalDir != null && internalDir.exists()) {
            // The internal folder is listed without a filter, and each file is then sorted into
            // photos or videos by suffix; files with other suffixes are ignored.
            File[] files = internalDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".jpg") && !photoList.contains(file.getAbsolutePath())) {
                        photoList.add(file.getAbsolutePath());
                    } else if (file.getName().endsWith(".mp4") && !videoList.contains(file.getAbsolutePath())) {
                        videoList.add(file.getAbsolutePath());
                    }
                }
            }
        }

        // 按修改时间降序排列
        Collections.sort(photoList, (f1, f2) -> Long.compare(new File(f2).lastModified(), new File(f1).lastModified()));
        // Both comparators compare f2 to f1, which puts the newest first. For example, files with
        // times 2000 and 1000 end up in the order 2000, 1000.
        Collections.sort(videoList, (f1, f2) -> Long.compare(new File(f2).lastModified(), new File(f1).lastModified()));

        // The tab flag picks the list, so after a reload the grid keeps showing the tab that was
        // already active.
        currentList = isPhotoTab ? photoList : videoList;
    }

    /**
     * Sets the flag, the select button state and the action buttons together. Leaving select mode
     * also clears every selection, but entering it keeps any existing entries.
     */
    private void setSelectMode(boolean enabled) {
        isSelectMode = enabled;
        btnSelect.setSelected(enabled);
        // 通过容器view控制按钮的可见性
        int visibility = enabled ? View.VISIBLE : View.GONE;
        // GONE removes the three containers from the layout entirely, rather than only hiding
        // them.
        deleteContainer.setVisibility(visibility);
        shareContainer.setVisibility(visibility);
        saveContainer.setVisibility(visibility);
        if (!enabled) {
            selectedItems.clear();
        }
    }

    private void toggleSelection(int position) {
        // A position that was never touched reads as false, so the first toggle selects it.
        boolean isSelected = selectedItems.get(position, false);
        selectedItems.put(position, !isSelected);
        mediaAdapter.notifyDataSetChanged();
        updateSelectButton();
    }

    /**
     * Counts only true flags. For example, {0: true, 3: false} gives 1, so the button's selected
     * state follows whether any item is chosen.
     */
    private void updateSelectButton() {
        int count = 0;
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.valueAt(i)) {
                count++;
            }
        }
        if (count > 0) {
            btnSelect.setSelected(true);
            // Forces the icon to full opacity whenever at least one item is selected.
            btnSelect.getDrawable().setAlpha(255);
        } else {
            btnSelect.setSelected(false);
        }
    }

    private void viewPhoto(String path) {
        Intent intent = new Intent(this, CamPhotoViewActivity.class);
        // The viewer receives the absolute path under the key "file_path".
        intent.putExtra("file_path", path);
        startActivity(intent);
    }

    private void viewVideo(String path) {
        Intent intent = new Intent(this, CamVideoViewActivity.class);
        intent.putExtra("file_path", path);
        startActivity(intent);
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Positions are gathered before the dialog opens; if none are set, it returns without asking.
     */
    private void deleteSelected() {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.valueAt(i)) {
                positions.add(selectedItems.keyAt(i));
            }
        }

        if (positions.isEmpty()) {
            return;
        }

        new AlertDialog.Builder(this)
            .setTitle(R.string.cam_delete_confirm_title)
            .setMessage(R.string.cam_delete_selected_msg)
            .setPositiveButton(R.string.cam_delete, (dialog, which) -> {
                // 从大到小排序后删除，避免索引错乱
                Collections.sort(positions, Collections.reverseOrder());
                // Removing from the highest index first leaves the lower indices in place. For
                // example, with positions 1 and 4, index 4 is removed and then index 1. A path is
                // removed from the list only if its file was actually deleted.
                for (int pos : positions) {
                    String path = currentList.get(pos);
                    File file = new File(path);
                    if (file.delete()) {
                        currentList.remove(pos);
                    }
                }
                // Selection is cleared before the reload because the rebuilt list can shift
                // positions; the reload then makes the lists match what is on disk.
                setSelectMode(false);
                loadMediaFiles(); // 重新加载
                mediaAdapter.notifyDataSetChanged();
            })
            .setNegativeButton(R.string.cam_cancel, null)
            .show();
    }

    /**
     * 获取选中的文件列表
     */
    private List<File> getSelectedFiles() {
        List<File> selectedFiles = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.valueAt(i)) {
                int position = selectedItems.keyAt(i);
                if (position >= 0 && position < currentList.size()) {
                    selectedFiles.add(new File(currentList.get(position)));
                }
            }
        }
        return selectedFiles;
    }

    /**
     * 请求写入权限
     */
    private void requestWritePermission() {
        // On Android 10 (API 29) and later, no permission request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }

        ActivityCompat.requestPermissions(this,
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
            REQUEST_WRITE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_WRITE) {
            // An empty result array, as when the request is cancelled, is treated the same as a
            // denial. The save is not retried; the toast asks the user to act again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showToast(getString(R.string.cam_perm_granted_resave));
            } else {
                showToast(getString(R.string.cam_perm_need_save));
            }
        }
    }

    @OnClick(R.id.cam_media_back)
    void onBackClick() {
        finish();
    }

    @OnClick(R.id.cam_media_select)
    void onSelectClick() {
        // Toggling off clears every selection, and the notify call shows or hides the checkboxes
        // in all cells.
        setSelectMode(!isSelectMode);
        mediaAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.cam_media_delete)
    void onDeleteClick() {
        deleteSelected();
    }

    @OnClick(R.id.cam_media_share)
    void onShareClick() {
        // Files come from the current tab only, because selection is cleared on every tab switch.
        List<File> selectedFiles = getSelectedFiles();
        if (selectedFiles.isEmpty()) {
            showToast(getString(R.string.cam_select_files_first));
            return;
        }
        MediaExporter.shareFiles(this, selectedFiles);
    }

    @OnClick(R.id.cam_media_save)
    void onSaveClick() {
        List<File> selectedFiles = getSelectedFiles();
        if (selectedFiles.isEmpty()) {
            showToast(getString(R.string.cam_select_files_first));
            return;
        }

        // 检查权限
        if (!MediaExporter.hasWritePermission(this)) {
            // Without permission the save stops here after the request; the chosen files are not
            // saved when the permission is granted later.
            requestWritePermission();
            return;
        }

        // 执行保存
        int successCount = 0;
        // The current tab decides which exporter call is used, since every file in currentList is
        // of the same kind.
        for (File file : selectedFiles) {
            boolean saved;
            if (isPhotoTab) {
                saved = MediaExporter.saveImageToGallery(this, file);
            } else {
                saved = MediaExporter.saveVideoToGallery(this, file);
            }
            if (saved) {
                successCount++;
            }
        }

        // Reports successes out of the total. For example, 2 saved of 3 selected fills the string
        // with 2 and 3.
        showToast(getString(R.string.cam_saved_to_gallery, successCount, selectedFiles.size()));
    }
    // Hook click for Photo Tab Container
    @OnClick(R.id.cam_media_tab_photo_container)
    void onPhotoTabClick() {
        // The guard makes a tap on the active tab do nothing, so it keeps the selection. Switching
        // tabs ends select mode because the stored positions belong to the other list.
        if (!isPhotoTab) {
            isPhotoTab = true;
            tabPhoto.setTextColor(getResources().getColor(R.color.cam_text_primary));
            tabPhoto.setTypeface(null, android.graphics.Typeface.BOLD);
            tabVideo.setTextColor(getResources().getColor(R.color.cam_text_secondary));
            tabVideo.setTypeface(null, android.graphics.Typeface.NORMAL);
            tabPhotoIndicator.setVisibility(View.VISIBLE);
            tabVideoIndicator.setVisibility(View.INVISIBLE);
            setSelectMode(false);
            currentList = photoList;
            mediaAdapter.notifyDataSetChanged();
        }
    }

    // Hook click for Video Tab Container
    @OnClick(R.id.cam_media_tab_video_container)
    void onVideoTabClick() {
        // Mirror of the photo tab handler: it points currentList at videoList, and a repeated tap
        // on the video tab does nothing.
        if (isPhotoTab) {
            isPhotoTab = false;
            tabVideo.setTextColor(getResources().getColor(R.color.cam_text_primary));
            tabVideo.setTypeface(null, android.graphics.Typeface.BOLD);
            tabPhoto.setTextColor(getResources().getColor(R.color.cam_text_secondary));
            tabPhoto.setTypeface(null, android.graphics.Typeface.NORMAL);
            tabVideoIndicator.setVisibility(View.VISIBLE);
            tabPhotoIndicator.setVisibility(View.INVISIBLE);
            setSelectMode(false);
            currentList = videoList;
            mediaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 媒体文件适配器
     */
    private class MediaAdapter extends BaseAdapter {

        /**
         * Reads currentList on every call, so reassigning it and then notifying is enough to show
         * the other tab.
         */
        @Override
        public int getCount() {
            return currentList.size();
        }

        @Override
        public Object getItem(int position) {
            return currentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it changes when items are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell keeps its holder in the view's tag, so the child lookups run only
            // when a new cell is inflated.
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(CamMediaActivity.this)
                    .inflate(R.layout.cam_media_item, parent, false);
                holder = new ViewHolder();
                holder.imageView = convertView.findViewById(R.id.cam_media_item_image);
                holder.selectCheckbox = convertView.findViewById(R.id.cam_media_item_select);
                holder.selectBg = convertView.findViewById(R.id.cam_media_item_select_bg);
                holder.videoBadge = convertView.findViewById(R.id.cam_media_item_video_badge);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String path = currentList.get(position);
            File file = new File(path);

            if (!file.exists()) {
                // 文件不存在，显示占位符
                holder.imageView.setImageBitmap(null);
                // A missing file gets an empty image and no video badge, so a recycled cell never
                // keeps an earlier thumbnail.
                holder.videoBadge.setVisibility(View.GONE);
            } else if (isPhotoTab) {
                // 加载照片缩略图
                // Only the size is read first; the photo is then decoded at about the cell's size
                // (a third of the screen's width), not at full size.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                // For example, a 1080-pixel-wide screen gives cell 360, and a 4000x3000 photo
                // gives 3000/360 = 8 for the sample size. A photo smaller than the cell, or one
                // whose size could not be read, gives 0, which Math.max raises to 1.
                int cell = getResources().getDisplayMetrics().widthPixels / 3;
                options.inSampleSize =
                    Math.max(1, Math.min(options.outWidth, options.outHeight) / cell);
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                if (bitmap != null) {
                    holder.imageView.setImageBitmap(bitmap);
                } else {
                    holder.imageView.setImageBitmap(null);
                }
                holder.videoBadge.setVisibility(View.GONE);
            } else {
                // 加载视频缩略图
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // The thumbnail is the frame that getFrameAtTime picks with no time given. Any
                // failure leaves the cell blank instead of ending the whole grid.
                try {
                    retriever.setDataSource(path);
                    Bitmap bitmap = retriever.getFrameAtTime();
                    if (bitmap != null) {
                        holder.imageView.setImageBitmap(bitmap);
                    } else {
                        holder.imageView.setImageBitmap(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.imageView.setImageBitmap(null);
                } finally {
                    try {
                        // release runs in finally so the retriever is freed on every path, and its
                        // own exceptions are caught so that getView still returns a cell.
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                holder.videoBadge.setVisibility(View.VISIBLE);
            }

            // 选择状态
            if (isSelectMode) {
                // Both branches set the checkbox and its background, so a recycled cell never
                // shows the previous row's selection state.
                holder.selectCheckbox.setVisibility(View.VISIBLE);
                holder.selectBg.setVisibility(View.VISIBLE);
                boolean isSelected = selectedItems.get(position, false);
                holder.selectCheckbox.setImageResource(
                    isSelected ? R.drawable.ic_baseline_check_box_24
                               : R.drawable.ic_baseline_check_box_outline_blank_24
                );
            } else {
                holder.selectCheckbox.setVisibility(View.GONE);
                holder.selectBg.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Holds a cell's child views so that they are found once, when the cell is inflated.
         */
        class ViewHolder {
            ImageView imageView;
            ImageView selectCheckbox;
            View selectBg;
            View videoBadge;
        }
    }
}
