/*
 * Runs a UAF message through FidoOperation with the given plugin class and passes the "message"
 * string extra of a successful result Intent to the caller's OperationCallback.
 */
package uaf.asm.client;

import android.app.Activity;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.client.sdk.operation.OperationCallback;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;

public final class CallbackOperation extends FidoOperation
{
	public CallbackOperation(Activity context, UafMessage uafMessage, String pluginClassName, OperationCallback callback)
	{
		super(context, uafMessage, pluginClassName, 0);
		setCallback(callback);
	}


	@Override
	public void onSuccess(Intent result)
	{
		// getStringExtra returns null when the Intent has no "message" extra, so onComplete then
		// receives null.
		String uafMessage = result.getStringExtra("message");
		callback.onComplete(uafMessage);
	}


	@Override
	public String getLogTag()
	{
		return "z0";
	}


	@Override
	public String getUafIntentType()
	{
		return "UAF_OPERATION_RESULT";
	}
}
