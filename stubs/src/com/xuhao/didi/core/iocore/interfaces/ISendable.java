/*
 * Stand-in for ISendable of the OkSocket TCP client library (which no registry serves):
 * something that can be written to the socket.
 */
package com.xuhao.didi.core.iocore.interfaces;

public interface ISendable {
    /** The bytes written to the socket. */
    byte[] parse();
}
