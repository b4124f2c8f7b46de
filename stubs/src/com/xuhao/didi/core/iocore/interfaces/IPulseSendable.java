/*
 * Stand-in for IPulseSendable of the OkSocket TCP client library (which no registry serves):
 * a sendable used as the heartbeat by PulseManager.
 */
package com.xuhao.didi.core.iocore.interfaces;

public interface IPulseSendable extends ISendable {
}
