/*
 * Checks on a background thread whether the host at an IP is the expected camera. It connects to
 * AUTH_PORT, reads a four-byte FWK1 magic followed by a 32-byte token, and compares the token with
 * CamConfig.fwAuthToken. Every outcome except cancellation goes through finish, which posts the
 * callback to the main looper. cancel sets a volatile flag that run checks only after each of the
 * two reads; authenticate clears that flag at the start of each run.
 */
package com.brivetia.cam.features.comm;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brivetia.cam.config.CamConfig;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * 设备身份校验：
 * TCP 连接 AUTH_PORT，读取设备发来的 "FWK1" 头 + 32 字节令牌，与 CamConfig.fwAuthToken() 比对。
 * 失败 / 超时 / 未连上均视为未发现设备。
 */
public class CamDeviceAuth {

    private static final String TAG = "CamDeviceAuth";
    private static final byte[] MAGIC = "FWK1".getBytes();

    /**
     * The handler is bound to the main looper whatever thread builds this object, so callback
     * results run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled = false;

    /** 异步校验结果回调（ok=true 表示设备校验通过；message 为结果说明） */
    public interface Callback {
        void onResult(boolean ok, String message);
    }

    /** 异步校验设备 ip：TCP 连接 AUTH_PORT，读取头 + 令牌比对 */
    public void authenticate(final String ip, final Callback callback) {
        // Each call starts its own thread, but all calls share one cancelled flag, so a cancel
        // made before this call is forgotten.
        cancelled = false;
        new Thread(() -> run(ip, callback), "cam-device-auth").start();
    }

    private void run(String ip, Callback callback) {
        Socket socket = null;
        try {
            Log.d(TAG, "连接校验端口 " + ip + ":" + CamConfig.AUTH_PORT + " ...");

            socket = new Socket();
            // The connect step waits up to 5000 ms. After that, each read blocks at most 5000 ms
            // and then throws SocketTimeoutException, which is handled below.
            socket.connect(new InetSocketAddress(ip, CamConfig.AUTH_PORT),
                    CamConfig.AUTH_CONNECT_TIMEOUT_MS);
            socket.setSoTimeout(CamConfig.AUTH_READ_TIMEOUT_MS);
            Log.d(TAG, "TCP 已连接，等待设备返回 FWK1 + TOKEN ...");

            InputStream in = socket.getInputStream();

            // ① 读 4 字节头 —— ASCII "FWK1"
            byte[] header = readExactly(in, MAGIC.length);
            if (cancelled) return;
            if (header == null) {
                finish(callback, false, "读取 FWK1 头失败（连接提前关闭或超时）");
                return;
            }
            // The decoded text is used only for logs and messages; the check itself compares the
            // raw bytes.
            String headerText = new String(header, "ASCII");
            Log.d(TAG, "收到头: \"" + headerText + "\"  [" + bytesToHex(header) + "]");
            if (!Arrays.equals(header, MAGIC)) {
                finish(callback, false, "头部校验失败：期望 FWK1，实际为 \"" + headerText + "\"");
                return;
            }

            // ② 紧接 32 字节自定义令牌
            byte[] remoteToken = readExactly(in, CamConfig.FW_AUTH_TOKEN_LEN);
            if (cancelled) return;
            if (remoteToken == null) {
                finish(callback, false, "读取 TOKEN 失败（连接提前关闭或超时）");
                return;
            }
            Log.d(TAG, "收到 TOKEN(" + remoteToken.length + " 字节)");

            // 用常量时间比较令牌，防时序侧信道；结束后清零令牌缓冲区。
            byte[] expected = CamConfig.fwAuthToken();
            boolean tokenOk = MessageDigest.isEqual(remoteToken, expected);
            // Both buffers are zeroed once the result is known, so the token bytes do not stay in
            // memory.
            Arrays.fill(expected, (byte) 0);
            Arrays.fill(remoteToken, (byte) 0);
            if (tokenOk) {
                finish(callback, true, "设备校验通过");
            } else {
                finish(callback, false, "未发现设备：TOKEN 不匹配");
            }

        } catch (SocketTimeoutException e) {
            Log.e(TAG, "auth timeout", e);
            finish(callback, false, "校验超时");
        } catch (Exception e) {
            Log.e(TAG, "auth failed", e);
            finish(callback, false, "校验异常：" + e.getMessage());
        } finally {
            // The socket is closed on every path, including the early returns taken after a
            // cancel.
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** 精确读满 len 字节；读到流末尾返回 null（连接提前关闭）。 */
    private byte[] readExactly(InputStream in, int len) throws Exception {
        byte[] buf = new byte[len];
        int off = 0;
        // A read may return fewer bytes than asked for, so the loop keeps reading until len bytes
        // arrive. For example, 32 bytes arriving as 20 and then 12 take two reads. A timeout
        // throws instead of returning null.
        while (off < len) {
            int n = in.read(buf, off, len - off);
            if (n < 0) return null;   // EOF
            off += n;
        }
        return buf;
    }

    private void finish(Callback callback, boolean ok, String message) {
        // The null check runs inside the posted task, so a missing callback simply drops the
        // result.
        mainHandler.post(() -> {
            if (callback != null) {
                callback.onResult(ok, message);
            }
        });
    }

    /** 把字节数组转成可读的十六进制串（用于日志诊断） */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF stops sign extension, so byte 0xF0 prints as F0 and not FFFFFFF0.
            // The trailing space is trimmed at the end.
            sb.append(String.format("%02X ", b & 0xFF));
        }
        return sb.toString().trim();
    }

    /** 取消正在进行的校验 */
    public void cancel() {
        cancelled = true;
    }
}
