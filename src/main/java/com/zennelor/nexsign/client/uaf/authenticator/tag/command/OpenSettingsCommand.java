/*
 * Builds the open-settings command. The factory stores an authenticator index and optional
 * extensions, and encode writes the index followed by each extension inside one TLV element under
 * the open-settings command tag.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.command;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.client.uaf.authenticator.tag.AuthenticatorTagType;
import com.zennelor.nexsign.client.uaf.authenticator.tag.Commands;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorIndex;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension;

import java.util.List;

public final class OpenSettingsCommand extends Commands {
    private static final short TAG_CMD = AuthenticatorTagType.TAG_UAFV1_OPEN_SETTINGS_CMD;

    /**
     * This field is not final because encode reassigns it with the result of the null check, which
     * returns the same reference.
     */
    private TagAuthenticatorIndex mTagAuthenticatorIndex;
    private final List<Extension> mTagExtensionList;

    private OpenSettingsCommand(TagAuthenticatorIndex authenticatorIndex, List<Extension> extensionList) {
        super(TAG_CMD);
        mTagAuthenticatorIndex = authenticatorIndex;
        mTagExtensionList = extensionList;
    }

    public static OpenSettingsCommand newBuilder(TagAuthenticatorIndex authenticatorIndex, List<Extension> extensionList) {
        return new OpenSettingsCommand(authenticatorIndex, extensionList);
    }

    @Override
    public byte[] encode() {
        TlvEncoder tlvEncoder;

        // A null index throws NullPointerException before the encoder is created, so no partial
        // message is ever built.
        mTagAuthenticatorIndex = Preconditions.checkNotNull(mTagAuthenticatorIndex, "mTagAuthenticatorIndex is NULL");

        tlvEncoder = TlvEncoder.newEncoder(TAG_CMD);
        tlvEncoder.putValue(mTagAuthenticatorIndex.encode());

        // A null extension list is treated as empty. Otherwise each extension is appended after
        // the index, in list order.
        if (null != mTagExtensionList) {
            for (Extension extension : mTagExtensionList) {
                tlvEncoder.putValue(extension.encode());
            }
        }

        return tlvEncoder.encode();
    }

}
