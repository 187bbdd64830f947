/*
 * Starts the PIN activity for registration verification (101) or authentication (102) and returns
 * whether it launched.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.pincode.PincodeAuthenticatorActivity;

public final class PincodeLauncher implements AuthenticatorLauncher {
    @Override
    public final void reset() {
    }

    @Override
    public final AuthenticatorInfo2 getMetadata() {
        // A new PngImageSpec is built on each call.
        return new PngImageSpec();
    }

    @Override
    public final boolean launch(Context context, int operation, String appId, String templateId, String userName) {
        String method;
        // The cast needs an Activity context; any other Context throws ClassCastException.
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, PincodeAuthenticatorActivity.class);
        // Both extras are set before the operation check, even when null; an unknown operation
        // then returns false without starting anything.
        intent.putExtra("callingAppId", appId);
        intent.putExtra("Id", templateId);
        if (operation == 101) {
            method = "verify_for_register";
        } else {
            if (operation != 102) {
                return false;
            }
            method = "verify_for_authenticate";
        }
        intent.putExtra("method", method);
        intent.putExtra("type", "pincode");
        intent.putExtra("vendor", "samsung SDS");
        // Request code 1001 tags the result for the caller, and (0, 0) turns off the transition
        // animation.
        activity.startActivityForResult(intent, 1001);
        activity.overridePendingTransition(0, 0);
        return true;
    }

    @Override
    public final void run() {
    }
}
