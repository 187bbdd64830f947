/*
 * Parses or builds the surrogate basic attestation container under tag 0x3E08, which holds only a
 * signature child (0x2E06). Parsing validates and keeps the input bytes, which encode returns
 * unchanged; otherwise encode wraps the signature's own encoding, computing it again on each call.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

/*
 * AttestationBasicSurrogate Tag : 0x3E08
 */
public class AttestationBasicSurrogate implements Tag{

    private static short tag = 0x3E08;

    private Signature signature;
    /**
     * Non-null only after parsing; setValue does not clear it, so it then decides the output.
     */
    private byte[] encoded;

    public AttestationBasicSurrogate() {
    }

    public AttestationBasicSurrogate(byte[] buffer) {
        this(Tlv.newTlv(tag, buffer));
    }

    public AttestationBasicSurrogate(Tlv attestationBasicSurrogateTlv) {
        this.signature = new Signature(attestationBasicSurrogateTlv.getChildTlv((short) 0x2E06));

        validate();
        this.encoded = attestationBasicSurrogateTlv.encode();
    }

    public byte[] encode() {
        byte[] encoded = this.encoded;
        if (encoded == null) {
            validate();
            encoded = TlvEncoder.newEncoder(tag)
                .putValue(this.signature.encode())
                .encode();
        }
        return encoded;
    }

    public byte[] getSignature() {
        return this.signature.getValue();
    }

    public AttestationBasicSurrogate setValue(Signature signature) {
        this.signature = signature;
        return this;
    }

    public void validate() {
        Preconditions.checkState(this.signature != null, "signature is NULL");
    }

}
