/*
 * Holds a public key as one TLV element that can be parsed from a Tlv, set directly or encoded
 * under its tag, with validate run on parse and encode.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

public class PubKey implements Tag {
    private static short tag = 0x2E0C;

    private byte[] pubKey;

    public PubKey() {
        // do nothing
    }

    public PubKey(byte[] pubKey) {
        this(Tlv.newTlv(tag, pubKey));
    }

    public PubKey(Tlv tlv) {
        this.pubKey = tlv.getValue();

        validate();
    }

    public byte[] encode() {
        validate();

        return TlvEncoder.newEncoder(tag)
                .putBytes(this.pubKey)
                .encode();
    }

    public byte[] getValue() {
        return pubKey;
    }

    public PubKey setValue(byte[] pubKey) {
        this.pubKey = pubKey;

        return this;
    }

    @Override
    public void validate() {
        Preconditions.checkState(this.pubKey != null, "pubKey is NULL");
        // Unlike KeyId, an empty key is rejected. The null check comes first, so length is never
        // read on a null array.
        Preconditions.checkState(this.pubKey.length != 0, "pubKey is EMPTY");
    }
}
