/*
 * Wraps signature bytes as one TLV element that can be parsed from a Tlv, set directly or encoded
 * under its tag.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

public class Signature implements Tag {
    private static short tag = 0x2E06;

    private byte[] signature;

    public Signature() {
        // do nothing
    }

    public Signature(byte[] signature) {
        this(Tlv.newTlv(tag, signature));
    }

    public Signature(Tlv tlv) {
        this.signature = tlv.getValue();

        // Validates immediately, so a Tlv with an empty value throws here.
        validate();
    }

    public byte[] encode() {
        validate();

        return TlvEncoder.newEncoder(tag)
                .putValue(this.signature)
                .encode();
    }

    public byte[] getValue() {
        return signature;
    }

    public Signature setValue(byte[] signature) {
        this.signature = signature;

        return this;
    }

    @Override
    public void validate() {
        Preconditions.checkState(this.signature != null, "signature is NULL");
        // Rejects both null and empty signatures. Null is tested first, so length is only read on
        // an array.
        Preconditions.checkState(this.signature.length != 0, "signature is EMPTY");
    }
}
