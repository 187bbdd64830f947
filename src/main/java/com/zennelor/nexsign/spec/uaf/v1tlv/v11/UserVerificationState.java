/*
 * Wraps a user verification state as a TLV element under tag 0x0106. It can be built empty, from a
 * parsed Tlv, or from raw bytes. encode checks the length and then writes the tag and value
 * through TlvEncoder.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv.v11;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;
import com.zennelor.nexsign.spec.uaf.v1tlv.Tag;

public class UserVerificationState implements Tag {

    private static short tag = 0x0106;

    /**
     * User verification state; 32 bytes when present.
     */
    private byte[] uvs;

    public UserVerificationState() { }

    /**
     * Stores the value without a length check, so a wrong length only fails later in validate or
     * encode.
     */
    public UserVerificationState(Tlv tlv) {
        this.uvs = tlv.getValue();
    }

    /**
     * Builds a Tlv under this class's tag, delegates to the Tlv constructor, then validates the
     * stored value.
     */
    public UserVerificationState(byte[] bytes) {
        this(Tlv.newTlv(tag, bytes));
        validate();
    }

    public byte[] encode() {
        validate();

        return TlvEncoder.newEncoder(tag)
                .putBytes(uvs)
                .encode();
    }

    public byte[] getValue() {
        return uvs;
    }

    public UserVerificationState setValue(byte[] value) {
        this.uvs = value;
        return this;
    }

    @Override
    public void validate() {
        // Null passes. Any other length than 32, for example 16, throws IllegalStateException.
        if (uvs != null)
            Preconditions.checkState(
                    uvs.length == 32,
                    "UVS length isn\'tools 32 but " + this.uvs.length);
    }
}
