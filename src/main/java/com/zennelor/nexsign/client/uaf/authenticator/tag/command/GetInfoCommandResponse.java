/*
 * Encodes the get-info response. The factory captures a status code, an API version, a list of
 * authenticator-info tags and optional extensions, and encode nests them in that order inside one
 * TLV element under the get-info response tag. Each authenticator-info entry becomes its own
 * value, so a response describing two authenticators carries two consecutive info elements between
 * the version and any extensions.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.command;

import com.zennelor.nexsign.client.uaf.authenticator.tag.AuthenticatorTagType;
import com.zennelor.nexsign.client.uaf.authenticator.tag.Commands;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagApiVersion;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorInfo;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagStatusCode;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension;

import java.util.List;

public final class GetInfoCommandResponse extends Commands {
    private static final short TAG_CMD = AuthenticatorTagType.TAG_UAFV1_GETINFO_CMD_RESPONSE;

    private final TagStatusCode mTagStatusCode;
    private final TagApiVersion mTagApiVersion;
    private final List<TagAuthenticatorInfo> mTagAuthenticatorInfoList;
    private final List<Extension> mTagExtensionList;

    private GetInfoCommandResponse(TagStatusCode statusCode,
                                   TagApiVersion apiVersion,
                                   List<TagAuthenticatorInfo> authenticatorInfoList,
                                   List<Extension> extensionList) {
        super(TAG_CMD);
        mTagStatusCode = statusCode;
        mTagApiVersion = apiVersion;
        mTagAuthenticatorInfoList = authenticatorInfoList;
        mTagExtensionList = extensionList;
    }

    /**
     * Nothing is validated here. Encode dereferences the status code, the API version and the info
     * list without null checks, so any of them being null throws NullPointerException there. Only
     * the extension list may be null.
     */
    public static GetInfoCommandResponse newBuilder(TagStatusCode statusCode,
                                                    TagApiVersion apiVersion,
                                                    List<TagAuthenticatorInfo> authenticatorInfoList,
                                                    List<Extension> extensionList) {
        return new GetInfoCommandResponse(statusCode, apiVersion, authenticatorInfoList, extensionList);
    }

    @Override
    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(TAG_CMD);

        // The status code and the API version always lead the payload, in this order.
        tlvEncoder.putValue(mTagStatusCode.encode());
        tlvEncoder.putValue(mTagApiVersion.encode());
        // Entries are written in list order. An empty list is accepted and writes no info
        // elements, leaving the version directly before the extensions.
        for (TagAuthenticatorInfo tagAuthenticatorInfo : mTagAuthenticatorInfoList) {
            tlvEncoder.putValue(tagAuthenticatorInfo.encode());
        }

        // Extensions come last. A null list is skipped, just like an empty one.
        if (null != mTagExtensionList) {
            for (Extension extension : mTagExtensionList) {
                tlvEncoder.putValue(extension.encode());
            }
        }

        return tlvEncoder.encode();
    }

}
