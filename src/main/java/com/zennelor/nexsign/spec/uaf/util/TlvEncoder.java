/*
 * Builds one little-endian TLV in a fixed 8 KiB buffer. newEncoder writes the tag and reserves two
 * bytes for the length, and the put methods append value bytes in call order. encode then patches
 * the length in and returns a copy of the bytes written so far.
 */
package com.zennelor.nexsign.spec.uaf.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * <p>Class that provides functions to encode a message in TLV format.</p>
 */
public final class TlvEncoder {    
    /**
     * Encode a TLV.
     * @param tag
     */
    private TlvEncoder(short tag) {
        buffer.putShort(tag);
        // Advance past the length field since we want to set it later
        ((Buffer) buffer).position(TLV_HEADER_LEN);
    }
    
    /**
     * @param tag
     * @return a TlvEncoder
     */
    public static TlvEncoder newEncoder(short tag) {
        return new TlvEncoder(tag);
    }
    
    public byte[] encode() {
        // Only value bytes are counted: after the tag and one putUint16 the position is 6, so 2 is
        // written at index 2. The absolute put leaves the position unchanged, so 6 bytes are
        // returned and later puts still append.
        short length = (short) (buffer.position() - TLV_HEADER_LEN);
        buffer.putShort(TAG_WIDTH, length);
        return Arrays.copyOfRange(buffer.array(), 0, buffer.position());
    }
    
    public TlvEncoder putByte(byte val) {
        buffer.put(val);
        return this;
    }
    
    public TlvEncoder putBytes(byte[] data) {
        buffer.put(data);
        return this;
    }
    
    public TlvEncoder putUint16(short val) {
        buffer.putShort(val);
        return this;
    }
    
    public TlvEncoder putUint32(int val) {
        buffer.putInt(val);
        return this;
    }
    
    public TlvEncoder putValue(byte[] value) {
        buffer.put(value);
        return this;
    }
    
    private final ByteBuffer buffer = ByteBuffer.allocate(MAX_TLV_LEN).order(BYTE_ORDER);
    
    private static final int LENGTH_WIDTH = Short.BYTES;
    private static final int TAG_WIDTH = Short.BYTES;
    private static final int TLV_HEADER_LEN = TAG_WIDTH + LENGTH_WIDTH;
    
    /**
     * Writing past 8192 bytes in total throws BufferOverflowException; this cap also keeps the
     * value length, at most 8188, within a short.
     */
    private static final int MAX_TLV_LEN = 8 * 1024;
    private static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;
}
