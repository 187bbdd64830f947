/*
 * Builds one tag-length-value record in a fixed 8 KiB little-endian buffer. The constructor writes
 * the tag and reserves two length bytes, the put methods append the body, and encode fills in the
 * length and copies out the bytes.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class TlvEncoder {

    private final ByteBuffer buffer = ByteBuffer.allocate(1024 * 8);

    /**
     * The position moves to 4 after the tag, leaving bytes 2-3 for the length that encode writes
     * later.
     */
    private TlvEncoder(short tag) {
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(tag);
        ((Buffer) buffer).position(4);
    }

    public static TlvEncoder newEncoder(short tag) {
        return new TlvEncoder(tag);
    }

    public byte[] encode() {
        // The body length excludes the 4-byte header: a tag, a putUint16 and a putBytes of 3 bytes
        // leave position 11, so the length is 2+2+3=7.
        short moveSize = (short) (buffer.position() - 4);
        buffer.putShort(2, moveSize);
        // The absolute putShort above does not move the position, so encode can be called again
        // after more puts.
        return Arrays.copyOfRange(buffer.array(), 0, buffer.position());
    }

    public TlvEncoder putByte(byte value) {
        buffer.put(value);
        return this;
    }

    public TlvEncoder putBytes(byte[] value) {
        // Prefixes the bytes with a two-byte length, unlike putValue, which writes them raw.
        // Appending past 8192 bytes throws BufferOverflowException.
        buffer.putShort((short) value.length);
        buffer.put(value);
        return this;
    }

    public TlvEncoder putUint16(short value) {
        buffer.putShort(value);
        return this;
    }

    /**
     * uint32 타입을 별도로 다루지 않고 그냥 signed 로 처리함.
     *
     * @param value
     *            uint32 타입의 integer value
     */
    public TlvEncoder putUint32(int value) {
        buffer.putInt(value);
        return this;
    }

    public TlvEncoder putValue(byte[] value) {
        buffer.put(value);
        return this;
    }

}
