/*
 * Plays one local video file, whose path comes from the "file_path" intent extra, centred in its
 * RelativeLayout parent and looping. It has play, pause, stop, seek, delete, share and
 * save-to-gallery controls. The isPaused and isStopped fields decide which buttons updatePlayState
 * shows; the tap-on-video listener, the button handlers and the player callbacks all change them.
 * A single Handler repeats updateRunnable once a second to move the seek bar and the time label.
 * The prepared listener, play and tap-to-resume post it, and stop, completion and onDestroy remove
 * it.
 */
package com.brivetia.cam.features.live;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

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

/**
 * 视频展示页面，支持播放、暂停、删除、分享和保存到相册。
 */
public class CamVideoViewActivity extends AppCompatActivity {

    private static final int REQUEST_WRITE = 1001;

    @BindView(R.id.cam_video_view_player)
    VideoView videoView;
    @BindView(R.id.cam_video_view_title)
    TextView titleView;
    @BindView(R.id.cam_video_view_duration)
    TextView durationView;
    @BindView(R.id.cam_video_view_back)
    ImageButton btnBack;
    @BindView(R.id.cam_video_view_delete)
    ImageButton btnDelete;
    @BindView(R.id.cam_video_view_share)
    ImageButton btnShare;
    @BindView(R.id.cam_video_view_play)
    ImageButton btnPlay;
    @BindView(R.id.cam_video_view_pause)
    ImageButton btnPause;
    @BindView(R.id.cam_video_view_stop)
    ImageButton btnStop;
    @BindView(R.id.cam_video_view_seekbar)
    SeekBar seekBar;

    /**
     * Path from the "file_path" extra. When the extra is absent it is null: nothing plays, and
     * delete, share and save return at once.
     */
    private String filePath;
    /**
     * Pausing sets it, and play, tap-to-resume and the prepared listener clear it. Stop leaves it
     * unchanged, which is why the tap listener tests isStopped first.
     */
    private boolean isPaused = false; // 跟踪暂停状态
    private boolean isStopped = false; // 跟踪停止状态
    private Handler updateHandler = new Handler();
    private Runnable updateRunnable;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context goes through CamLocaleManager.apply before the base class stores it, so
        // resources and strings loaded later come from the returned context.
        super.attachBaseContext(CamLocaleManager.apply(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_video_view);

        ButterKnife.bind(this);

        filePath = getIntent().getStringExtra("file_path");
        if (filePath != null) {
            File file = new File(filePath);
            titleView.setText(file.getName());

            // playVideo only registers listeners here. updateRunnable is assigned further down,
            // and it is first posted from the prepared listener, which is called back once the
            // player is ready.
            playVideo(filePath);
        }

        // 点击视频区域切换暂停/播放状态
        videoView.setOnClickListener(v -> {
            // Only this branch reposts updateRunnable, because stop removed it while pause leaves
            // it running.
            if (isStopped) {
                videoView.start(); // 既然是停止后点击，就直接播放
                isStopped = false;
                updatePlayState(true, false, false);
                updateHandler.post(updateRunnable);
            } else if (isPaused) {
                videoView.start(); // 继续播放
                isPaused = false;
                updatePlayState(true, false, false);
            } else {
                videoView.pause(); // 暂停播放
                isPaused = true;
                updatePlayState(false, true, false);
            }
        });

        // 进度条拖拽监听
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags seek. The runnable's own setProgress calls arrive with fromUser false
                // and would otherwise seek the player every second. Progress is in milliseconds
                // because the max is set to the duration.
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // 进度更新任务
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                // While paused or stopped, the tick only reschedules itself. A duration of zero or
                // less means the length is not known yet, so nothing is shown.
                if (videoView != null && videoView.isPlaying()) {
                    int currentPosition = videoView.getCurrentPosition();
                    int duration = videoView.getDuration();
                    if (duration > 0) {
                        seekBar.setProgress(currentPosition);
                        durationView.setText(formatTime(currentPosition) + "/" + formatTime(duration));
                    }
                }
                // Runs once a second until removeCallbacks in the completion listener,
                // onStopClick or onDestroy.
                updateHandler.postDelayed(this, 1000);
            }
        };
    }

    private void playVideo(String path) {
        videoView.setVideoURI(Uri.fromFile(new File(path)));
        videoView.setOnPreparedListener(mp -> {
            // 按照比例居中显示
            int videoWidth = mp.getVideoWidth();
            int videoHeight = mp.getVideoHeight();
            int viewWidth = videoView.getWidth();
            int viewHeight = videoView.getHeight();

            // Fits the video inside the view and keeps its aspect ratio. Example: a 1920x1080
            // video in a 1080x1920 view gives scaleW 0.5625 and scaleH about 1.78; the smaller,
            // 0.5625, yields 1080x607 after truncation. The block is skipped when any size is
            // zero, such as before layout.
            if (videoWidth > 0 && videoHeight > 0 && viewWidth > 0 && viewHeight > 0) {
                float scaleW = (float) viewWidth / videoWidth;
                float scaleH = (float) viewHeight / videoHeight;
                float scale = Math.min(scaleW, scaleH);

                // The cast requires the VideoView's parent to be a RelativeLayout; any other
                // parent throws ClassCastException here.
                android.widget.RelativeLayout.LayoutParams params =
                    (android.widget.RelativeLayout.LayoutParams) videoView.getLayoutParams();
                params.width = (int) (videoWidth * scale);
                params.height = (int) (videoHeight * scale);
                params.addRule(android.widget.RelativeLayout.CENTER_IN_PARENT, android.widget.RelativeLayout.TRUE);
                videoView.setLayoutParams(params);
            }

            seekBar.setMax(mp.getDuration());
            mp.setLooping(true);
            videoView.start();
            
            // 正常播放状态
            isPaused = false;
            isStopped = false;
            updatePlayState(true, false, false);
            updateHandler.post(updateRunnable);
        });
        // Completion counts as stopped: the play button is shown, and progress ticks end until
        // play or a tap starts them again.
        videoView.setOnCompletionListener(mp -> {
            isStopped = true; // 播放完成时视为逻辑上的停止状态
            updatePlayState(false, false, true);
            updateHandler.removeCallbacks(updateRunnable);
        });
    }

    /**
     * 统一管理按钮显示状态
     */
    private void updatePlayState(boolean isPlaying, boolean isPaused, boolean isStopped) {
        // The parameters shadow the fields of the same name and only drive visibility; callers set
        // the fields themselves. The first true flag wins, and all false shows the same buttons as
        // stopped.
        if (isPlaying) {
            btnPlay.setVisibility(View.INVISIBLE);
            btnPause.setVisibility(View.VISIBLE);
            btnStop.setVisibility(View.VISIBLE);
        } else if (isPaused) {
            btnPlay.setVisibility(View.VISIBLE);
            btnPause.setVisibility(View.INVISIBLE);
            btnStop.setVisibility(View.VISIBLE); // 暂停时也要显示停止，以便重置进度
        } else if (isStopped) {
            btnPlay.setVisibility(View.VISIBLE);
            btnPause.setVisibility(View.INVISIBLE);
            btnStop.setVisibility(View.INVISIBLE);
        } else {
            // 默认状态
            btnPlay.setVisibility(View.VISIBLE);
            btnPause.setVisibility(View.INVISIBLE);
            btnStop.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns whole minutes and seconds, and minutes do not wrap at 60: 125000 ms gives 02:05 and
     * 3725000 ms gives 62:05.
     */
    private String formatTime(int ms) {
        int seconds = (ms / 1000) % 60;
        int minutes = (ms / 1000) / 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    private void deleteVideo() {
        if (filePath == null) return;
        new AlertDialog.Builder(this)
                .setTitle(R.string.cam_delete_confirm_title)
                .setMessage(R.string.cam_delete_video_msg)
                .setPositiveButton(R.string.cam_delete, (d, w) -> {
                    // Playback is released before the file it reads is deleted. If the delete
                    // fails, the dialog closes with playback still stopped.
                    videoView.stopPlayback();
                    if (new File(filePath).delete()) {
                        showToast(getString(R.string.cam_delete_success));
                        finish();
                    } else {
                        showToast(getString(R.string.cam_delete_failed));
                    }
                })
                .setNegativeButton(R.string.cam_cancel, null)
                .show();
    }

    private void showShareDialog() {
        if (filePath == null) return;
        File file = new File(filePath);
        String[] items = {getString(R.string.cam_share_to_app), getString(R.string.cam_save_to_gallery)};
        new AlertDialog.Builder(this)
                .setTitle(R.string.cam_share_title)
                .setItems(items, (d, which) -> {
                    // Index 0 is the share entry; any other index saves to the gallery.
                    if (which == 0) {
                        MediaExporter.shareFile(this, file);
                    } else {
                        saveCurrentToGallery();
                    }
                })
                .show();
    }

    private void saveCurrentToGallery() {
        if (filePath == null) return;
        File file = new File(filePath);
        // Without permission the save is not retried after a grant; the result handler only asks
        // the user to save again.
        if (MediaExporter.hasWritePermission(this)) {
            boolean ok = MediaExporter.saveVideoToGallery(this, file);
            showToast(getString(ok ? R.string.cam_saved_gallery : R.string.cam_save_failed));
        } else {
            requestWritePermission();
        }
    }

    private void requestWritePermission() {
        // On Android 10 (Q) and later no request is made, so nothing happens there when permission
        // is missing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) return;
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_WRITE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE) {
            // An empty result array, as when the request is cancelled, counts as denied. Only the
            // single requested permission is checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showToast(getString(R.string.cam_perm_granted_resave));
            } else {
                showToast(getString(R.string.cam_perm_need_save));
            }
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callbacks ends the once-a-second chain, which would otherwise keep
        // reposting itself and touching this activity's views after destruction.
        updateHandler.removeCallbacks(updateRunnable);
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @OnClick(R.id.cam_video_view_back)
    void onBackClick() { finish(); }

    @OnClick(R.id.cam_video_view_delete)
    void onDeleteClick() { deleteVideo(); }

    @OnClick(R.id.cam_video_view_share)
    void onShareClick() { showShareDialog(); }

    @OnClick(R.id.cam_video_view_play)
    void onPlayClick() {
        // Playback starts from the current position, which is 0 after stop. The runnable is
        // reposted because stop and completion remove it.
        videoView.start();
        isPaused = false;
        isStopped = false;
        updatePlayState(true, false, false);
        updateHandler.post(updateRunnable);
    }

    @OnClick(R.id.cam_video_view_pause)
    void onPauseClick() {
        // Progress ticks stay scheduled while paused and skip their updates, so resuming does not
        // need to repost them.
        videoView.pause();
        isPaused = true;
        updatePlayState(false, true, false);
    }

    @OnClick(R.id.cam_video_view_stop)
    void onStopClick() {
        // The player is kept, paused at the start, so play starts it again; progress and the time
        // label are reset to zero.
        videoView.pause();
        videoView.seekTo(0);
        isStopped = true;
        updatePlayState(false, false, true);
        updateHandler.removeCallbacks(updateRunnable);
        seekBar.setProgress(0);
        durationView.setText("00:00/00:00");
    }
}
