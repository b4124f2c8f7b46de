/*
 * Stand-in for OkSocketOptions of the OkSocket TCP client library (which no registry serves):
 * connection settings, made with the Builder. The getters are read by ConnectionManagerImpl.
 */
package com.xuhao.didi.socket.client.sdk.client;

import com.xuhao.didi.core.protocol.IReaderProtocol;

import java.nio.ByteOrder;

public class OkSocketOptions {
    private final IReaderProtocol readerProtocol;
    private final ByteOrder readByteOrder;
    private final int connectTimeoutSecond;
    private final int readTimeoutMillis;
    private final long pulseFrequency;
    private final int reconnectIntervalSecond;

    private OkSocketOptions(Builder b) {
        readerProtocol = b.readerProtocol;
        readByteOrder = b.readByteOrder;
        connectTimeoutSecond = b.connectTimeoutSecond;
        readTimeoutMillis = b.readTimeoutMillis;
        pulseFrequency = b.pulseFrequency;
        reconnectIntervalSecond = b.reconnectIntervalSecond;
    }

    public IReaderProtocol getReaderProtocol() {
        return readerProtocol;
    }

    public ByteOrder getReadByteOrder() {
        return readByteOrder;
    }

    public int getConnectTimeoutSecond() {
        return connectTimeoutSecond;
    }

    public int getReadTimeoutMillis() {
        return readTimeoutMillis;
    }

    public long getPulseFrequency() {
        return pulseFrequency;
    }

    public int getReconnectIntervalSecond() {
        return reconnectIntervalSecond;
    }

    /** Defaults: big-endian, 3 s connect timeout, no read timeout, 5 s pulse, no reconnect. */
    public static class Builder {
        private IReaderProtocol readerProtocol;
        private ByteOrder readByteOrder = ByteOrder.BIG_ENDIAN;
        private int connectTimeoutSecond = 3;
        private int readTimeoutMillis;
        private long pulseFrequency = 5000;
        private int reconnectIntervalSecond;

        public Builder() {
        }

        /** Header/body framing of replies. */
        public Builder setReaderProtocol(IReaderProtocol p) {
            readerProtocol = p;
            return this;
        }

        /** Byte order passed to IReaderProtocol.getBodyLength. */
        public Builder setReadByteOrder(ByteOrder order) {
            readByteOrder = order;
            return this;
        }

        public Builder setConnectTimeoutSecond(int seconds) {
            connectTimeoutSecond = seconds;
            return this;
        }

        /**
         * Stand-in's own name: socket SO_TIMEOUT (0 = none). A timeout while idle between frames is
         * ignored; a timeout inside a frame counts as a drop.
         */
        public Builder setReadTimeoutMillis(int millis) {
            readTimeoutMillis = millis;
            return this;
        }

        /** Heartbeat period in milliseconds. */
        public Builder setPulseFrequency(long millis) {
            pulseFrequency = millis;
            return this;
        }

        /**
         * Stand-in's own name: delay before reconnecting after a drop or a failed connect;
         * <= 0 means never reconnect.
         */
        public Builder setReconnectIntervalSecond(int seconds) {
            reconnectIntervalSecond = seconds;
            return this;
        }

        public OkSocketOptions build() {
            return new OkSocketOptions(this);
        }
    }
}
