/*
 * Wraps a byte array that goes through ByteArrays.copy both when stored and on each getBytes call,
 * and passes true to BytesBase.
 */
package bytes.wrap;

import arrays.ByteArrays;
import base.BytesBase;

public class ImmutableBytes extends BytesBase {
    public final byte[] bytes;

    public ImmutableBytes(byte[] bytes) {
        super(true);
        this.bytes = ByteArrays.copy(bytes);
    }

    public byte[] getBytes() {
        return ByteArrays.copy(bytes);
    }
}
