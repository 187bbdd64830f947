/*
 * Runs a FidoOperation with request type CHECK_POLICY, expects a CHECK_POLICY_RESULT intent back,
 * and on success reports status 0 to the caller through the callback's onError method.
 */
package uaf.asm.client;

import android.app.Activity;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.client.sdk.operation.OperationCallback;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;

public final class CheckPolicyOperation extends FidoOperation {

	public CheckPolicyOperation(Activity foregroundActivity, UafMessage message, OperationCallback callback) {
		super(foregroundActivity, message, "CHECK_POLICY");
		setCallback(callback);
	}

	@Override
	public String getUafIntentType() {
		return "CHECK_POLICY_RESULT";
	}

	@Override
	public String getLogTag() {
		return "t";
	}

	@Override
	public void onSuccess(Intent data) {
		callback.onError((short) 0);
	}
}
