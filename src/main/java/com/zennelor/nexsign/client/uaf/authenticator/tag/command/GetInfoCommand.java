/*
 * Produces the get-info command, which carries no payload: encode returns a TLV element under the
 * get-info tag with nothing appended.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.command;

import com.zennelor.nexsign.client.uaf.authenticator.tag.AuthenticatorTagType;
import com.zennelor.nexsign.client.uaf.authenticator.tag.Commands;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

public final class GetInfoCommand extends Commands {
    private static final String TAG = "GetInfoCommand";

    private static final short TAG_CMD = AuthenticatorTagType.TAG_UAFV1_GETINFO_CMD;

    private GetInfoCommand() {
        super(TAG_CMD);
    }

    /**
     * Each call returns a new instance. The command holds no fields of its own, so any two
     * instances encode identically.
     */
    public static GetInfoCommand newBuilder() {
        return new GetInfoCommand();
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(TAG_CMD).encode();
    }

}
