/*
 * Sends a UAF protocol message to the FIDO client as an activity request tagged with a request
 * code. execute starts that activity and returns startActivity's result.
 */
package uaf.asm.client;

import android.app.Activity;

import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;

public final class ProcessMessageOperation extends FidoOperation {

    public ProcessMessageOperation(Activity activity, int requestCode, UafMessage message) {
        super(activity, message, requestCode);
    }

    public ProcessMessageOperation(int requestCode, UafMessage message) {
        super(message, requestCode);
    }

    @Override
    public final boolean execute() {
        return startActivity();
    }

    @Override
    public final String getLogTag() {
        return "j0";
    }


}
