/*
 * Builds the 8-byte heartbeat frame: a big-endian length header of 4 followed by a 4-byte zero
 * body, the same framing CamReaderProtocol reads.
 */
package com.brivetia.cam.features.comm;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;

import java.nio.ByteBuffer;

/**
 * 心跳包：4 字节头 + 4 字节零值，共 8 字节。
 */
public class CamPulseData implements IPulseSendable {

    @Override
    public byte[] parse() {
        ByteBuffer buf = ByteBuffer.allocate(8);
        buf.put(new byte[]{0, 0, 0, 4});
        buf.put(new byte[]{0, 0, 0, 0});
        return buf.array();
    }
}
