/*
 * Holds the authenticator's nonce as raw bytes under tag 0x2E0F and requires at least eight bytes,
 * checked after parsing and again before encoding.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

/*
 * AuthenticatorNonce Tag: 0x2E0F
 */
public class AuthenticatorNonce implements Tag{

    private static short tag = 0x2E0F;

    private byte[] authenticatorNonce;		// Authenticator Nonce

    public AuthenticatorNonce() {
    }

    public AuthenticatorNonce(byte[] authenticatorNonce) {
        // Passing through the Tlv constructor validates raw arrays too, so a seven-byte nonce
        // throws here.
        this(Tlv.newTlv(tag, authenticatorNonce));
    }

    public AuthenticatorNonce(Tlv nonceTlv) {
        this.authenticatorNonce = nonceTlv.getValue();
        validate();
    }

    public byte[] encode() {
        validate();
        return TlvEncoder.newEncoder(tag)
            .putBytes(this.authenticatorNonce)
            .encode();
    }

    public byte[] getValue() {
        return this.authenticatorNonce;
    }

    public AuthenticatorNonce setValue(byte[] authenticatorNonce) {
        // No check here; a short nonce set this way fails only when encode calls validate.
        this.authenticatorNonce = authenticatorNonce;
        return this;
    }

    public void validate() {
        Preconditions.checkState(this.authenticatorNonce != null, "authenticatorNonce is NULL");
        // There is no upper bound: eight bytes pass, and so does any longer value.
        Preconditions.checkState(authenticatorNonce.length >= 8, "Length of Authenticator Nonce MUST be at least 8 bytes");
    }

}
