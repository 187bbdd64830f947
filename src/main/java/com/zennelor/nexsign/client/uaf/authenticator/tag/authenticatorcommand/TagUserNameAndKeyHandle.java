/*
 * Nests two child TLV elements, the user name first and the key handle second, inside one outer
 * TLV element under the combined user-name-and-key-handle tag. Each child is encoded only when
 * this encode runs, not at construction.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.client.uaf.authenticator.tag.AuthenticatorTagType;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

public class TagUserNameAndKeyHandle {
    private static final short TAG = AuthenticatorTagType.TAG_USERNAME_AND_KEYHANDLE;

    private TagKeyHandle mKeyHandle;
    private TagUserName mTlvUserName;

    public TagUserNameAndKeyHandle(TagKeyHandle keyHandle, TagUserName tlvUserName) {
        mKeyHandle = keyHandle;
        mTlvUserName = tlvUserName;
    }

    public byte[] encode() {
        // Both children are checked before either is encoded, so a null child throws
        // NullPointerException before any bytes are produced. TagUserName.encode then applies its
        // own null check to its byte array.
        mTlvUserName = Preconditions.checkNotNull(mTlvUserName, "mTlvUserName is NULL");
        mKeyHandle = Preconditions.checkNotNull(mKeyHandle, "mKeyHandle is NULL");

        // The order of the putValue calls fixes the byte order: the user-name element comes first
        // and the key-handle element second.
        return TlvEncoder.newEncoder(TAG)
                .putValue(mTlvUserName.encode())
                .putValue(mKeyHandle.encode())
                .encode();
    }
}
