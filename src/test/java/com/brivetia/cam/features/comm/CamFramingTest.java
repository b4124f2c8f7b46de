/*
 * Checks the byte layout of outgoing command frames and how the reader protocol gets a body length
 * from a header. CamTCPMessage.parse is expected to write a 4-byte big-endian length, then a
 * 4-byte header (message id, session id and two zero bytes), then the content. The heartbeat frame
 * from CamPulseData is then read back through CamReaderProtocol the way a reader would: header
 * length first, then the body length taken from that header.
 */
package com.brivetia.cam.features.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Framing rules the flush commands and the heartbeat rest on. */
public class CamFramingTest {

    @Test
    public void parseWritesLengthPrefixHeaderAndContent() {
        CamTCPMessage start = new CamTCPMessage(CamTCPMessage.MSG_ID_FLUSH_START,
                "FLUSHSTART".getBytes(StandardCharsets.US_ASCII));
        start.setSessionId((byte) 7);
        byte[] bytes = start.parse();
        // The prefix counts the 4 header bytes and the 10 content bytes, not itself.
        assertArrayEquals(new byte[]{0, 0, 0, 14, 1, 7, 0, 0}, Arrays.copyOf(bytes, 8));
        assertEquals("FLUSHSTART",
                new String(bytes, 8, bytes.length - 8, StandardCharsets.US_ASCII));

        // With null content the frame is header only, so the length prefix is just the 4 header
        // bytes.
        assertArrayEquals(new byte[]{0, 0, 0, 4, 2, 0, 0, 0},
                new CamTCPMessage(CamTCPMessage.MSG_ID_FLUSH_STOP, (byte[]) null).parse());
        // A single-byte content such as gear 2 adds one byte to the header, so the prefix becomes
        // 5.
        assertArrayEquals(new byte[]{0, 0, 0, 5, 3, 0, 0, 0, 2},
                new CamTCPMessage(CamTCPMessage.MSG_ID_FLUSH_GEAR, (byte) 2).parse());
    }

    @Test
    public void bodyLengthFollowsByteOrderAndToleratesBadHeaders() {
        CamReaderProtocol protocol = new CamReaderProtocol();
        byte[] header = {0, 0, 0, 4};
        assertEquals(4, protocol.getBodyLength(header, ByteOrder.BIG_ENDIAN));
        // Read little-endian, the same bytes put the 4 in the top byte, giving 4 << 24 =
        // 0x04000000.
        assertEquals(0x04000000, protocol.getBodyLength(header, ByteOrder.LITTLE_ENDIAN));
        assertEquals(0, protocol.getBodyLength(null, ByteOrder.BIG_ENDIAN));
        // A null or too-short header (3 bytes here) yields 0 rather than an exception.
        assertEquals(0, protocol.getBodyLength(new byte[]{0, 0, 4}, ByteOrder.BIG_ENDIAN));
    }

    @Test
    public void pulseReadsBackAsHeaderAndFourZeroBytes() {
        CamReaderProtocol protocol = new CamReaderProtocol();
        byte[] pulse = new CamPulseData().parse();
        int headerLength = protocol.getHeaderLength();
        // Only the header bytes are passed in. The header plus the body length read from it must
        // cover the whole pulse, leaving no trailing bytes.
        int bodyLength = protocol.getBodyLength(Arrays.copyOf(pulse, headerLength),
                ByteOrder.BIG_ENDIAN);
        assertEquals(pulse.length, headerLength + bodyLength);
        assertArrayEquals(new byte[4], Arrays.copyOfRange(pulse, headerLength, pulse.length));
    }
}
