/*
 * Holds the fixed settings for reaching the camera over its Wi-Fi hotspot: the RTSP preview
 * address, the TCP command and auth ports, timeouts, save folders and flush commands.
 * previewAddress builds the stream URL from an IP and falls back to DEFAULT_SERVER_IP, which is
 * read once from a system property when the class loads. isDeviceHotspotSsid matches an SSID
 * against the prefix list. fwAuthToken rebuilds the token that CamDeviceAuth expects the device to
 * send.
 */
package com.brivetia.cam.config;

/**
 * 设备连接配置常量。
 */
public final class CamConfig {

    private CamConfig() {
    }

    /** 摄像机热点 WiFi SSID 前缀 */
    public static final String[] WIFI_SSID_PREFIXES = {"XY"};

    /** 预览 RTSP 流路径 */
    public static final String PREVIEW_PATH = "/webcam";

    public static final int RTSP_PORT = 7070;
    /** 设备地址；-Dcam.server.ip 可改指其它地址（如本机上的摄像机替身） */
    public static final String DEFAULT_SERVER_IP = System.getProperty("cam.server.ip", "192.168.1.1");

    /** 重连延时（毫秒） */
    public static final int RECONNECT_DELAY = 500;

    // ---- TCP 心跳（保活） ----
    public static final int TCP_CMD_PORT = 5000;
    public static final int TCP_CONNECT_TIMEOUT = 3000;
    public static final int TCP_READ_TIMEOUT = 3000;
    public static final int TCP_RECONNECT_INTERVAL = 2;
    public static final int TCP_ALIVE_INTERVAL = 5;

    // ---- 设备身份校验（FWK1 协议，见 CamDeviceAuth） ----
    public static final int AUTH_PORT = 26146;
    public static final int AUTH_CONNECT_TIMEOUT_MS = 5000;
    public static final int AUTH_READ_TIMEOUT_MS = 5000;
    public static final int VIDEO_READ_TIMEOUT = 10000;

    // ---- 本地保存目录 ----
    /** 照片目录 */
    public static final String LOCAL_PHOTO_DIR = "Cam_Photos";
    /** 录像目录 */
    public static final String LOCAL_VIDEO_DIR = "Cam_Videos";

    /** 横屏底部导航栏高度 */
    public static final int NAV_BAR_HEIGHT_LANDSCAPE = 32;

    /** 竖屏底部导航栏高度 */
    public static final int NAV_BAR_HEIGHT_PORTRAIT = 44;

    // ---- FLUSH 指令 ----
    public static final String CMD_FLUSH_START = "FLUSHSTART";
    public static final String CMD_FLUSH_STOP = "FLUSHSTOP";
    public static final String CMD_FLUSH_GEAR = "FLUSHGEAR";

    public static final int FLUSH_GEAR_LOW = 1;
    public static final int FLUSH_GEAR_MEDIUM = 2;
    public static final int FLUSH_GEAR_HIGH = 3;

    /** 固件令牌长度 */
    public static final int FW_AUTH_TOKEN_LEN = 32;

    /** 设备 RTSP 流地址 */
    public static String previewAddress(String ip) {
        return "rtsp://" + ip + ":" + RTSP_PORT + PREVIEW_PATH;
    }

    public static String previewAddress() {
        return previewAddress(DEFAULT_SERVER_IP);
    }

    /** 是否为摄像机热点 SSID（按 WIFI_SSID_PREFIXES 匹配） */
    public static boolean isDeviceHotspotSsid(String ssid) {
        // Null and empty SSIDs are rejected first. Double quotes are then removed anywhere in the
        // string, so a quoted SSID such as "XY123" is compared as XY123 and matches the XY prefix.
        if (ssid == null || ssid.isEmpty()) return false;
        String s = ssid.replace("\"", "");
        for (String prefix : WIFI_SSID_PREFIXES) {
            if (s.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 拼装并返回校验用令牌：合并两段后按密钥循环异或还原。
     */
    public static byte[] fwAuthToken() {
        // The output length is the sum of both segment lengths, 16 + 16 = 32, which matches
        // FW_AUTH_TOKEN_LEN. Byte i is XORed with key byte i mod the key length, so with a 16-byte
        // key, byte 20 uses key byte 4. Each call builds a new array, so callers can wipe it
        // afterwards.
        byte[] out = new byte[TOKEN_SEG_A.length + TOKEN_SEG_B.length];
        System.arraycopy(TOKEN_SEG_A, 0, out, 0, TOKEN_SEG_A.length);
        System.arraycopy(TOKEN_SEG_B, 0, out, TOKEN_SEG_A.length, TOKEN_SEG_B.length);
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (out[i] ^ TOKEN_XOR_KEY[i % TOKEN_XOR_KEY.length]);
        }
        return out;
    }

    // 异或混淆后的令牌分段与密钥（占位值）。
    private static final byte[] TOKEN_SEG_A = {
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
    };
    private static final byte[] TOKEN_SEG_B = {
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
    };
    private static final byte[] TOKEN_XOR_KEY = {
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
    };
}
