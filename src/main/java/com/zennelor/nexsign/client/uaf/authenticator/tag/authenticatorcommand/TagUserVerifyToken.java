/*
 * Wraps the user-verification token bytes and serializes them as one TLV element under the
 * verify-token tag, with the token bytes as its value.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.client.uaf.authenticator.tag.AuthenticatorTagType;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

public class TagUserVerifyToken {
    private static final short TAG = AuthenticatorTagType.TAG_USERVERIFY_TOKEN;

    private byte[] mUserVerifyToken;

    public TagUserVerifyToken(byte[] verifyToken) {
        mUserVerifyToken = verifyToken;
    }

    public byte[] encode() {
        // The constructor accepts null, and null is rejected only at encode time, with
        // NullPointerException, before the encoder is created.
        mUserVerifyToken = Preconditions.checkNotNull(mUserVerifyToken, "mUserVerifyTokens is NULL");

        return TlvEncoder.newEncoder(TAG)
                .putValue(mUserVerifyToken)
                .encode();
    }
}
