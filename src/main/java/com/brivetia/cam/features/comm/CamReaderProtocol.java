/*
 * Tells the socket library how to split incoming frames: every frame starts with a 4-byte header
 * that holds the body length.
 */
package com.brivetia.cam.features.comm;

import com.xuhao.didi.core.protocol.IReaderProtocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * TCP 包头读取：4 字节包头即 body 长度（按给定字节序），返回 body 长度。
 */
public class CamReaderProtocol implements IReaderProtocol {

    @Override
    public int getHeaderLength() {
        return 4;
    }

    @Override
    public int getBodyLength(byte[] header, ByteOrder byteOrder) {
        // A missing or short header gives 0. With big-endian order, the header 00 00 00 04 gives a
        // body length of 4.
        if (header == null || header.length < getHeaderLength()) return 0;
        ByteBuffer buf = ByteBuffer.wrap(header);
        buf.order(byteOrder);
        return buf.getInt();
    }
}
