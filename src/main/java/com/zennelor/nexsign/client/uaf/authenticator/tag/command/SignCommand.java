/*
 * Builds an authenticator sign request and turns it into bytes. The static factory stores the
 * given tag objects as they are. encode() opens an encoder with the command tag, asks each stored
 * tag for its own bytes and appends them in a fixed order. That order is set in encode(), not by
 * the order of the constructor arguments. Nothing is checked when the command is built, so a
 * missing required tag only shows up when encode() runs.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.command;

import com.zennelor.nexsign.client.uaf.authenticator.tag.Commands;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAppId;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorIndex;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagFinalChallenge;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyHandle;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyHandleAccessToken;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagTransactionContent;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagUserVerifyToken;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension;

import java.util.List;

public final class SignCommand extends Commands {
    /**
     * Passed to the superclass and to the encoder in encode(), so both always see the same value;
     * changing it changes the outer tag of every encoded request.
     */
    private static final short TAG_CMD = 0x3403;

    private final TagAppId mTagAppId;
    private final TagAuthenticatorIndex mTagAuthenticatorIndex;
    /**
     * May be null, in which case encode() writes no extensions; the list reference is kept as
     * given, not copied.
     */
    private final List<Extension> mTagExtensionList;
    private final TagFinalChallenge mTagFinalChallenge;
    private final TagKeyHandleAccessToken mTagKeyHandleAccessToken;
    /**
     * May be null; like the extension list it is stored by reference, so changes the caller makes
     * later show up in encode().
     */
    private final List<TagKeyHandle> mTagKeyHandleList;
    private final TagTransactionContent mTagTransactionContent;
    private final TagUserVerifyToken mTagUserVerifyToken;

    /**
     * Private, so newBuilder is the only way to create an instance from outside this class.
     */
    private SignCommand(TagAppId tagAppId,
                        TagAuthenticatorIndex tagAuthenticatorIndex,
                        TagFinalChallenge tagFinalChallenge,
                        TagKeyHandleAccessToken tagKeyHandleAccessToken,
                        List<TagKeyHandle> tagKeyHandleList,
                        TagTransactionContent tagTransactionContent,
                        TagUserVerifyToken tagUserVerifyToken,
                        List<Extension> tagExtensionList) {
        super(TAG_CMD);

        mTagAppId = tagAppId;
        mTagAuthenticatorIndex = tagAuthenticatorIndex;
        mTagExtensionList = tagExtensionList;
        mTagFinalChallenge = tagFinalChallenge;
        mTagKeyHandleAccessToken = tagKeyHandleAccessToken;
        mTagKeyHandleList = tagKeyHandleList;
        mTagTransactionContent = tagTransactionContent;
        mTagUserVerifyToken = tagUserVerifyToken;
    }

    /**
     * Returns the finished command directly rather than a builder, and passes every argument
     * through unchecked.
     */
    public static SignCommand newBuilder(TagAppId tagAppId,
                                         TagAuthenticatorIndex tagAuthenticatorIndex,
                                         TagFinalChallenge tagFinalChallenge,
                                         TagKeyHandleAccessToken tagKeyHandleAccessToken,
                                         List<TagKeyHandle> tagKeyHandleList,
                                         TagTransactionContent tagTransactionContent,
                                         TagUserVerifyToken tagUserVerifyToken,
                                         List<Extension> tagExtensionList) {
        return new SignCommand(
                tagAppId,
                tagAuthenticatorIndex,
                tagFinalChallenge,
                tagKeyHandleAccessToken,
                tagKeyHandleList,
                tagTransactionContent,
                tagUserVerifyToken,
                tagExtensionList
        );
    }

    /**
     * Writes authenticator index, app id, final challenge, optional transaction content, access
     * token, optional user verify token, each key handle and then each extension. The four tags
     * that are not null-checked are required: a null one throws NullPointerException here.
     */
    @Override public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(TAG_CMD);
        tlvEncoder.putValue(mTagAuthenticatorIndex.encode());
        tlvEncoder.putValue(mTagAppId.encode());
        tlvEncoder.putValue(mTagFinalChallenge.encode());
        // An absent transaction content is left out entirely rather than written as an empty
        // value.
        if (mTagTransactionContent != null) {
            tlvEncoder.putValue(mTagTransactionContent.encode());
        }
        tlvEncoder.putValue(mTagKeyHandleAccessToken.encode());
        if (mTagUserVerifyToken != null) {
            tlvEncoder.putValue(mTagUserVerifyToken.encode());
        }
        if (mTagKeyHandleList != null) {
            // Key handles are appended in list order; an empty list adds nothing, but a null
            // element would throw when encode() is called on it.
            for (TagKeyHandle tagKeyHandle : mTagKeyHandleList) {
                tlvEncoder.putValue(tagKeyHandle.encode());
            }
        }
        if (mTagExtensionList != null) {
            for (Extension tagExtension : mTagExtensionList) {
                tlvEncoder.putValue(tagExtension.encode());
            }
        }
        return tlvEncoder.encode();
    }
}
