package com.zennelor.nexsign.client.uaf.authenticator.tag.command;

import com.zennelor.nexsign.client.uaf.authenticator.tag.Commands;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

/**
 * Carries no fields: encode() yields a TLV with this tag and an empty value.
 */
public final class GetInfoCommand extends Commands {
    private static final String TAG = "GetInfoCommand";

    private static final short TAG_CMD = (short) 13313;

    private GetInfoCommand() {
        super(TAG_CMD);
    }

    public static GetInfoCommand newBuilder() {
        return new GetInfoCommand();
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(TAG_CMD).encode();
    }

}
