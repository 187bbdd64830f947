/*
 * Holds an authenticator attestation ID as raw bytes and writes it out as a TLV under tag 0x2E0B,
 * checking it with TypeValidator first.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;

/*
 * Aaid Tag: 0x2E0B
 */
public class Aaid  implements Tag {

    private static short tag = 0x2E0B;

    private byte[] aaid;		// Authenticator Attestation ID

    public Aaid() {
    }

    /**
     * Builds through the Tlv constructor and then validates; the Tlv constructor on its own stores
     * the value unchecked.
     */
    public Aaid(byte[] aaid) {
        this(Tlv.newTlv(tag, aaid));
        validate();
    }

    public Aaid(Tlv aaidTlv) {
        this.aaid = aaidTlv.getValue();
    }

    public byte[] encode() {
        validate();
        return TlvEncoder.newEncoder(tag)
            .putBytes(aaid)
            .encode();
    }

    public byte[] getValue() {
        return aaid;
    }

    public Aaid setValue(byte[] aaid) {
        this.aaid = aaid;
        return this;
    }

    public void validate() {
        Preconditions.checkState(aaid != null, "aaid is NULL");
        // The bytes become a String in the platform default charset before the check.
        Preconditions.checkState(TypeValidator.isValidAaid(new String(aaid)), "aaid is invalid");
    }
}
