/*
 * Answers a single serialized command: when the request's first two bytes, read little-endian,
 * match the expected tag, it sends result 0 with an encoded response carrying status code 6. A
 * null request or any other tag gets no response.
 */
package unnamed;

import android.content.Context;

import com.zennelor.nexsign.client.uaf.authenticator.ResponseCallbackAdapter;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagStatusCode;
import com.zennelor.nexsign.client.uaf.authenticator.tag.command.OpenSettingsCommandResponse;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class OpenSettingsTask extends BaseAuthenticator {
    /**
     * Evaluates to "BaseAuthenticator / OpenSettingsTask", built from the two simple class names.
     */
    public static final String DESCRIPTION = BaseAuthenticator.class.getSimpleName() + " / " + OpenSettingsTask.class.getSimpleName();

    public OpenSettingsTask(ResponseCallbackAdapter callback, final Context context, final byte[] serializedCommand) {
        super(callback, context, serializedCommand);
    }

    @Override
    public final String getAuthenticatorId() {
        return DESCRIPTION;
    }

    @Override
    public final void run() {
        final byte[] request = this.request;
        // Only answers requests whose little-endian command tag is 0x3406.
        if (request != null && 13318 == ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN).getShort()) {
            // A request shorter than two bytes makes getShort throw BufferUnderflowException
            // before this point.
            this.sendResponse((short) 0, OpenSettingsCommandResponse.newBuilder(new TagStatusCode((short)6), null).encode());
        }
    }
}
