/*
 * Stand-in for the Wi-Fi camera device (its firmware is not rebuilt). It serves the three ports the
 * app talks to, on this machine, so local runs and tests never leave loopback.
 *
 * Start:  java stubs/device/CamDevice.java --token <64 hex digits> [--host 127.0.0.1]
 *                                           [--video FILE]
 * The token is this device's own setting: the 32 bytes it sends after "FWK1" on the auth port.
 * Nothing is derived from the app; a device whose token differs from the app's fails the check.
 * With --video, each preview connection gets FILE's bytes over and over, 4 KiB every 50 ms, until
 * the app closes it; without it, preview connections are only held open.
 *
 * Stdout, one line per event (System.out flushes on each line):
 *   listening auth=26146 cmd=5000 rtsp=7070      once all three ports are bound
 *   auth served                                  after FWK1 + token were written to a client
 *   cmd open | cmd closed                        a command-port connection began / ended
 *   frame msg=<id> session=<id> content=<c>      one per command frame; ids unsigned decimal;
 *                                                <c> is the text when every byte is printable
 *                                                ASCII (0x20-0x7E), else "hex:" + lowercase hex
 *                                                ("hex:" alone for empty content)
 *   rtsp open | rtsp closed                      a preview-port connection began / ended
 */

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class CamDevice {

    // Ports as in com.brivetia.cam.config.CamConfig (AUTH_PORT, TCP_CMD_PORT, RTSP_PORT).
    static final int AUTH_PORT = 26146;
    static final int CMD_PORT = 5000;
    static final int RTSP_PORT = 7070;

    static final byte[] HEARTBEAT = {0, 0, 0, 4, 0, 0, 0, 0};

    interface Handler {
        void handle(Socket s) throws IOException;
    }

    public static void main(String[] args) throws IOException {
        String host = "127.0.0.1";
        String tokenHex = null;
        String videoFile = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--token")) tokenHex = args[i + 1];
            else if (args[i].equals("--host")) host = args[i + 1];
            else if (args[i].equals("--video")) videoFile = args[i + 1];
        }
        if (tokenHex == null || !tokenHex.matches("[0-9a-fA-F]{64}")) {
            System.err.println("usage: java CamDevice.java --token <64 hex digits> [--host ADDR]"
                    + " [--video FILE]");
            System.exit(2);
        }
        byte[] video = videoFile == null ? null : Files.readAllBytes(Path.of(videoFile));
        if (video != null && video.length == 0) {
            System.err.println("--video: " + videoFile + " is empty");
            System.exit(2);
        }
        byte[] token = new byte[32];
        for (int i = 0; i < 32; i++) {
            token[i] = (byte) Integer.parseInt(tokenHex.substring(2 * i, 2 * i + 2), 16);
        }

        ServerSocket auth = bind(host, AUTH_PORT);
        ServerSocket cmd = bind(host, CMD_PORT);
        ServerSocket rtsp = bind(host, RTSP_PORT);
        serve(auth, s -> {
            OutputStream out = s.getOutputStream();
            out.write("FWK1".getBytes(StandardCharsets.US_ASCII));
            out.write(token);
            out.flush();
            System.out.println("auth served");
        });
        serve(cmd, CamDevice::commands);
        serve(rtsp, s -> {
            System.out.println("rtsp open");
            if (video != null) sendVideo(s, video);
            InputStream in = s.getInputStream();
            byte[] buf = new byte[4096];
            try {
                while (in.read(buf) >= 0) {
                    // discarded
                }
            } finally {
                System.out.println("rtsp closed");
            }
        });
        System.out.println("listening auth=" + AUTH_PORT + " cmd=" + CMD_PORT
                + " rtsp=" + RTSP_PORT);
    }

    static ServerSocket bind(String host, int port) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(host, port));
        return ss;
    }

    /** Accepts forever on a non-daemon thread; each connection gets its own thread. */
    static void serve(ServerSocket ss, Handler handler) {
        new Thread(() -> {
            while (true) {
                Socket s;
                try {
                    s = ss.accept();
                } catch (IOException e) {
                    return;
                }
                Thread t = new Thread(() -> {
                    try (s) {
                        handler.handle(s);
                    } catch (IOException ignored) {
                        // connection dropped
                    }
                });
                t.setDaemon(true);
                t.start();
            }
        }, "accept-" + ss.getLocalPort()).start();
    }

    /** Sends video over and over on a daemon thread until the connection closes or fails. */
    static void sendVideo(Socket s, byte[] video) {
        Thread t = new Thread(() -> {
            byte[] piece = new byte[4096];
            int pos = 0;
            try {
                OutputStream out = s.getOutputStream();
                while (true) {
                    for (int i = 0; i < piece.length; i++) {
                        piece[i] = video[pos];
                        pos = (pos + 1) % video.length;
                    }
                    out.write(piece);
                    out.flush();
                    Thread.sleep(50);
                }
            } catch (IOException | InterruptedException e) {
                // connection closed
            }
        }, "video-" + s.getPort());
        t.setDaemon(true);
        t.start();
    }

    /** Reads frames as CamTCPMessage writes them; answers each heartbeat with a heartbeat. */
    static void commands(Socket s) throws IOException {
        System.out.println("cmd open");
        DataInputStream in = new DataInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        try {
            while (true) {
                int length = in.readInt();
                if (length < 4) return;
                int msg = in.readUnsignedByte();
                int session = in.readUnsignedByte();
                in.readUnsignedShort(); // reserved
                byte[] content = new byte[length - 4];
                in.readFully(content);
                System.out.println("frame msg=" + msg + " session=" + session
                        + " content=" + show(content));
                if (msg == 0) {
                    out.write(HEARTBEAT);
                    out.flush();
                }
            }
        } catch (EOFException e) {
            // client closed
        } finally {
            System.out.println("cmd closed");
        }
    }

    static String show(byte[] content) {
        boolean text = content.length > 0;
        StringBuilder hex = new StringBuilder("hex:");
        for (byte b : content) {
            if (b < 0x20 || b > 0x7E) text = false;
            hex.append(String.format("%02x", b & 0xFF));
        }
        return text ? new String(content, StandardCharsets.US_ASCII) : hex.toString();
    }
}
