/*
 * Parses or builds the full basic attestation container under tag 0x3E07, made of one signature
 * child (0x2E06) and one or more certificate children (0x2E05). The parsing constructor wraps each
 * child in its class, validates, and keeps the exact input encoding, which encode then returns
 * instead of rebuilding. Objects built with setValue encode the signature first, then the
 * certificates in list order.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

import java.util.ArrayList;
import java.util.List;

/*
 * AttestationBasicFull Tag: 0x3E07
 */
public class AttestationBasicFull implements Tag {

    private static short tag = 0x3E07;

    private Signature signature;                    // Signature
    private List<AttestationCert> attestationCertList;  // certs
    /**
     * Set only by the parsing constructor; while it is non-null, encode returns it and setValue
     * has no effect on the output.
     */
    private byte[] encoded;

    public AttestationBasicFull() {
    }

    public AttestationBasicFull(byte[] buffer) {
        this(Tlv.newTlv(tag, buffer));
    }

    public AttestationBasicFull(Tlv attestationBasicFullTlv) {
        this.signature = new Signature(attestationBasicFullTlv.getChildTlv((short) 0x2E06));

        // Every child with the certificate tag is kept, in received order; with zero such children
        // the list is empty and validate throws.
        List<Tlv> tlvList = attestationBasicFullTlv.getChildTlvList((short) 0x2E05);
        this.attestationCertList = new ArrayList<>();
        for (Tlv tlv : tlvList) {
            this.attestationCertList.add(new AttestationCert(tlv));
        }

        validate();
        this.encoded = attestationBasicFullTlv.encode();
    }

    public byte[] encode() {
        byte[] encoded = this.encoded;
        if (encoded == null) {
            validate();
            TlvEncoder encoder = TlvEncoder.newEncoder(tag)
                .putValue(this.signature.encode());

            for (AttestationCert attestationCert: this.attestationCertList) {
                encoder.putValue(attestationCert.encode());
            }
            // The built encoding goes to a local, not the field, so each call builds it again.
            encoded = encoder.encode();
        }

        return encoded;
    }

    public byte[] getAttestationCert() {
        // Returns only the first certificate; an empty list set through setValue throws
        // IndexOutOfBoundsException here.
        return this.attestationCertList.get(0).getValue();
    }

    public List<AttestationCert> getAttestationCertList() {
        return this.attestationCertList;
    }

    public byte[] getSignature() {
        return this.signature.getValue();
    }

    public AttestationBasicFull setValue(Signature signature, AttestationCert attestationCert) {
        List<AttestationCert> certList = new ArrayList<>();
        certList.add(attestationCert);
        return setValue(signature, certList);
    }

    public AttestationBasicFull setValue(Signature signature, List<AttestationCert> attestationCertList) {
        this.signature = signature;
        this.attestationCertList = attestationCertList;
        return this;
    }

    public void validate() {
        Preconditions.checkState(this.signature != null, "signature is NULL");

        Preconditions.checkState(this.attestationCertList != null, "attestationCertList is NULL");
        Preconditions.checkState(!this.attestationCertList.isEmpty(), "attestationCert is EMPTY");
    }

}
