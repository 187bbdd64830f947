/*
 * Builds the deregister command. The static factory captures the child tags, and encode writes
 * their encodings as nested values inside one TLV element under the deregister command tag. The
 * wire order is authenticator index, optional app ID, key-handle access token, optional key ID,
 * and then each extension in list order. All fields are final and only encode reads them.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.command;

import com.zennelor.nexsign.client.uaf.authenticator.tag.AuthenticatorTagType;
import com.zennelor.nexsign.client.uaf.authenticator.tag.Commands;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAppId;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorIndex;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyHandleAccessToken;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyId;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension;

import java.util.List;

public final class DeregisterCommand extends Commands {
    private static final short TAG_CMD = AuthenticatorTagType.TAG_UAFV1_DEREGISTER_CMD;

    private final TagAuthenticatorIndex mTagAuthenticatorIndex;
    private final TagAppId mTagAppId;
    private final TagKeyHandleAccessToken mTagKeyHandleAccessToken;
    private final TagKeyId mTagKeyId;
    private final List<Extension> mTagExtensionList;

    private DeregisterCommand(TagAppId appId, TagAuthenticatorIndex authenticatorIndex, TagKeyId keyId,
                              TagKeyHandleAccessToken keyHandleAccessToken,
                              List<Extension> extensionList) {
        super(TAG_CMD);
        mTagAppId = appId;
        mTagAuthenticatorIndex = authenticatorIndex;
        mTagExtensionList = extensionList;
        mTagKeyHandleAccessToken = keyHandleAccessToken;
        mTagKeyId = keyId;
    }

    /**
     * Despite its name, this returns the finished command; there is no separate build step. Any
     * argument may be null here. Encode skips only a null app ID, key ID or extension list, so a
     * null authenticator index or access token throws NullPointerException there.
     */
    public static DeregisterCommand newBuilder(TagAppId appId,
                                               TagAuthenticatorIndex authenticatorIndex,
                                               TagKeyId keyId,
                                               TagKeyHandleAccessToken keyHandleAccessToken,
                                               List<Extension> extensionList) {
        return new DeregisterCommand(appId, authenticatorIndex, keyId, keyHandleAccessToken, extensionList);
    }

    @Override
    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(TAG_CMD);

        // The authenticator index is written first and unconditionally, so the index always leads
        // the payload.
        tlvEncoder.putValue(mTagAuthenticatorIndex.encode());

        // The app ID is optional. When it is null, the access token directly follows the index.
        if (null != mTagAppId) {
            tlvEncoder.putValue(mTagAppId.encode());
        }

        // The access token is written unconditionally, between the optional app ID and the
        // optional key ID.
        tlvEncoder.putValue(mTagKeyHandleAccessToken.encode());
        if (null != mTagKeyId) {
            tlvEncoder.putValue(mTagKeyId.encode());
        }

        // A null extension list and an empty one both add nothing. Otherwise each extension is
        // appended after all the fixed tags, in list order.
        if (null != mTagExtensionList) {
            for (Extension extension : mTagExtensionList) {
                tlvEncoder.putValue(extension.encode());
            }
        }

        return tlvEncoder.encode();
    }

}
