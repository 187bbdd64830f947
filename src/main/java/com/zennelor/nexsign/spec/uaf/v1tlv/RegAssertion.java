/*
 * Models a registration assertion: a Krd block plus one attestation, either full or surrogate.
 * Parsing reads the Krd child, picks the attestation by which child tag is present, validates and
 * caches the received bytes. When the object is built through setValue, the chosen overload
 * records attestationType. encode and validate then switch on that type to write and check only
 * the matching attestation.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

public class RegAssertion implements Tag {
    private static short tag = 0x3E01;

    private byte[] encoded;

    private Krd krd;

    /**
     * Holds the child tag of the chosen attestation, 0x3E07 or 0x3E08. The value 0 means none was
     * chosen, and validate and encode reject it.
     */
    private short attestationType;
    private AttestationBasicFull attestationBasicFull;
    private AttestationBasicSurrogate attestationBasicSurrogate;

    public RegAssertion() {
        // do nothing
    }

    public RegAssertion(byte[] regAssertion) {
        this(Tlv.newTlv(tag, regAssertion));
    }

    public RegAssertion(Tlv tlv) {
        this.krd = new Krd(tlv.getChildTlv((short) 0x3E03));

        // Full attestation wins when both children are present. When neither is present,
        // attestationType stays 0 and validate fails.
        if (tlv.hasChildTlv((short) 0x3E07)) {
            this.attestationType = 0x3E07;
            this.attestationBasicFull = new AttestationBasicFull(tlv.getChildTlv((short) 0x3E07));
        } else if (tlv.hasChildTlv((short) 0x3E08)) {
            this.attestationType = 0x3E08;
            this.attestationBasicSurrogate = new AttestationBasicSurrogate(tlv.getChildTlv((short) 0x3E08));
        }

        validate();

        // Only this constructor fills encoded. An object built through setValue is rebuilt on
        // every encode call.
        this.encoded = tlv.encode();
    }

    public byte[] encode() {
        if (encoded != null) {
            return encoded;
        }

        validate();

        TlvEncoder encoder = null;

        // Writes the Krd first, then the attestation chosen by type. After validate passes the
        // default case cannot be reached, but it keeps encoder from staying null.
        switch (this.attestationType) {
            case 0x3E07:
                encoder = TlvEncoder.newEncoder(tag)
                        .putValue(this.krd.encode())
                        .putValue(this.attestationBasicFull.encode());

                break;

            case 0x3E08:
                encoder = TlvEncoder.newEncoder(tag)
                        .putValue(this.krd.encode())
                        .putValue(this.attestationBasicSurrogate.encode());

                break;

            default:
                throw new IllegalStateException("There is a unknown v1tlv=" + this.attestationType);
        }

        return encoder.encode();
    }

    public AttestationBasicFull getAttestationBasicFull() {
        return attestationBasicFull;
    }

    public AttestationBasicSurrogate getAttestationBasicSurrogate() {
        return attestationBasicSurrogate;
    }

    public short getAttestationType() {
        return attestationType;
    }

    public Krd getKrd() {
        return this.krd;
    }

    public RegAssertion setValue(Krd krd, AttestationBasicFull attestationBasicFull) {
        // Sets the type together with its attestation. A surrogate stored by an earlier call stays
        // in its field but is ignored while the type is full.
        this.attestationType = 0x3E07;
        this.krd = krd;
        this.attestationBasicFull = attestationBasicFull;

        return this;
    }

    public RegAssertion setValue(Krd krd, AttestationBasicSurrogate attestationBasicSurrogate) {
        this.attestationType = 0x3E08;
        this.krd = krd;
        this.attestationBasicSurrogate = attestationBasicSurrogate;

        return this;
    }

    @Override
    public void validate() {
        Preconditions.checkState(this.krd != null, "krd is NULL");

        // Only the attestation that matches the type is required. An unknown type is rejected.
        if (0x3E07 == this.attestationType) {
            Preconditions.checkState(this.attestationBasicFull != null, "attestationBasicFull is NULL");
        } else if (0x3E08 == this.attestationType) {
            Preconditions.checkState(this.attestationBasicSurrogate != null, "attestationBasicSurrogate is NULL");
        } else {
            throw new IllegalStateException("There is a unknown v1tlv=" + this.attestationType);
        }
    }
}
