/*
 * Models the key registration data block, which holds six required child elements and three
 * optional ones. The Tlv constructor splits a parsed Tlv into typed children, validates them and
 * keeps the received bytes. In the other direction, setValue fills the fields and encode writes
 * them back in a fixed order under the block's tag. Both paths share the encoded field as a cache.
 * Getters expose child values either raw or as base64url text.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;
import com.zennelor.nexsign.spec.uaf.v1tlv.v11.UserVerificationIndex;
import com.zennelor.nexsign.spec.uaf.v1tlv.v11.UserVerificationState;

public class Krd implements Tag {
    private static short tag = 0x3E03;

    /**
     * Filled by the Tlv constructor or by the first encode call. From then on encode returns it
     * unchanged, even if setValue replaces fields afterwards.
     */
    private byte[] encoded;

    private Aaid aaid;
    private AssertionInfo assertionInfo;
    private FinalChallenge finalChallenge;
    private KeyId keyId;
    private Counters counters;
    private PubKey publicKey;
    private UserVerificationIndex userVerificationIndex;
    private UserVerificationState userVerificationState;
    private Extension extension;

    public Krd() {
        // do nothing
    }

    /**
     * Treats the bytes as the block's value, wraps them with the block's tag, and then parses them
     * through the Tlv constructor.
     */
    public Krd(byte[] bytes) {
        this(Tlv.newTlv(tag, bytes));
    }

    public Krd(Tlv tlv) {
        // Required children are read unconditionally, and each child class validates its own
        // value. AssertionInfo and Counters get the "Reg" label here, where SignedData passes
        // "Auth".
        this.aaid = new Aaid(tlv.getChildTlv((short) 0x2E0B));
        this.assertionInfo = new AssertionInfo(tlv.getChildTlv((short) 0x2E0E), "Reg");
        this.finalChallenge = new FinalChallenge(tlv.getChildTlv((short) 0x2E0A));
        this.keyId = new KeyId(tlv.getChildTlv((short) 0x2E09));
        this.counters = new Counters(tlv.getChildTlv((short) 0x2E0D), "Reg");
        this.publicKey = new PubKey(tlv.getChildTlv((short) 0x2E0C));

        // Optional children are parsed only when present, so an absent one leaves its field null
        // and encode skips it.
        if (tlv.hasChildTlv((short) 0x0104)) {
            this.userVerificationIndex = new UserVerificationIndex(tlv.getChildTlv((short) 0x0104));
        }

        if (tlv.hasChildTlv((short) 0x0106)) {
            this.userVerificationState = new UserVerificationState(tlv.getChildTlv((short) 0x0106));
        }

        if (tlv.hasChildTlv((short) 0x3E12)) {
            // The extension child is parsed as Extension2 and stored through the Extension type.
            this.extension = new Extension2(tlv.getChildTlv((short) 0x3E12));
        }

        // Runs before the bytes are cached, so a block that breaks a check throws and nothing is
        // kept.
        validate();

        // Keeps the received encoding, so encode returns the original bytes rather than a rebuilt
        // copy.
        this.encoded = tlv.encode();
    }

    public byte[] encode() {
        if (encoded != null) {
            return encoded;
        }

        validate();

        // Writes aaid, assertion info, final challenge, key id, counters and public key in that
        // order, then any optional children that are present. Each child's encode runs its own
        // validate.
        final TlvEncoder encoder = TlvEncoder.newEncoder(tag)
                .putValue(this.aaid.encode())
                .putValue(this.assertionInfo.encode())
                .putValue(this.finalChallenge.encode())
                .putValue(this.keyId.encode())
                .putValue(this.counters.encode())
                .putValue(this.publicKey.encode());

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

    public String getAaid() {
        // Decodes the raw AAID bytes with the platform default charset.
        return new String(this.aaid.getValue(), 0, this.aaid.getValue().length);
    }

    public AssertionInfo getAssertionInfo() {
        return assertionInfo;
    }

    public String getEncodedFinalChallenge() {
        // Uses padded base64url, so a 32-byte challenge gives 44 characters ending in '='.
        return BaseEncoding.base64Url().encode(this.finalChallenge.getValue());
    }

    public String getEncodedKeyId() {
        // Uses unpadded base64url, so a 32-byte key id gives 43 characters instead of 44.
        return BaseEncoding.base64Url().omitPadding().encode(this.keyId.getValue());
    }

    public String getEncodedPublicKey() {
        return BaseEncoding.base64Url().omitPadding().encode(publicKey.getValue());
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

    public byte[] getPublicKey() {
        return this.publicKey.getValue();
    }

    public byte[] getRawAaid() {
        return this.aaid.getValue();
    }

    public int getRegCounter() {
        return this.counters.getRegCounter();
    }

    public int getSignCounter() {
        return this.counters.getSignCounter();
    }

    public byte[] getUserVerificationIndex() {
        // Returns null, not an empty array, when the optional child was absent.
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

    public Krd setValue(final Aaid aaid,
                        final AssertionInfo assertionInfo,
                        final FinalChallenge finalChallenge,
                        final KeyId keyId,
                        final Counters counters,
                        final PubKey publicKey) {
        return setValue(aaid, assertionInfo, finalChallenge, keyId, counters, publicKey, null);
    }

    public Krd setValue(final Aaid aaid,
                        final AssertionInfo assertionInfo,
                        final FinalChallenge finalChallenge,
                        final KeyId keyId,
                        final Counters counters,
                        final PubKey publicKey,
                        final Extension extension) {
        // Both shorter overloads end in the full overload, passing null for every optional part
        // they omit.
        return setValue(aaid, assertionInfo, finalChallenge, keyId, counters, publicKey, null, null, extension);
    }

    public Krd setValue(final Aaid aaid,
                        final AssertionInfo assertionInfo,
                        final FinalChallenge finalChallenge,
                        final KeyId keyId,
                        final Counters counters,
                        final PubKey publicKey,
                        final UserVerificationIndex userVerificationIndex,
                        final UserVerificationState userVerificationState,
                        final Extension extension) {
        // Stores the references as given and runs no checks; validate runs later, when encode
        // builds the bytes.
        this.aaid = aaid;
        this.assertionInfo = assertionInfo;
        this.finalChallenge = finalChallenge;
        this.keyId = keyId;
        this.counters = counters;
        this.publicKey = publicKey;
        this.userVerificationIndex = userVerificationIndex;
        this.userVerificationState = userVerificationState;
        this.extension = extension;

        return this;
    }

    @Override
    public void validate() {
        Preconditions.checkState(this.aaid != null, "aaid is NULL");
        Preconditions.checkState(this.assertionInfo != null, "assertionInfo is NULL");
        Preconditions.checkState(this.finalChallenge != null, "challenge is NULL");
        Preconditions.checkState(this.keyId != null, "keyId is NULL");
        Preconditions.checkState(this.counters != null, "counters is NULL");
        Preconditions.checkState(this.publicKey != null, "publicKey is NULL");
        // The null checks come first, so assertionInfo is never null when it is read here. Only
        // authentication mode 1 is accepted, and the optional children are not checked.
        Preconditions.checkState(1 == this.assertionInfo.getAuthenticationMode(), "Unsupported AuthenticationMode= " + this.assertionInfo.getAuthenticationMode());
    }
}
