/*
 * Wraps a user verification index as a TLV element under tag 0x0104. It can be built empty, from a
 * parsed Tlv, or from raw bytes. encode checks the length and then writes the tag and value
 * through TlvEncoder.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv.v11;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;
import com.zennelor.nexsign.spec.uaf.v1tlv.Tag;

public class UserVerificationIndex implements Tag {

    private static short tag = 0x0104;

    /**
     * User verification index; 32 bytes when present.
     */
    private byte[] uvi;


    public UserVerificationIndex() { }

    /**
     * Takes the value without checking its length, so a wrong length only shows up when validate
     * or encode runs.
     */
    public UserVerificationIndex(Tlv tlv) {
        this.uvi = tlv.getValue();
    }

    /**
     * Wraps the bytes in a Tlv under this class's tag and reuses the Tlv constructor, then
     * validates at once.
     */
    public UserVerificationIndex(byte[] bytes) {
        this(Tlv.newTlv(tag, bytes));
        validate();
    }

    public byte[] encode() {
        validate();

        return TlvEncoder.newEncoder(tag)
                .putBytes(uvi)
                .encode();
    }

    public byte[] getValue() {
        return uvi;
    }

    public UserVerificationIndex setValue(byte[] value) {
        this.uvi = value;
        return this;
    }

    @Override
    public void validate() {
        // A null value passes, so an empty instance validates. A non-null array of, say, 20 bytes
        // throws IllegalStateException from Guava's checkState.
        if (uvi != null)
            Preconditions.checkState(
                    uvi.length == 32,
                    "UVI length isn\'tools 32 but " + this.uvi.length);
    }
}
