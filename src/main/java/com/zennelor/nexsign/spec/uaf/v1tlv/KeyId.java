/*
 * Wraps a key identifier as one TLV element under its own tag. It can be parsed from a Tlv, set
 * directly or encoded back, and validate runs in each direction.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

public class KeyId implements Tag {
    private static short tag = 0x2E09;

    private byte[] keyId;

    public KeyId() {
        // do nothing
    }

    public KeyId(byte[] keyId) {
        this(Tlv.newTlv(tag, keyId));
    }

    public KeyId(Tlv tlv) {
        this.keyId = tlv.getValue();

        validate();
    }

    public byte[] encode() {
        validate();

        return TlvEncoder.newEncoder(tag)
                .putBytes(this.keyId)
                .encode();
    }

    public byte[] getValue() {
        return keyId;
    }

    public KeyId setValue(byte[] keyId) {
        this.keyId = keyId;

        return this;
    }

    @Override
    public void validate() {
        // Only null is rejected, so an empty identifier passes here, unlike PubKey.
        Preconditions.checkState(this.keyId != null, "keyId is NULL");
    }
}
