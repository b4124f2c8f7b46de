/*
 * Stand-in for IConnectionManager of the OkSocket TCP client library (which no registry serves):
 * one managed TCP connection (ConnectionManagerImpl does the work).
 */
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.socket.client.impl.client.PulseManager;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

public interface IConnectionManager {
    IConnectionManager option(OkSocketOptions options);

    void registerReceiver(SocketActionAdapter receiver);

    /** Connects asynchronously on a worker thread. */
    void connect();

    /** Closes and stops the pulse and reconnecting; reports onSocketDisconnection(.., null). */
    void disconnect();

    boolean isConnect();

    /** Writes sendable.parse(); ignored when not connected. */
    void send(ISendable sendable);

    PulseManager getPulseManager();
}
