/*
 * Parses or builds the authentication assertion under tag 0x3E02: a SignedData child tagged 0x3E04
 * followed by a signature child tagged 0x2E06. Parsing checks that both are present and stores the
 * input bytes so encode can return them as received; built objects encode the signed data and then
 * the signature, rebuilding on every call.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

/*
 * AuthAssertion Tag: 0x3E02
 *
 */
public class AuthAssertion implements Tag {

    private static short tag = 0x3E02;

    private SignedData signedData;			// Signed data
    private Signature signature;                    // Signature
    /**
     * Only the parsing constructor fills this, and setValue leaves it in place, so a parsed
     * assertion keeps encoding its original bytes.
     */
    private byte[] encoded;

    public AuthAssertion() {
    }

    public AuthAssertion(byte[] buffer) {
        this(Tlv.newTlv(tag, buffer));
    }

    public AuthAssertion(Tlv authAssertionTlv) {
        this.signedData = new SignedData(authAssertionTlv.getChildTlv((short) 0x3E04));
        this.signature = new Signature(authAssertionTlv.getChildTlv((short) 0x2E06));

        validate();
        this.encoded = authAssertionTlv.encode();
    }

    public byte[] encode() {
        byte[] encoded = this.encoded;
        if (encoded == null) {
            validate();
            encoded = TlvEncoder.newEncoder(tag)
                .putValue(this.signedData.encode())
                .putValue(this.signature.encode())
                .encode();
        }

        return encoded;
    }

    public byte[] getSignature() {
        return this.signature.getValue();
    }

    public SignedData getSignedData() {
        return this.signedData;
    }

    public AuthAssertion setValue(SignedData signedData, Signature signature) {
        this.signedData = signedData;
        this.signature = signature;
        return this;
    }

    public void validate() {
        Preconditions.checkState(this.signedData != null, "signedData is NULL");
        Preconditions.checkState(this.signature != null, "signature is NULL");
    }

}
