/*
 * Encodes the register response: the status code, the authenticator assertion, an optional key
 * handle and then each extension, nested in that order inside one TLV element under the register
 * response tag. All fields are fixed at construction through the static factory, and only encode
 * reads them.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.command;

import com.zennelor.nexsign.client.uaf.authenticator.tag.AuthenticatorTagType;
import com.zennelor.nexsign.client.uaf.authenticator.tag.Commands;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorAssertion;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyHandle;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagStatusCode;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension;

import java.util.List;

public final class RegisterCommandResponse extends Commands {
    private static final short TAG_CMD = AuthenticatorTagType.TAG_UAFV1_REGISTER_CMD_RESPONSE;

    private final TagStatusCode mTagStatusCode;
    private final TagAuthenticatorAssertion mTagAuthenticatorAssertion;
    private final TagKeyHandle mTagKeyHandle;
    private final List<Extension> mTagExtensionList;

    private RegisterCommandResponse(TagStatusCode statusCode,
                                    TagAuthenticatorAssertion authenticatorAssertion,
                                    TagKeyHandle keyHandle,
                                    List<Extension> extensionList) {
        super(TAG_CMD);
        mTagStatusCode = statusCode;
        mTagAuthenticatorAssertion = authenticatorAssertion;
        mTagKeyHandle = keyHandle;
        mTagExtensionList = extensionList;
    }

    /**
     * Nothing is validated here. The status code and the assertion must be non-null, or encode
     * throws NullPointerException. The key handle and the extension list may be null.
     */
    public static RegisterCommandResponse newBuilder(TagStatusCode statusCode,
                                                     TagAuthenticatorAssertion authenticatorAssertion,
                                                     TagKeyHandle keyHandle,
                                                     List<Extension> extensionList) {
        return new RegisterCommandResponse(statusCode, authenticatorAssertion, keyHandle, extensionList);
    }

    @Override
    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(TAG_CMD);

        // The status code and the assertion are always the first two values, in this order.
        tlvEncoder.putValue(mTagStatusCode.encode());
        tlvEncoder.putValue(mTagAuthenticatorAssertion.encode());

        // The key handle is optional. When it is null, any extensions directly follow the
        // assertion.
        if (null != mTagKeyHandle) {
            tlvEncoder.putValue(mTagKeyHandle.encode());
        }
        // Extensions come last, in list order. A null list means there are none.
        if (null != mTagExtensionList) {
            for (Extension extension : mTagExtensionList) {
                tlvEncoder.putValue(extension.encode());
            }
        }

        return tlvEncoder.encode();
    }
}
