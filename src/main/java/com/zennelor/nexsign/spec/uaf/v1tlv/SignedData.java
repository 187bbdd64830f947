/*
 * Models the signed data block of an authentication assertion, which holds seven required child
 * elements and three optional ones. A parsed Tlv is split into typed children, validated, and its
 * bytes cached. In the other direction, setValue fills the fields and encode writes them back in a
 * fixed order, caching the result. validate ties the assertion's authentication mode to the
 * transaction content hash, so the mode and hash passed to setValue must agree before encode is
 * called.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;
import com.zennelor.nexsign.spec.uaf.v1tlv.v11.UserVerificationIndex;
import com.zennelor.nexsign.spec.uaf.v1tlv.v11.UserVerificationState;

public class SignedData implements Tag {
    /**
     * These are the only modes validate accepts; mode 0x01 also requires an empty transaction
     * content hash.
     */
    public static final byte AUTHENTICATION_VERIFIED_USER_MODE = 0X01;
    public static final byte AUTHENTICATION_CONFIRMED_USER_MODE = 0X02;

    private static short tag = 0x3E04;

    /**
     * Set by the Tlv constructor or by the first encode call. Once it is set, encode returns it
     * without reading the fields again.
     */
    private byte[] encoded;

    private Aaid aaid;
    private AssertionInfo assertionInfo;
    private AuthenticatorNonce authnrNonce;
    private FinalChallenge finalChallenge;
    private TransactionContentHash tcHash;
    private KeyId keyId;
    private Counters counters;
    private UserVerificationIndex userVerificationIndex;
    private UserVerificationState userVerificationState;
    private Extension extension;

    public SignedData() {
        // do nothing
    }

    public SignedData(byte[] authData) {
        // Wraps the value bytes with this block's tag before parsing.
        this(Tlv.newTlv(tag, authData));
    }

    public SignedData(Tlv tlv) {
        this.aaid = new Aaid(tlv.getChildTlv((short) 0x2E0B));
        // AssertionInfo and Counters get the "Auth" label here, where Krd passes "Reg".
        this.assertionInfo = new AssertionInfo(tlv.getChildTlv((short) 0x2E0E), "Auth");
        this.authnrNonce = new AuthenticatorNonce(tlv.getChildTlv((short) 0x2E0F));
        this.finalChallenge = new FinalChallenge(tlv.getChildTlv((short) 0x2E0A));
        // The hash child is required even when empty. Whether it must be empty depends on the mode
        // checked in validate.
        this.tcHash = new TransactionContentHash(tlv.getChildTlv((short) 0x2E10));
        this.keyId = new KeyId(tlv.getChildTlv((short) 0x2E09));
        this.counters = new Counters(tlv.getChildTlv((short) 0x2E0D), "Auth");

        // Optional children stay null when absent and are left out of encode.
        if (tlv.hasChildTlv((short) 0x0104)) {
            this.userVerificationIndex = new UserVerificationIndex(tlv.getChildTlv((short) 0x0104));
        }

        if (tlv.hasChildTlv((short) 0x0106)) {
            this.userVerificationState = new UserVerificationState(tlv.getChildTlv((short) 0x0106));
        }

        if (tlv.hasChildTlv((short) 0x3E12)) {
            this.extension = new Extension2(tlv.getChildTlv((short) 0x3E12));
        }

        // Runs before caching, so a block that breaks a check throws and nothing is kept.
        validate();

        this.encoded = tlv.encode();
    }

    public byte[] encode() {
        if (encoded != null) {
            return encoded;
        }

        validate();

        // Writes aaid, assertion info, nonce, final challenge, hash, key id and counters in that
        // order, then any optional children that are present. Each child's encode validates
        // itself.
        TlvEncoder encoder = TlvEncoder.newEncoder(tag)
                .putValue(this.aaid.encode())
                .putValue(this.assertionInfo.encode())
                .putValue(this.authnrNonce.encode())
                .putValue(this.finalChallenge.encode())
                .putValue(this.tcHash.encode())
                .putValue(this.keyId.encode())
                .putValue(this.counters.encode());

        if (this.userVerificationIndex != null) {
            encoder.putValue(this.userVerificationIndex.encode());
        }

        if (this.userVerificationState != null) {
            encoder.putValue(this.userVerificationState.encode());
        }

        if (this.extension != null) {
            encoder.putValue(this.extension.encode());
        }

        encoded = encoder.encode();

        return encoded;
    }

    /**
     * Unlike Krd, returns the Aaid object rather than a String.
     */
    public Aaid getAaid() {
        return this.aaid;
    }

    public AssertionInfo getAssertionInfo() {
        return assertionInfo;
    }

    public byte[] getAuthenticatorNonce() {
        return authnrNonce.getValue();
    }

    public String getEncodedFinalChallenge() {
        // Uses padded base64url, while the key id getter omits padding. For 32 bytes this gives 44
        // characters here and 43 there.
        return BaseEncoding.base64Url().encode(this.finalChallenge.getValue());
    }

    public String getEncodedKeyId() {
        return BaseEncoding.base64Url().omitPadding().encode(this.keyId.getValue());
    }

    public Extension getExtension() {
        return extension;
    }

    public byte[] getFinalChallenge() {
        return finalChallenge.getValue();
    }

    public byte[] getKeyId() {
        return this.keyId.getValue();
    }

    public int getSignCounter() {
        return this.counters.getSignCounter();
    }

    public byte[] getTcHash() {
        return this.tcHash.getValue();
    }

    public byte[] getUserVerificationIndex() {
        // Returns null when the optional child was absent.
        if (this.userVerificationIndex == null) {
            return null;
        }

        return this.userVerificationIndex.getValue();
    }

    public byte[] getUserVerificationState() {
        if (this.userVerificationState == null) {
            return null;
        }

        return this.userVerificationState.getValue();
    }

    public SignedData setValue(final Aaid aaid,
                               final AssertionInfo assertionInfo,
                               final AuthenticatorNonce authnrNonce,
                               final FinalChallenge finalChallenge,
                               final TransactionContentHash tcHash,
                               final KeyId keyId,
                               final Counters counters) {
        return setValue(aaid, assertionInfo, authnrNonce, finalChallenge, tcHash, keyId, counters, null);
    }

    public SignedData setValue(final Aaid aaid,
                               final AssertionInfo assertionInfo,
                               final AuthenticatorNonce authnrNonce,
                               final FinalChallenge finalChallenge,
                               final TransactionContentHash tcHash,
                               final KeyId keyId,
                               final Counters counters,
                               final Extension extension) {
        // Both shorter overloads end in the full overload, passing null for every optional part
        // they omit.
        return setValue(aaid, assertionInfo, authnrNonce, finalChallenge, tcHash, keyId, counters, null, null, extension);
    }

    public SignedData setValue(final Aaid aaid,
                               final AssertionInfo assertionInfo,
                               final AuthenticatorNonce authnrNonce,
                               final FinalChallenge finalChallenge,
                               final TransactionContentHash tcHash,
                               final KeyId keyId,
                               final Counters counters,
                               final UserVerificationIndex userVerificationIndex,
                               final UserVerificationState userVerificationState,
                               final Extension extension) {
        // Stores the references as given with no checks; validate runs later, when encode builds
        // the bytes.
        this.aaid = aaid;
        this.assertionInfo = assertionInfo;
        this.authnrNonce = authnrNonce;
        this.finalChallenge = finalChallenge;
        this.tcHash = tcHash;
        this.keyId = keyId;
        this.counters = counters;
        this.userVerificationIndex = userVerificationIndex;
        this.userVerificationState = userVerificationState;
        this.extension = extension;

        return this;
    }

    @Override
    public void validate() {
        Preconditions.checkState(this.aaid != null, "aaid is NULL");
        Preconditions.checkState(this.assertionInfo != null, "assertionInfo is NULL");
        Preconditions.checkState(this.authnrNonce != null, "authnrNonce is NULL");
        Preconditions.checkState(this.finalChallenge != null, "finalChallenge is NULL");
        Preconditions.checkState(this.tcHash != null, "tcHash is NULL");
        Preconditions.checkState(this.keyId != null, "keyId is NULL");
        Preconditions.checkState(this.counters != null, "counters is NULL");

        // Read only after the null checks above, so assertionInfo cannot be null here.
        byte mode = this.assertionInfo.getAuthenticationMode();

        // Any mode other than 0x01 or 0x02 fails. For example, 0x03 throws with the mode in the
        // message.
        Preconditions.checkState(AUTHENTICATION_VERIFIED_USER_MODE == mode || AUTHENTICATION_CONFIRMED_USER_MODE == mode, "Unsupported AuthenticationMode= " + mode);

        if (AUTHENTICATION_VERIFIED_USER_MODE == mode) {
            // In mode 0x01 a 0-byte hash passes and a 32-byte hash throws. Mode 0x02 accepts a
            // hash of any length.
            Preconditions.checkState(0 == this.tcHash.getValue().length, "This length is 0 if AuthenticationMode == 0x01");
        }
    }
}
