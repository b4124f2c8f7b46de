/*
 * Stand-in for IReaderProtocol of the OkSocket TCP client library (which no registry serves):
 * how replies are framed into a fixed-length header and a body.
 */
package com.xuhao.didi.core.protocol;

import java.nio.ByteOrder;

public interface IReaderProtocol {
    int getHeaderLength();

    /** Body length announced by a header just read, in the configured byte order. */
    int getBodyLength(byte[] header, ByteOrder byteOrder);
}
