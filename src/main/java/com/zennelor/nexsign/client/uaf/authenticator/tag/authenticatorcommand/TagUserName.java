/*
 * Wraps a raw user-name byte array and serializes it as a single TLV element under the user-name
 * tag, with the bytes passed through unchanged as the element's value.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.client.uaf.authenticator.tag.AuthenticatorTagType;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

public class TagUserName {
    private static final short TAG = AuthenticatorTagType.TAG_USERNAME;
    private static final short MAX_USERNAME_LENGTH = 128;

    private byte[] mUserName;

    public TagUserName(byte[] username) {
        mUserName = username;
    }

    public byte[] encode() {
        // The constructor accepts null, so a missing name is caught only here, where Guava throws
        // NullPointerException before any encoder is created.
        mUserName = Preconditions.checkNotNull(mUserName, "mUserName is NULL");

        return TlvEncoder.newEncoder(TAG)
                .putValue(mUserName)
                .encode();
    }
}
