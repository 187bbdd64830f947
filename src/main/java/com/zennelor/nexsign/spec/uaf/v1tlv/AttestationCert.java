/*
 * Holds one attestation certificate as opaque bytes under tag 0x2E05, rejecting null or
 * zero-length values when parsed and before encoding.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

/*
 * AttestationCert Tag: 0x2E05
 */
public class AttestationCert implements Tag {

    private static short tag = 0x2E05;

    private byte[] attestationCert;		 // Authenticator attestation certificate

    public AttestationCert() {
    }

    public AttestationCert(byte[] attestationCert) {
        // Goes through the Tlv constructor, so a raw byte array is validated too; an empty array
        // throws IllegalStateException.
        this(Tlv.newTlv(tag, attestationCert));
    }

    public AttestationCert(Tlv attestationCertTlv) {
        this.attestationCert = attestationCertTlv.getValue();
        validate();
    }

    public byte[] encode() {
        validate();
        return TlvEncoder.newEncoder(tag)
            .putValue(this.attestationCert)
            .encode();
    }

    public byte[] getValue() {
        // Returns the stored array itself, so a caller's changes to it show in later encodes.
        return this.attestationCert;
    }

    public AttestationCert setValue(byte[] attestationCert) {
        this.attestationCert = attestationCert;
        return this;
    }

    public void validate() {
        Preconditions.checkState(this.attestationCert != null, "certificate is NULL");
        Preconditions.checkState(this.attestationCert.length != 0, "certificate is EMPTY");
    }

}
