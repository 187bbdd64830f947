/*
 * Wraps a transaction content hash as one TLV element that can be parsed from a Tlv, set directly
 * or encoded under its tag.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

public class TransactionContentHash implements Tag {
    private static short tag = 0x2E10;

    private byte[] tcHash;

    public TransactionContentHash() {
        // do nothing
    }

    public TransactionContentHash(byte[] tcHash) {
        this(Tlv.newTlv(tag, tcHash));
    }

    public TransactionContentHash(Tlv tlv) {
        this.tcHash = tlv.getValue();

        validate();
    }

    public byte[] encode() {
        validate();

        return TlvEncoder.newEncoder(tag)
                .putBytes(this.tcHash)
                .encode();
    }

    public byte[] getValue() {
        return tcHash;
    }

    public TransactionContentHash setValue(byte[] tcHash) {
        this.tcHash = tcHash;

        return this;
    }

    @Override
    public void validate() {
        // Only null is rejected, so an empty hash is valid here. SignedData relies on this,
        // because it requires an empty hash in mode 0x01.
        Preconditions.checkState(this.tcHash != null, "tcHash is NULL");
    }
}
