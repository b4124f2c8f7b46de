/*
 * Stand-in for ConnectionInfo of the OkSocket TCP client library (which no registry serves):
 * the address a connection manager connects to.
 */
package com.xuhao.didi.socket.client.sdk.client;

public final class ConnectionInfo {
    private final String ip;
    private final int port;

    public ConnectionInfo(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
