/*
 * Encodes the open-settings response as one TLV element under the open-settings response tag,
 * whose value holds the status code followed by each optional extension in list order.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.command;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.client.uaf.authenticator.tag.AuthenticatorTagType;
import com.zennelor.nexsign.client.uaf.authenticator.tag.Commands;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagStatusCode;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension;

import java.util.List;

public final class OpenSettingsCommandResponse extends Commands {
    private static final short TAG_CMD = AuthenticatorTagType.TAG_UAFV1_OPEN_SETTINGS_CMD_RESPONSE;

    /**
     * This field is not final because encode reassigns it with the checked reference returned by
     * checkNotNull.
     */
    private TagStatusCode mTagStatusCode;
    private final List<Extension> mTagExtensionList;

    private OpenSettingsCommandResponse(TagStatusCode statusCode, List<Extension> extensionList) {
        super(TAG_CMD);
        mTagStatusCode = statusCode;
        mTagExtensionList = extensionList;
    }

    public static OpenSettingsCommandResponse newBuilder(TagStatusCode statusCode, List<Extension> extensionList) {
        return new OpenSettingsCommandResponse(statusCode, extensionList);
    }

    @Override
    public byte[] encode() {
        TlvEncoder tlvEncoder;

        // A null status code throws NullPointerException here, before any encoder exists, so the
        // required status can never be silently omitted.
        mTagStatusCode = Preconditions.checkNotNull(mTagStatusCode, "mTagStatusCode is NULL");

        tlvEncoder = TlvEncoder.newEncoder(TAG_CMD);
        tlvEncoder.putValue(mTagStatusCode.encode());

        // Extensions follow the status code. A null or empty list leaves the status code as the
        // only value.
        if (null != mTagExtensionList) {
            for (Extension extension : mTagExtensionList) {
                tlvEncoder.putValue(extension.encode());
            }
        }

        return tlvEncoder.encode();
    }

}
