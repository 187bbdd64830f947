/*
 * Runs an open-settings command against an authenticator over two calls to run. The first call, in
 * the REQUEST stage, encodes the command with the request's authenticator index, starts the
 * authenticator activity and moves to RESPONSE. A later call checks the returned bytes and sends
 * either success or an error.
 */
package uaf.asm.client;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.client.uaf.asm.AsmLibActivity;
import com.zennelor.nexsign.client.uaf.authenticator.tag.AuthenticatorTagType;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorIndex;
import com.zennelor.nexsign.client.uaf.authenticator.tag.command.OpenSettingsCommand;
import com.zennelor.nexsign.spec.uaf.asm.AsmRequest;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class AsmRequestOperation extends AsmOperation {


    public AsmRequestOperation(AsmRequest request, AsmLibActivity context) {
        super(request, context);
    }

    @Override
    public final String getTag() {
        return "k0";
    }

    @Override
    public final void run() {

        if (!stage.equals(AsmOperation.Phase.REQUEST)) {
            short resultCode = getResponseCode();
            if (resultCode != 0) {
                sendError(resultCode, statusCode);
                return;
            }
            byte[] data = this.data;
            Integer errorCode;
            // The response must begin with the open-settings response tag, read as a little-endian
            // short; missing data or any other tag sends the fixed error code.
            if (data == null || AuthenticatorTagType.TAG_UAFV1_OPEN_SETTINGS_CMD_RESPONSE != ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getShort()) {
                errorCode = 131136;
            } else {
                // A zero status in the stored status TLV means success; any other value forwards
                // the operation's status code with result code 1.
                if (Preconditions.checkNotNull(findStoredTlv(AuthenticatorTagType.TAG_STATUS_CODE), "TAG_STATUS_CODE buffer is NULL").getShort() == 0) {
                    sendResponse((short) 0, null, null, null);
                    return;
                }
                errorCode = statusCode;
            }
            sendError((short) 1, errorCode);
            return;
        }

        startAuthenticatorActivity("OpenSettings", OpenSettingsCommand.newBuilder(new TagAuthenticatorIndex(request.getAuthenticatorIndex().byteValue()), null).encode());
        stage = AsmOperation.Phase.RESPONSE;
    }
}
