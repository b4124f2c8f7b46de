/*
 * Stand-in for tv.danmaku.ijk.media.widget.IjkVideoView, the video widget of ijkplayer (no registry
 * serves it and its native player does not run here). It decodes and draws no video and has no
 * renderer. Given a preview address rtsp://host:port/path, start() opens a plain TCP connection to
 * host:port on a daemon thread; once connected it reports prepared and a first frame
 * (MEDIA_INFO_VIDEO_RENDERING_START) on the main thread with its own video size, 1280x720, and shows
 * a plain grey picture. It keeps reading; a failed connect, or EOF / an IOException later (a drop),
 * is reported as an error on the main thread. getFrameBitmap() returns a plain bitmap of the video
 * size (null before the first frame). startRecord / stopRecord copy the raw bytes read from the
 * connection into the given file: plain bytes, not an MP4. The deband filter setting is only kept
 * and shown in the HUD table, next to the address, state and video size.
 * setVideoPath, start, stopPlayback, release, setHudView and the listener setters carry
 * ijkplayer's names; getFrameBitmap, startRecord, stopRecord and setDebandFilter are the
 * stand-in's own.
 */
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class IjkVideoView extends FrameLayout {

    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;
    /** 占位画面的颜色 */
    private static final int FRAME_COLOR = 0xFF607D8B;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IMediaPlayer player = new IMediaPlayer() {
        @Override
        public int getVideoWidth() {
            return videoWidth;
        }

        @Override
        public int getVideoHeight() {
            return videoHeight;
        }
    };

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnErrorListener onErrorListener;

    private String path;
    /** Connection of the current playback, null when stopped; results of older ones are dropped. */
    private Socket socket;
    /** 0 until the first frame, kept after an error so the last frame can still be grabbed. */
    private int videoWidth;
    private int videoHeight;
    private String state = "idle";
    private boolean debandEnabled;
    private int debandStrength;
    private TextView[] hudValues;
    /** Written by the reader thread, so guarded by this. */
    private OutputStream recordOut;

    public IjkVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setVideoPath(String path) {
        release(false);
        this.path = path;
        updateHud();
    }

    /** 连接 rtsp://host:port/... 的 host:port；已在播放时不做任何事 */
    public void start() {
        if (path == null || socket != null) return;
        Uri uri = Uri.parse(path);
        String host = uri.getHost();
        int port = uri.getPort();
        Socket s = new Socket();
        socket = s;
        state = "connecting";
        updateHud();
        Thread reader = new Thread(() -> read(s, host, port), "ijk-stand-in-reader");
        reader.setDaemon(true);
        reader.start();
    }

    private void read(Socket s, String host, int port) {
        try {
            s.connect(new InetSocketAddress(host, port));
            mainHandler.post(() -> onConnected(s));
            InputStream in = s.getInputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) >= 0) {
                writeRecord(buf, n);
            }
            mainHandler.post(() -> onFailed(s, "end of stream"));
        } catch (IOException e) {
            mainHandler.post(() -> onFailed(s, String.valueOf(e.getMessage())));
        }
    }

    private void onConnected(Socket s) {
        if (s != socket) return;
        videoWidth = VIDEO_WIDTH;
        videoHeight = VIDEO_HEIGHT;
        state = "playing";
        setBackgroundColor(FRAME_COLOR);
        updateHud();
        if (onPreparedListener != null) onPreparedListener.onPrepared(player);
        if (onInfoListener != null) {
            onInfoListener.onInfo(player, IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
    }

    private void onFailed(Socket s, String reason) {
        // A socket closed by stopPlayback / release is no longer current and reports nothing.
        if (s != socket) return;
        closeSocket();
        state = "error: " + reason;
        updateHud();
        if (onErrorListener != null) {
            onErrorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void stopPlayback() {
        release(true);
    }

    public void release(boolean clearTargetState) {
        closeSocket();
        stopRecord();
        videoWidth = 0;
        videoHeight = 0;
        state = "stopped";
        setBackgroundColor(Color.BLACK);
        if (clearTargetState) path = null;
        updateHud();
    }

    private void closeSocket() {
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
    }

    /** 当前画面（纯色位图）；第一帧之前为 null */
    public Bitmap getFrameBitmap() {
        if (videoWidth == 0) return null;
        Bitmap frame = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
        frame.eraseColor(FRAME_COLOR);
        return frame;
    }

    /** 开始把收到的流字节写入 path；文件打不开时返回 false */
    public synchronized boolean startRecord(String path) {
        stopRecord();
        try {
            recordOut = new FileOutputStream(path);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized void stopRecord() {
        if (recordOut == null) return;
        try {
            recordOut.close();
        } catch (IOException ignored) {
        }
        recordOut = null;
    }

    private synchronized void writeRecord(byte[] buf, int len) {
        if (recordOut == null) return;
        try {
            recordOut.write(buf, 0, len);
        } catch (IOException e) {
            // A file error ends the recording, not the playback.
            stopRecord();
        }
    }

    public void setDebandFilter(boolean enabled, int strength) {
        debandEnabled = enabled;
        debandStrength = strength;
        updateHud();
    }

    /** HUD 表格：地址、状态、视频尺寸、去色带 */
    public void setHudView(TableLayout hud) {
        hud.removeAllViews();
        String[] labels = {"url", "state", "video", "deband"};
        hudValues = new TextView[labels.length];
        for (int i = 0; i < labels.length; i++) {
            TableRow row = new TableRow(getContext());
            row.addView(hudText(labels[i]));
            hudValues[i] = hudText("");
            hudValues[i].setPadding(12, 0, 0, 0);
            row.addView(hudValues[i]);
            hud.addView(row);
        }
        updateHud();
    }

    private TextView hudText(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(11);
        return tv;
    }

    private void updateHud() {
        if (hudValues == null) return;
        hudValues[0].setText(path != null ? path : "-");
        hudValues[1].setText(state);
        hudValues[2].setText(videoWidth > 0 ? videoWidth + "x" + videoHeight : "-");
        hudValues[3].setText(debandEnabled ? "on, strength " + debandStrength : "off");
    }
}
