/*
 * Plays a camera's live video stream and drives a separate TCP command link for flush control,
 * with zoom, photo, recording, fullscreen and colour adjustment on top. onCreate binds views,
 * reads the "server_ip" and "wifi_ssid" extras, wires listeners, opens the command link and then
 * starts the preview. The player's info and error callbacks, together with a timeout Runnable
 * posted on the main handler, move the screen between connecting, live and disconnected. The
 * shared fields isLive and recordFile gate recording: it can start only after the first rendered
 * frame, and showDisconnected ends it. onDestroy cancels pending callbacks, releases the player
 * and closes the command link.
 */
package com.brivetia.cam.features.live;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivetia.cam.R;
import com.brivetia.cam.config.CamConfig;
import com.brivetia.cam.features.comm.CamPulseData;
import com.brivetia.cam.features.comm.CamReaderProtocol;
import com.brivetia.cam.features.comm.CamTCPMessage;
import com.brivetia.cam.util.CamLocaleManager;
import com.brivetia.cam.widget.ZoomableVideoContainer;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * 实时预览页面
 * 播放摄像头预览流，支持缩放、拍照、录像、冲洗控制和调色
 */
public class CamLiveActivity extends AppCompatActivity {

    private static final String TAG = "CamLiveActivity";
    /** 亮度 / 对比度 / RGB 滑块的默认值（100 = 原样） */
    private static final int COLOR_DEFAULT = 100;
    /**
     * Default for the deband strength slider; the raw progress value is passed unchanged to
     * setDebandFilter.
     */
    private static final int DEBAND_STRENGTH_DEFAULT = 50;

    // UI
    @BindView(R.id.cam_video_view)
    IjkVideoView videoView;
    @BindView(R.id.cam_freeze_frame)
    ImageView freezeFrameView;
    @BindView(R.id.cam_progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.cam_status_text)
    TextView statusText;
    @BindView(R.id.cam_hud_view)
    TableLayout hudView;
    @BindView(R.id.cam_zoom_container)
    @Nullable
    ZoomableVideoContainer zoomContainer;
    @BindView(R.id.cam_live_badge)
    View liveBadge;
    @BindView(R.id.cam_btn_back)
    ImageButton btnBack;
    @BindView(R.id.cam_btn_take_photo)
    ImageButton btnTakePhoto;
    @BindView(R.id.cam_btn_record)
    ImageButton btnRecord;
    @BindView(R.id.cam_btn_rotate)
    ImageButton btnRotate;
    @BindView(R.id.cam_btn_fullscreen)
    ImageButton btnFullscreen;
    @BindView(R.id.cam_btn_debug)
    ImageButton btnDebug;
    @BindView(R.id.cam_btn_aspect)
    ImageButton btnAspect;
    @BindView(R.id.cam_btn_gallery)
    ImageButton btnGallery;
    @BindView(R.id.cam_reconnect_panel)
    LinearLayout reconnectPanel;
    @BindView(R.id.cam_reconnect_title)
    TextView reconnectTitle;
    @BindView(R.id.cam_reconnect_subtitle)
    TextView reconnectSubtitle;
    @BindView(R.id.cam_btn_reconnect)
    TextView btnReconnect;
    @BindView(R.id.cam_btn_stop)
    TextView btnStop;
    @BindView(R.id.cam_placeholder_overlay)
    View placeholderOverlay;
    @BindView(R.id.cam_btn_zoom_in)
    @Nullable
    ImageButton btnZoomIn;
    @BindView(R.id.cam_btn_zoom_out)
    @Nullable
    ImageButton btnZoomOut;
    @BindView(R.id.cam_btn_zoom_reset)
    @Nullable
    ImageButton btnZoomReset;
    @BindView(R.id.cam_flush_toggle_btn)
    LinearLayout flushToggleBtn;
    @BindView(R.id.cam_flush_toggle_text)
    TextView flushToggleText;
    @BindView(R.id.cam_flush_gear_low)
    TextView flushGearLow;
    @BindView(R.id.cam_flush_gear_medium)
    TextView flushGearMedium;
    @BindView(R.id.cam_flush_gear_high)
    TextView flushGearHigh;
    @BindView(R.id.cam_btn_color_filter)
    ImageButton btnColorFilter;
    @BindView(R.id.cam_color_panel)
    LinearLayout colorPanel;
    @BindView(R.id.cam_color_switch)
    Switch colorSwitch;
    @BindView(R.id.cam_deband_switch)
    Switch debandSwitch;
    @BindView(R.id.cam_deband_strength_seek)
    SeekBar debandStrengthSeek;
    @BindView(R.id.cam_color_brightness_seek)
    SeekBar brightnessSeek;
    @BindView(R.id.cam_color_contrast_seek)
    SeekBar contrastSeek;
    @BindView(R.id.cam_color_r_seek)
    SeekBar rSeek;
    @BindView(R.id.cam_color_g_seek)
    SeekBar gSeek;
    @BindView(R.id.cam_color_b_seek)
    SeekBar bSeek;
    @BindView(R.id.cam_color_reset_btn)
    Button colorResetBtn;

    /**
     * Both the preview timeout and the delayed reconnect are posted here, so onDestroy can cancel
     * them together and neither runs against a released player.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** 超时仍无画面时按断开处理 */
    private final Runnable previewTimeout = () -> showDisconnected(true);

    /**
     * Read from the launching intent; the preview address and the command socket are both built
     * from it.
     */
    private String serverIp;
    /**
     * Used only in the connecting message, which falls back to serverIp when this extra is absent.
     */
    private String wifiSsid;
    /**
     * Created in connectCommandLink during onCreate; sendCommand and onDestroy rely on it being
     * set by then.
     */
    private IConnectionManager cmdManager;
    private View topBar;
    private View bottomBar;
    /** Non-null while recording; the file the player writes. */
    private File recordFile;
    /**
     * Becomes true on the first rendered frame and false on disconnect; startRecording refuses to
     * start while it is false.
     */
    private boolean isLive = false;
    /**
     * Changes only after sendCommand accepted the message, so it reflects what was sent, not a
     * state confirmed by the device.
     */
    private boolean isFlushing = false;
    /**
     * Kept as a field so the rotate button can flip it; onConfigurationChanged resets it from the
     * real orientation.
     */
    private boolean isLandscape;
    private boolean isFullscreen = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // 按所选语言加载资源
        super.attachBaseContext(CamLocaleManager.apply(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind must follow setContentView, and every view access below depends on it.
        setContentView(R.layout.activity_cam_live);
        ButterKnife.bind(this);

        serverIp = getIntent().getStringExtra("server_ip");
        wifiSsid = getIntent().getStringExtra("wifi_ssid");
        // The bars are looked up before updateBottomBarHeight, which resizes bottomBar.
        topBar = findViewById(R.id.cam_live_top_bar);
        bottomBar = findViewById(R.id.cam_live_bottom_bar);
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        updateBottomBarHeight();

        // Player listeners are installed before startPreview at the end, so the first-frame and
        // error callbacks cannot be missed.
        initPlayer();
        initZoom();
        initColorPanel();

        btnBack.setOnClickListener(v -> finish());
        btnGallery.setOnClickListener(v -> startActivity(new Intent(this, CamMediaActivity.class)));
        btnTakePhoto.setOnClickListener(v -> takePhoto());
        // recordFile doubles as the recording flag: non-null means a recording is running, so a
        // tap stops it.
        btnRecord.setOnClickListener(v -> {
            if (recordFile != null) {
                stopRecording();
            } else {
                startRecording();
            }
        });
        btnRotate.setOnClickListener(v -> {
            isLandscape = !isLandscape;
            // Requesting a fixed orientation overrides the sensor; the bar height is updated at
            // once instead of waiting for the configuration change.
            setRequestedOrientation(isLandscape
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            updateBottomBarHeight();
        });
        btnFullscreen.setOnClickListener(v -> toggleFullscreen());
        // The HUD table is the one the player fills through setHudView; this only toggles whether
        // it is shown.
        btnDebug.setOnClickListener(v -> hudView.setVisibility(
                hudView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));

        // 重连前稍等，让设备释放上一个连接
        btnReconnect.setOnClickListener(v -> {
            // showConnecting hides the reconnect panel at once; startPreview then reopens the
            // stream and posts a fresh timeout.
            showConnecting(getString(R.string.cam_live_reconnecting));
            handler.postDelayed(this::startPreview, CamConfig.RECONNECT_DELAY);
        });
        btnStop.setOnClickListener(v -> {
            // Playback is stopped explicitly before finish; release still happens in onDestroy.
            videoView.stopPlayback();
            finish();
        });

        flushToggleBtn.setOnClickListener(v -> toggleFlush());
        // Each gear button sends its own gear value, and the highlight moves only when the send
        // succeeds.
        flushGearLow.setOnClickListener(v -> selectGear(CamConfig.FLUSH_GEAR_LOW, flushGearLow));
        flushGearMedium.setOnClickListener(v -> selectGear(CamConfig.FLUSH_GEAR_MEDIUM, flushGearMedium));
        flushGearHigh.setOnClickListener(v -> selectGear(CamConfig.FLUSH_GEAR_HIGH, flushGearHigh));

        // The command link and the preview are independent; the preview does not wait for the
        // socket to connect.
        connectCommandLink();
        showConnecting(getString(R.string.cam_live_connecting, wifiSsid != null ? wifiSsid : serverIp));
        startPreview();
    }

    // ---- 预览 ----

    private void initPlayer() {
        videoView.setHudView(hudView);
        // Being prepared is not yet "live": the overlay stays up until the first frame is actually
        // rendered.
        videoView.setOnPreparedListener(mp -> statusText.setText(R.string.cam_live_loading));
        videoView.setOnInfoListener((mp, what, extra) -> {
            // Only the rendering-start event counts as live, and the video size passed on is read
            // at that moment.
            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                onFirstFrame(mp.getVideoWidth(), mp.getVideoHeight());
            }
            return true;
        });
        // Covers a failed connect as well as a stream that drops later.
        videoView.setOnErrorListener((mp, what, extra) -> {
            // Errors report false, meaning "dropped"; only the timeout Runnable reports true.
            showDisconnected(false);
            return true;
        });
    }

    /**
     * The freeze frame is left as it is here, so after a drop the last image stays behind the
     * overlay until onFirstFrame hides it.
     */
    private void showConnecting(String status) {
        reconnectPanel.setVisibility(View.GONE);
        liveBadge.setVisibility(View.GONE);
        placeholderOverlay.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(status);
    }

    private void startPreview() {
        // The path is set on every call, so a reconnect reopens the stream from scratch.
        videoView.setVideoPath(CamConfig.previewAddress(serverIp));
        videoView.start();
        // If no frame is rendered within VIDEO_READ_TIMEOUT, previewTimeout shows the disconnected
        // panel with the timeout message.
        handler.postDelayed(previewTimeout, CamConfig.VIDEO_READ_TIMEOUT);
    }

    private void onFirstFrame(int videoWidth, int videoHeight) {
        // removeCallbacks drops every pending copy of the Runnable, including ones posted by
        // earlier reconnect attempts.
        handler.removeCallbacks(previewTimeout);
        isLive = true;
        placeholderOverlay.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        freezeFrameView.setVisibility(View.GONE);
        liveBadge.setVisibility(View.VISIBLE);
        if (zoomContainer != null) {
            // The ratio is width over height, for example 1280 x 720 gives about 1.78, which lets
            // the container size the video.
            zoomContainer.setVideoAspectRatio((float) videoWidth / videoHeight);
        }
    }

    /**
     * Keeps the last frame, if there was one, on the freeze view and offers reconnect / stop.
     */
    private void showDisconnected(boolean timedOut) {
        // Cancelling first stops a later timeout from running this method a second time after an
        // error has already handled the drop.
        handler.removeCallbacks(previewTimeout);
        isLive = false;
        // The frame is read before stopPlayback below, so it comes from the stream that just
        // ended.
        Bitmap lastFrame = videoView.getFrameBitmap();
        if (lastFrame != null) {
            freezeFrameView.setImageBitmap(lastFrame);
            freezeFrameView.setVisibility(View.VISIBLE);
        }
        if (recordFile != null) {
            // Ends the recording and clears recordFile, so the record button starts fresh after a
            // reconnect.
            stopRecording();
        }
        videoView.stopPlayback();

        liveBadge.setVisibility(View.GONE);
        placeholderOverlay.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        // The subtitle tells a stream that never delivered a frame apart from one that failed with
        // an error.
        reconnectSubtitle.setText(timedOut ? R.string.cam_live_lost_timeout : R.string.cam_live_lost_drop);
        reconnectPanel.setVisibility(View.VISIBLE);
    }

    // ---- 缩放 ----

    private void initZoom() {
        // Some layouts have no zoom container; then the zoom, reset and aspect buttons get no
        // listeners at all.
        if (zoomContainer == null) return;
        // 圆形模式：按容器大小裁成圆
        zoomContainer.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The oval covers the full view bounds but only clips when clipToOutline is on,
                // which the transform listener sets from circle mode.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        zoomContainer.setOnTransformListener((scale, translateX, translateY, isCircleMode) -> {
            // The container reports the transform and the video view applies it; for example scale
            // 2 with translateY 50 gives scale 2 and translationY -50.
            videoView.setScaleX(scale);
            videoView.setScaleY(scale);
            videoView.setTranslationX(translateX);
            // 容器的 translateY 向上为正，View 的向下为正
            videoView.setTranslationY(-translateY);
            zoomContainer.setClipToOutline(isCircleMode);
        });
        btnAspect.setOnClickListener(v -> zoomContainer.setCircleMode(!zoomContainer.isCircleMode()));
        if (btnZoomIn != null) btnZoomIn.setOnClickListener(v -> zoomContainer.zoomIn());
        if (btnZoomOut != null) btnZoomOut.setOnClickListener(v -> zoomContainer.zoomOut());
        if (btnZoomReset != null) btnZoomReset.setOnClickListener(v -> zoomContainer.resetZoom());
    }

    // ---- 横竖屏 / 全屏 ----

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reading the new orientation keeps isLandscape correct even when the device, not the
        // rotate button, changed it.
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        updateBottomBarHeight();
    }

    private void updateBottomBarHeight() {
        int heightDp = isLandscape ? CamConfig.NAV_BAR_HEIGHT_LANDSCAPE : CamConfig.NAV_BAR_HEIGHT_PORTRAIT;
        ViewGroup.LayoutParams params = bottomBar.getLayoutParams();
        // Converts dp to pixels with the screen density; for example 56 dp at density 3.0 gives
        // 168 px.
        params.height = Math.round(heightDp * getResources().getDisplayMetrics().density);
        bottomBar.setLayoutParams(params);
    }

    private void toggleFullscreen() {
        isFullscreen = !isFullscreen;
        // GONE rather than INVISIBLE, so the bars give up their layout space to the video.
        int barVisibility = isFullscreen ? View.GONE : View.VISIBLE;
        topBar.setVisibility(barVisibility);
        bottomBar.setVisibility(barVisibility);
        WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (isFullscreen) {
            // 全屏时系统栏可上滑临时显示
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(WindowInsetsCompat.Type.systemBars());
        } else {
            controller.show(WindowInsetsCompat.Type.systemBars());
        }
    }

    // ---- 拍照 / 录像 ----

    private void takePhoto() {
        // Returns null when no frame is available, for example before the first frame.
        Bitmap frame = videoView.getFrameBitmap();
        if (frame == null) {
            showToast(getString(R.string.cam_live_no_frame));
            return;
        }
        // The timestamp includes milliseconds, so two photos taken within the same second still
        // get different names.
        File file = new File(mediaDir(Environment.DIRECTORY_PICTURES), "IMG_" + timestamp() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; an IOException from opening or closing the stream ends in the
            // failure toast.
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            showToast(getString(R.string.cam_live_photo_saved, file.getName()));
        } catch (IOException e) {
            Log.e(TAG, "save photo failed", e);
            showToast(getString(R.string.cam_live_photo_failed));
        }
    }

    private void startRecording() {
        // Recording needs a live stream, so it is refused while connecting or after a drop.
        if (!isLive) {
            showToast(getString(R.string.cam_live_no_frame));
            return;
        }
        File file = new File(mediaDir(Environment.DIRECTORY_MOVIES), "VID_" + timestamp() + ".mp4");
        // The player writes the file itself; recordFile is set only once it reports success, so a
        // failed start leaves the record button unselected.
        if (!videoView.startRecord(file.getAbsolutePath())) {
            showToast(getString(R.string.cam_live_record_failed));
            return;
        }
        recordFile = file;
        btnRecord.setSelected(true);
        showToast(getString(R.string.cam_live_record_started));
    }

    private void stopRecording() {
        // Callers call this only while recordFile is non-null, and the name is read before the
        // field is cleared.
        videoView.stopRecord();
        btnRecord.setSelected(false);
        showToast(getString(R.string.cam_live_record_saved, recordFile.getName()));
        recordFile = null;
    }

    /** 媒体库读取的目录；外部存储不可用时退回内部目录（媒体库同样会读取） */
    private File mediaDir(String type) {
        // getExternalFilesDir returns null when shared storage is not available.
        File dir = getExternalFilesDir(type);
        return dir != null ? dir : getFilesDir();
    }

    private static String timestamp() {
        // A new formatter on every call; Locale.US keeps the digits ASCII whatever language the
        // app shows.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    // ---- 冲洗指令（TCP） ----

    private void connectCommandLink() {
        // Units differ per option: a connect timeout of 5000 ms becomes 5 s by integer division,
        // so 1500 ms would become 1 s, and an alive interval of 5 s becomes a pulse period of 5000
        // ms.
        OkSocketOptions options = new OkSocketOptions.Builder()
                .setReaderProtocol(new CamReaderProtocol())
                // CamConfig 的超时为毫秒，间隔为秒
                .setConnectTimeoutSecond(CamConfig.TCP_CONNECT_TIMEOUT / 1000)
                .setReadTimeoutMillis(CamConfig.TCP_READ_TIMEOUT)
                .setReconnectIntervalSecond(CamConfig.TCP_RECONNECT_INTERVAL)
                .setPulseFrequency(CamConfig.TCP_ALIVE_INTERVAL * 1000L)
                .build();
        cmdManager = OkSocket.open(new ConnectionInfo(serverIp, CamConfig.TCP_CMD_PORT)).option(options);
        // The receiver is registered before connect, so the first success callback is not missed.
        cmdManager.registerReceiver(new SocketActionAdapter() {
            @Override
            public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
                // 连上（含重连）后开始心跳
                cmdManager.getPulseManager().setPulseSendable(new CamPulseData()).pulse();
            }

            @Override
            public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
                // Replies are only logged; neither the flush state nor the gear highlight waits
                // for them.
                Log.d(TAG, "cmd reply, body " + data.getBodyBytes().length + " bytes");
            }
        });
        // connect returns before the link is up; until then sendCommand refuses every command with
        // the offline toast.
        cmdManager.connect();
    }

    /** 未连接时提示并返回 false */
    private boolean sendCommand(CamTCPMessage message) {
        if (!cmdManager.isConnect()) {
            showToast(getString(R.string.cam_live_cmd_offline));
            return false;
        }
        // true means the message was handed to the socket, not that the device acknowledged it.
        cmdManager.send(message);
        return true;
    }

    private void toggleFlush() {
        boolean start = !isFlushing;
        // The payload is the command text from CamConfig encoded as ASCII bytes; the message id
        // chooses start or stop.
        CamTCPMessage message = start
                ? new CamTCPMessage(CamTCPMessage.MSG_ID_FLUSH_START,
                        CamConfig.CMD_FLUSH_START.getBytes(StandardCharsets.US_ASCII))
                : new CamTCPMessage(CamTCPMessage.MSG_ID_FLUSH_STOP,
                        CamConfig.CMD_FLUSH_STOP.getBytes(StandardCharsets.US_ASCII));
        // When offline, nothing changes: isFlushing, the selection and the label keep their old
        // values.
        if (!sendCommand(message)) return;
        isFlushing = start;
        flushToggleBtn.setSelected(start);
        flushToggleText.setText(start ? R.string.cam_live_flush_stop : R.string.cam_live_flush_start);
    }

    private void selectGear(int gear, TextView gearView) {
        // The gear value is cast to a single byte payload, so only its low 8 bits are sent.
        if (!sendCommand(new CamTCPMessage(CamTCPMessage.MSG_ID_FLUSH_GEAR, (byte) gear))) return;
        // Exactly one of the three gear views ends up selected: the one that was tapped.
        flushGearLow.setSelected(gearView == flushGearLow);
        flushGearMedium.setSelected(gearView == flushGearMedium);
        flushGearHigh.setSelected(gearView == flushGearHigh);
    }

    // ---- 调色 ----

    private void initColorPanel() {
        btnColorFilter.setOnClickListener(v -> colorPanel.setVisibility(
                colorPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        // One listener serves every slider: the deband slider goes to applyDeband, all the others
        // rebuild the colour matrix. fromUser is ignored, so programmatic changes such as a reset
        // are applied too.
        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBar == debandStrengthSeek) {
                    applyDeband();
                } else {
                    applyColorMatrix();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        };
        brightnessSeek.setOnSeekBarChangeListener(seekListener);
        contrastSeek.setOnSeekBarChangeListener(seekListener);
        rSeek.setOnSeekBarChangeListener(seekListener);
        gSeek.setOnSeekBarChangeListener(seekListener);
        bSeek.setOnSeekBarChangeListener(seekListener);
        // Switching colour off makes the next applyColorMatrix call remove the filtered layer.
        colorSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> applyColorMatrix());

        debandStrengthSeek.setOnSeekBarChangeListener(seekListener);
        debandSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> applyDeband());

        colorResetBtn.setOnClickListener(v -> resetColorControls());
        // The listeners are set first, so the defaults also reach the video and the player.
        resetColorControls();
    }

    private void resetColorControls() {
        // With the colour switch off, the slider changes that follow only reach the early return
        // in applyColorMatrix.
        colorSwitch.setChecked(false);
        debandSwitch.setChecked(false);
        brightnessSeek.setProgress(COLOR_DEFAULT);
        contrastSeek.setProgress(COLOR_DEFAULT);
        rSeek.setProgress(COLOR_DEFAULT);
        gSeek.setProgress(COLOR_DEFAULT);
        bSeek.setProgress(COLOR_DEFAULT);
        debandStrengthSeek.setProgress(DEBAND_STRENGTH_DEFAULT);
    }

    /**
     * Contrast scales around mid grey (128), brightness shifts all channels by up to ±255, then
     * R / G / B are scaled on their own. Off: the video is drawn unfiltered.
     */
    private void applyColorMatrix() {
        if (!colorSwitch.isChecked()) {
            videoView.setLayerType(View.LAYER_TYPE_NONE, null);
            return;
        }
        // Progress 100 means 1.0. Example: contrast 150 gives 1.5 and an offset of 128 × (1 − 1.5)
        // = −64, so mid grey 128 maps to 1.5 × 128 − 64 = 128 while 200 maps to 236.
        float contrast = contrastSeek.getProgress() / 100f;
        // The brightness term is zero at the default of 100; progress 150 with default contrast
        // gives an offset of 50 × 2.55 = 127.5.
        float offset = (brightnessSeek.getProgress() - COLOR_DEFAULT) * 255f / 100f + 128f * (1f - contrast);
        ColorMatrix matrix = new ColorMatrix(new float[] {
                contrast, 0, 0, 0, offset,
                0, contrast, 0, 0, offset,
                0, 0, contrast, 0, offset,
                0, 0, 0, 1, 0
        });
        ColorMatrix gains = new ColorMatrix();
        gains.setScale(rSeek.getProgress() / 100f, gSeek.getProgress() / 100f, bSeek.getProgress() / 100f, 1f);
        // postConcat applies the channel gains after contrast and brightness; for example R
        // progress 50 then halves the already adjusted red.
        matrix.postConcat(gains);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // The filter is applied through the paint of a hardware layer, so the whole rendered view
        // is filtered, not the decoded frames.
        videoView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    private void applyDeband() {
        // Switch state and strength are passed together, so the strength is kept even while deband
        // is off.
        videoView.setDebandFilter(debandSwitch.isChecked(), debandStrengthSeek.getProgress());
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending Runnable, including a delayed reconnect that would
        // otherwise call startPreview on a released player.
        handler.removeCallbacksAndMessages(null);
        // release 同时结束录像；指令连接随页面关闭
        videoView.release(true);
        cmdManager.disconnect();
    }
}
