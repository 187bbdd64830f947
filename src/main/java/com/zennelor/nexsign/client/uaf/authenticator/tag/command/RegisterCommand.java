/*
 * Builds the register command. The static factory stores eight components, and encode nests their
 * encodings as values inside one TLV element under the register command tag. The wire order is
 * authenticator index, optional app ID, final challenge, user name, attestation type, key-handle
 * access token, optional user-verify token, and then each extension. Only the app ID, the
 * user-verify token and the extension list are skipped when null; encode dereferences the other
 * tags directly.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.command;

import com.zennelor.nexsign.client.uaf.authenticator.tag.AuthenticatorTagType;
import com.zennelor.nexsign.client.uaf.authenticator.tag.Commands;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAppId;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAttestationType;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorIndex;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagFinalChallenge;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyHandleAccessToken;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagUserName;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagUserVerifyToken;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension;

import java.util.List;

public final class RegisterCommand extends Commands {
    private static final short TAG_CMD = AuthenticatorTagType.TAG_UAFV1_REGISTER_CMD;

    private final TagAuthenticatorIndex mTagAuthenticatorIndex;
    private final TagAppId mTagAppId;
    private final TagFinalChallenge mTagFinalChallenge;
    private final TagUserName mTagUserName;
    private final TagAttestationType mTagAttestationType;
    private final TagKeyHandleAccessToken mTagKeyHandleAccessToken;
    private final TagUserVerifyToken mTagUserVerifyToken;
    private final List<Extension> mTagExtensionList;

    private RegisterCommand(TagAuthenticatorIndex authenticatorIndex,
                            TagAppId appId, TagFinalChallenge finalChallenge,
                            TagUserName userName,
                            TagAttestationType attestationType,
                            TagKeyHandleAccessToken keyHandleAccessToken,
                            TagUserVerifyToken userVerifyToken,
                            List<Extension> extensionList) {
        super(TAG_CMD);
        mTagAuthenticatorIndex = authenticatorIndex;
        mTagAppId = appId;
        mTagFinalChallenge = finalChallenge;
        mTagUserName = userName;
        mTagAttestationType = attestationType;
        mTagKeyHandleAccessToken = keyHandleAccessToken;
        mTagUserVerifyToken = userVerifyToken;
        mTagExtensionList = extensionList;
    }

    /**
     * Arguments are stored as given, with no validation, so a null required tag only shows up as a
     * NullPointerException from encode. Despite the name, the finished command is returned, with
     * no separate build step.
     */
    public static RegisterCommand newBuilder(TagAuthenticatorIndex authenticatorIndex,
                                             TagAppId appId,
                                             TagFinalChallenge finalChallenge,
                                             TagUserName userName,
                                             TagAttestationType attestationType,
                                             TagKeyHandleAccessToken keyHandleAccessToken,
                                             TagUserVerifyToken userVerifyToken,
                                             List<Extension> extensionList) {
        return new RegisterCommand(authenticatorIndex, appId, finalChallenge, userName, attestationType,
                keyHandleAccessToken, userVerifyToken, extensionList);
    }

    @Override
    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(TAG_CMD);

        // The authenticator index is written first and unconditionally.
        tlvEncoder.putValue(mTagAuthenticatorIndex.encode());

        // The app ID is optional. When it is null, the final challenge directly follows the index.
        if (null != mTagAppId) {
            tlvEncoder.putValue(mTagAppId.encode());
        }

        // The final challenge, user name, attestation type and access token are always written, in
        // this order. A null one throws NullPointerException at its own encode call.
        tlvEncoder.putValue(mTagFinalChallenge.encode());

        // TagUserName.encode also rejects a null user-name byte array with NullPointerException.
        tlvEncoder.putValue(mTagUserName.encode());
        tlvEncoder.putValue(mTagAttestationType.encode());
        tlvEncoder.putValue(mTagKeyHandleAccessToken.encode());

        // The user-verify token is optional. When it is absent, any extensions directly follow the
        // access token.
        if (null != mTagUserVerifyToken) {
            tlvEncoder.putValue(mTagUserVerifyToken.encode());
        }

        // Extensions are appended last, in list order. A null or empty list adds nothing.
        if (null != mTagExtensionList) {
            for (Extension extension : mTagExtensionList) {
                tlvEncoder.putValue(extension.encode());
            }
        }

        return tlvEncoder.encode();
    }

}
