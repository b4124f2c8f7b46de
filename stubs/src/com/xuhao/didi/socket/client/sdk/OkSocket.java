/*
 * Stand-in for OkSocket of the OkSocket TCP client library (which no registry serves):
 * the entry point that opens a connection manager for an address.
 */
package com.xuhao.didi.socket.client.sdk;

import com.xuhao.didi.socket.client.impl.client.ConnectionManagerImpl;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

public final class OkSocket {
    private OkSocket() {
    }

    /** A new, not yet connected manager for info; call connect() to start. */
    public static IConnectionManager open(ConnectionInfo info) {
        return new ConnectionManagerImpl(info);
    }
}
