/*
 * Encodes the deregister response as one TLV element under the deregister response tag, whose
 * value is the encoded status code.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.command;

import com.zennelor.nexsign.client.uaf.authenticator.tag.AuthenticatorTagType;
import com.zennelor.nexsign.client.uaf.authenticator.tag.Commands;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagStatusCode;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension;

import java.util.List;

public final class DeregisterCommandResponse extends Commands {
    private static final short TAG_CMD = AuthenticatorTagType.TAG_UAFV1_DEREGISTER_CMD_RESPONSE;

    private final TagStatusCode mTagStatusCode;
    private List<Extension> mTagExtensionList;

    private DeregisterCommandResponse(TagStatusCode statusCode) {
        super(TAG_CMD);
        mTagStatusCode = statusCode;
    }

    /**
     * Returns the response built from the status code alone. A null status code is accepted here
     * but throws NullPointerException when encode dereferences it.
     */
    public static DeregisterCommandResponse newBuilder(TagStatusCode statusCode) {
        return new DeregisterCommandResponse(statusCode);
    }

    @Override
    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(TAG_CMD);

        // The status code is the only value that encode writes into the payload.
        tlvEncoder.putValue(mTagStatusCode.encode());

        return tlvEncoder.encode();
    }
}
