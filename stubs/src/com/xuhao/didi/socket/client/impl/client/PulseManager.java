/*
 * Stand-in for PulseManager of the OkSocket TCP client library (which no registry serves):
 * sends the heartbeat sendable every pulse frequency while the connection is up.
 */
package com.xuhao.didi.socket.client.impl.client;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;

public class PulseManager {
    private final ConnectionManagerImpl manager;
    private volatile IPulseSendable sendable;
    private Thread thread;

    PulseManager(ConnectionManagerImpl manager) {
        this.manager = manager;
    }

    public PulseManager setPulseSendable(IPulseSendable sendable) {
        this.sendable = sendable;
        return this;
    }

    /**
     * (Re)starts the heartbeat: sends now, then every pulse frequency. While the link is down the
     * sends are skipped, so beats resume after a reconnect. Ends on disconnect().
     */
    public synchronized void pulse() {
        stop();
        thread = new Thread(this::run, "oksocket-pulse");
        thread.setDaemon(true);
        thread.start();
    }

    synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    private void run() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                IPulseSendable s = sendable;
                if (s != null) {
                    manager.send(s);
                }
                Thread.sleep(manager.options().getPulseFrequency());
            }
        } catch (InterruptedException ignored) {
            // stopped
        }
    }
}
