/*
 * Stand-in for ConnectionManagerImpl of the OkSocket TCP client library (which no registry
 * serves): connects on a daemon worker thread, reads frames by the options' IReaderProtocol,
 * reconnects after a drop or failed connect, and posts every event to the Android main looper.
 */
package com.xuhao.didi.socket.client.impl.client;

import android.os.Handler;
import android.os.Looper;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectionManagerImpl implements IConnectionManager {
    private interface Call {
        void on(SocketActionAdapter receiver);
    }

    private final ConnectionInfo info;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<SocketActionAdapter> receivers = new CopyOnWriteArrayList<>();
    private final PulseManager pulseManager = new PulseManager(this);
    private volatile OkSocketOptions options = new OkSocketOptions.Builder().build();
    private volatile Socket socket;
    /** Bumped by connect() and disconnect(); a worker whose generation is stale ends. */
    private int generation;
    private boolean running;

    public ConnectionManagerImpl(ConnectionInfo info) {
        this.info = info;
    }

    OkSocketOptions options() {
        return options;
    }

    @Override
    public IConnectionManager option(OkSocketOptions options) {
        this.options = options;
        return this;
    }

    @Override
    public void registerReceiver(SocketActionAdapter receiver) {
        receivers.add(receiver);
    }

    @Override
    public synchronized void connect() {
        if (running) return;
        running = true;
        int gen = ++generation;
        Thread t = new Thread(() -> work(gen), "oksocket-" + info.getPort());
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void disconnect() {
        Socket s;
        synchronized (this) {
            running = false;
            generation++;
            s = socket;
            socket = null;
            notifyAll();
        }
        pulseManager.stop();
        if (s != null) {
            close(s);
            post(r -> r.onSocketDisconnection(info, "action_disconnection", null));
        }
    }

    @Override
    public boolean isConnect() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    @Override
    public void send(ISendable sendable) {
        Socket s = socket;
        if (s == null) return;
        byte[] bytes = sendable.parse();
        synchronized (s) {
            try {
                OutputStream out = s.getOutputStream();
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                close(s); // the reader sees the drop and reports it
            }
        }
    }

    @Override
    public PulseManager getPulseManager() {
        return pulseManager;
    }

    private void work(int gen) {
        while (true) {
            OkSocketOptions o = options;
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(info.getIp(), info.getPort()),
                        o.getConnectTimeoutSecond() * 1000);
                s.setSoTimeout(o.getReadTimeoutMillis());
            } catch (IOException e) {
                close(s);
                if (!current(gen)) return;
                post(r -> r.onSocketConnectionFailed(info, "action_connection_failed", e));
                if (!awaitReconnect(gen)) return;
                continue;
            }
            synchronized (this) {
                if (gen != generation) {
                    close(s);
                    return;
                }
                socket = s;
            }
            post(r -> r.onSocketConnectionSuccess(info, "action_connection_success"));
            Exception drop = read(s, o);
            synchronized (this) {
                if (gen != generation) return; // disconnect() closed it and reported
                socket = null;
            }
            close(s);
            post(r -> r.onSocketDisconnection(info, "action_disconnection", drop));
            if (!awaitReconnect(gen)) return;
        }
    }

    /** Reads frames until the link drops; returns why it dropped. */
    private Exception read(Socket s, OkSocketOptions o) {
        IReaderProtocol protocol = o.getReaderProtocol();
        try {
            InputStream in = s.getInputStream();
            while (true) {
                byte[] head = new byte[protocol.getHeaderLength()];
                fill(in, head, true);
                int length = protocol.getBodyLength(head, o.getReadByteOrder());
                byte[] body = new byte[Math.max(0, length)];
                fill(in, body, false);
                OriginalData data = new OriginalData();
                data.setHeadBytes(head);
                data.setBodyBytes(body);
                post(r -> r.onSocketReadResponse(info, "action_read_response", data));
            }
        } catch (IOException e) {
            return e;
        }
    }

    /** Fills buf; a read timeout before the first byte of a frame header is only idling. */
    private static void fill(InputStream in, byte[] buf, boolean frameStart) throws IOException {
        int off = 0;
        while (off < buf.length) {
            int n;
            try {
                n = in.read(buf, off, buf.length - off);
            } catch (SocketTimeoutException e) {
                if (frameStart && off == 0) continue;
                throw e;
            }
            if (n < 0) throw new EOFException("connection closed by peer");
            off += n;
        }
    }

    private synchronized boolean current(int gen) {
        return gen == generation;
    }

    /** Waits the reconnect interval; false (the worker ends) when stopped or never reconnecting. */
    private synchronized boolean awaitReconnect(int gen) {
        long ms = options.getReconnectIntervalSecond() * 1000L;
        if (ms <= 0) {
            if (gen == generation) running = false;
            return false;
        }
        long end = System.currentTimeMillis() + ms;
        try {
            long left = ms;
            while (gen == generation && left > 0) {
                wait(left);
                left = end - System.currentTimeMillis();
            }
        } catch (InterruptedException e) {
            return false;
        }
        return gen == generation;
    }

    private void post(Call call) {
        mainHandler.post(() -> {
            for (SocketActionAdapter r : receivers) {
                call.on(r);
            }
        });
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
