/*
 * ASM-side deregistration, done over two calls of run and tracked by stage. The REQUEST pass
 * checks that the request's ASM version is 1.0, removes the matching local record, then sends a
 * tag-encoded Deregister command to the authenticator activity. The next pass reads the
 * authenticator's reply and answers the caller with success or an error.
 */
package uaf.asm.client;

import android.util.Base64;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.client.uaf.asm.AsmLibActivity;
import com.zennelor.nexsign.client.uaf.authenticator.tag.AuthenticatorTagType;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAppId;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorIndex;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyHandleAccessToken;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyId;
import com.zennelor.nexsign.client.uaf.authenticator.tag.command.DeregisterCommand;
import com.zennelor.nexsign.spec.uaf.asm.AsmRequest;
import com.zennelor.nexsign.spec.uaf.asm.DeregisterIn;
import com.zennelor.nexsign.spec.uaf.common.Version;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class DeregisterOperation2 extends AsmOperation {
    public DeregisterOperation2(AsmRequest asmRequest, AsmLibActivity asmLibActivity) {
        super(asmRequest, asmLibActivity);
    }

    @Override
    public final String getTag() {
        return "z";
    }

    @Override
    public final void run() {
        if (this.stage.equals(AsmOperation.Phase.REQUEST)) {
            // Any ASM version other than 1.0 is refused with status 2, and the stage stays
            // REQUEST.
            if (!this.request.getAsmVersion().equals(Version.newBuilder(1, 0).build())) {
                sendError((short) 2, Integer.valueOf(131078));
                return;
            } else {
                AsmRequest asmRequest = this.request;
                DeregisterIn deregisterIn = (DeregisterIn) asmRequest.getArgs();
                // An empty key ID deletes by authenticator index and app ID, otherwise by app ID
                // and key ID; the local record is removed before the authenticator is contacted.
                boolean deleted = deregisterIn.getKeyId().isEmpty() ? AsmDatabase.deleteByAppIdAndIndex(asmRequest.getAuthenticatorIndex().shortValue(), deregisterIn.getAppId()) : AsmDatabase.deleteByAppIdAndKeyId(deregisterIn.getAppId(), deregisterIn.getKeyId());
                if (!deleted) {
                    sendError((short) 2, Integer.valueOf(131346));
                } else {
                    // The authenticator index is narrowed to one byte for the tag, so its value
                    // must fit in a byte.
                    TagAuthenticatorIndex tagAuthenticatorIndex = new TagAuthenticatorIndex(asmRequest.getAuthenticatorIndex().byteValue());
                    TagAppId tagAppId = new TagAppId(deregisterIn.getAppId().getBytes());
                    TagKeyId tagKeyId = new TagKeyId(Base64.decode(deregisterIn.getKeyId(), 9));
                    String userSerialHash = AsmOperation.getUserSerialHash();
                    String callerKeyHash = AsmOperation.getCallerKeyHash();
                    byte[] asmToken = AsmOperation.getOrCreateAsmToken();
                    if (asmToken == null) {
                        sendError((short) 1, Integer.valueOf(131328));
                    }
                    // The key handle access token is a hash built from the app ID, the ASM token,
                    // and the user serial and caller key hashes.
                    byte[] tokenHash = AsmOperation.computeTokenHash(deregisterIn.getAppId(), asmToken, userSerialHash, callerKeyHash);
                    startAuthenticatorActivity("Deregister", DeregisterCommand.newBuilder(tagAppId, tagAuthenticatorIndex, tagKeyId, new TagKeyHandleAccessToken(tokenHash), null).encode());
                }
            }
            // This line is reached after both the command launch and a failed deletion, so the
            // next run call is treated as the authenticator's reply.
            this.stage = AsmOperation.Phase.RESPONSE;
        } else {
            short responseCode = getResponseCode();
            // A non-zero response code from the authenticator step is passed on together with the
            // stored statusCode.
            if (responseCode != 0) {
                sendError(responseCode, this.statusCode);
            } else {
                Integer code;
                // The reply must start with the little-endian deregister response tag; a null or differently
                // tagged reply is reported as error 131136.
                if (this.data == null || AuthenticatorTagType.TAG_UAFV1_DEREGISTER_CMD_RESPONSE != ByteBuffer.wrap(this.data).order(ByteOrder.LITTLE_ENDIAN).getShort()) {
                    code = Integer.valueOf(131136);
                } else {
                    // A status code TLV of 0 gives a success reply with no payload, and any other
                    // value sends status 1 with the stored statusCode; a missing TLV makes
                    // checkNotNull throw NullPointerException.
                    if (Preconditions.checkNotNull(findStoredTlv(AuthenticatorTagType.TAG_STATUS_CODE), "TAG_STATUS_CODE buffer is NULL").getShort() == 0) {
                        sendResponse((short) 0, null, null, null);
                        return;
                    }
                    code = this.statusCode;
                }
                sendError((short) 1, code);
            }
        }
    }
}
