/*
 * Builds one outgoing frame for the ISendable interface: parse() writes a 4-byte big-endian
 * length, then the message ID, the session ID and two zero bytes, then the content if any. Neither
 * constructor sets the session ID, so it stays 0 unless setSessionId runs before parse().
 */
package com.brivetia.cam.features.comm;

import com.xuhao.didi.core.iocore.interfaces.ISendable;

import java.nio.ByteBuffer;

public class CamTCPMessage implements ISendable {
    // 终端通信协议消息ID
    public static final byte MSG_ID_HEARTBEAT = 0x00; // 心跳
    public static final byte MSG_ID_FLUSH_START = 0x01;
    public static final byte MSG_ID_FLUSH_STOP  = 0x02;
    public static final byte MSG_ID_FLUSH_GEAR  = 0x03;

    private byte mSessionId;
    private byte mMessageId;
    private byte[] mContent;

    public CamTCPMessage(byte messageId, byte[] content) {
        mMessageId = messageId;
        mContent = content;
    }

    /**
     * Wraps a single byte as one-byte content, so parse() yields a 9-byte frame.
     */
    public CamTCPMessage(byte messageId, byte value) {
        mMessageId = messageId;
        ByteBuffer buf = ByteBuffer.allocate(1);
        buf.put(value);
        mContent = buf.array();
    }

    @Override
    public byte[] parse() {
        // Null content is treated as empty, giving length 4 and an 8-byte frame.
        int contentLen = mContent != null ? mContent.length : 0;
        int length = contentLen + 4; // 1 byte message ID, 1 byte session ID, 2 bytes reserved
        // The length field counts header and content but not its own 4 bytes; e.g. 3 content bytes
        // give length 7 and an 11-byte buffer.
        int packageLen = length + 4;
        ByteBuffer buf = ByteBuffer.allocate(packageLen);
        buf.put(new byte[] {
                (byte) (length >> 24),
                (byte) (length >> 16),
                (byte) (length >> 8),
                (byte) (length >> 0)
        });
        buf.put(new byte[] {mMessageId, mSessionId, 0, 0});
        if (null != mContent) {
            buf.put(mContent);
        }

        return buf.array();
    }

    public byte[] getContent() {
        return mContent;
    }

    public byte getMessageId() {
        return mMessageId;
    }

    public byte getSessionId() {
        return mSessionId;
    }

    public void setSessionId(byte sessionId) {
        mSessionId = sessionId;
    }
}
