/*
 * Builds the authenticator's reply to a sign request and turns it into bytes. encode() writes the
 * status code first. It then writes either the user name and key handle entries or the assertion,
 * and finally any extensions. Which of those two middle parts is written depends on which one was
 * supplied.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.command;

import com.zennelor.nexsign.client.uaf.authenticator.tag.Commands;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorAssertion;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagStatusCode;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagUserNameAndKeyHandle;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension;

import java.util.List;

public final class SignCommandResponse extends Commands {
    /**
     * Passed both to the superclass and to the encoder, keeping the two in step.
     */
    private static final short TAG_CMD = 0x3603;

    private final TagAuthenticatorAssertion mTagAuthenticatorAssertion;
    private final List<Extension> mTagExtensionList;
    private final TagStatusCode mTagStatusCode;
    /**
     * Used only when the assertion is null; holds the entries that are returned instead of an
     * assertion.
     */
    private final List<TagUserNameAndKeyHandle> mTagUserNameAndKeyHandleList;

    private SignCommandResponse(TagAuthenticatorAssertion tagAuthenticatorAssertion,
                                TagStatusCode tagStatusCode,
                                List<TagUserNameAndKeyHandle> tagUserNameAndKeyHandleList,
                                List<Extension> tagExtensionList) {
        super(TAG_CMD);

        mTagAuthenticatorAssertion = tagAuthenticatorAssertion;
        mTagExtensionList = tagExtensionList;
        mTagStatusCode = tagStatusCode;
        mTagUserNameAndKeyHandleList = tagUserNameAndKeyHandleList;
    }

    /**
     * Passes its arguments through unchecked; a null status code only fails later, in encode().
     */
    public static SignCommandResponse newBuilder(TagAuthenticatorAssertion tagAuthenticatorAssertion,
                                                 TagStatusCode tagStatusCode,
                                                 List<TagUserNameAndKeyHandle> tagUserNameAndKeyHandleList,
                                                 List<Extension> tagExtensionList) {
        return new SignCommandResponse(
                tagAuthenticatorAssertion,
                tagStatusCode,
                tagUserNameAndKeyHandleList,
                tagExtensionList
        );
    }

    @Override public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(TAG_CMD);
        tlvEncoder.putValue(mTagStatusCode.encode());
        // Exactly one of the list and the assertion must be set. For example, two entries with a
        // null assertion encode as status, entry one, entry two, then extensions. If both are set
        // or both are null, neither is written and only the status and extensions remain.
        if (mTagUserNameAndKeyHandleList != null && mTagAuthenticatorAssertion == null) {
            for (TagUserNameAndKeyHandle tagUserNameAndKeyHandle : mTagUserNameAndKeyHandleList) {
                tlvEncoder.putValue(tagUserNameAndKeyHandle.encode());
            }
        } else if (mTagUserNameAndKeyHandleList == null && mTagAuthenticatorAssertion != null) {
            tlvEncoder.putValue(mTagAuthenticatorAssertion.encode());
        }
        // Extensions always come last, after whichever middle part was written; a null list adds
        // nothing.
        if (mTagExtensionList != null) {
            for (Extension tagExtension : mTagExtensionList) {
                tlvEncoder.putValue(tagExtension.encode());
            }
        }
        return tlvEncoder.encode();
    }
}
