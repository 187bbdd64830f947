/*
 * Encodes tag-length-value records in little-endian order: a 2-byte tag, a 2-byte length, then the
 * value.
 */
package com.zennelor.nexsign.client.uma.devkit.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 *  TLV 처리하는 클래스입니다.
 * */
public class TlvUtil {

    /**
     * Always 8 bytes with length 4.
     */
    public static byte[] getTlv(int tag, int value) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putShort((short)tag);
        buffer.putShort((short)4);
        buffer.putInt(value);

        return buffer.array();
    }

    /**
     * Always 6 bytes with length 2; for example tag 10504 with value 1 gives 08 29 02 00 01 00.
     */
    public static byte[] getTlv(int tag, short value) {
        ByteBuffer buffer = ByteBuffer.allocate(6);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putShort((short)tag);
        buffer.putShort((short)2);
        buffer.putShort(value);

        return buffer.array();
    }

    /**
     * Output is value.length + 4 bytes, and the length field holds value.length.
     */
    public static byte[] getTlv(int tag, byte[] value) {
        ByteBuffer buffer = ByteBuffer.allocate(value.length + 4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putShort((short)tag);
        buffer.putShort((short)value.length);
        buffer.put(value);

        return buffer.array();
    }
}
