/*
 * Wraps a byte array that goes through ByteArrays.copy when stored and on each getBytes call, and
 * passes false to BytesBase.
 */
package bytes.wrap;

import arrays.ByteArrays;
import base.BytesBase;

public class MutableBytes extends BytesBase {
    public final byte[] bytes;

    public MutableBytes(byte[] bytes) {
        super(false);
        this.bytes = ByteArrays.copy(bytes);
    }

    public byte[] getBytes() {
        return ByteArrays.copy(bytes);
    }
}
