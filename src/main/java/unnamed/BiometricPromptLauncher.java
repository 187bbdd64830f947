/*
 * Starts the shared connector activity for a biometric prompt enrollment or verification. The
 * method extra is chosen from the request code and from whether an app id and id are both present.
 * The connector's result comes back to the calling activity under request code 1001.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.FidoManagerConnectorActivity;

public final class BiometricPromptLauncher implements AuthenticatorLauncher {
    @Override
    public final void run() {
    }

    @Override
    public final void reset() {
    }

    @Override
    public final AuthenticatorInfo2 getMetadata() {
        return new AuthenticatorMetadataV4();
    }

    @Override
    public final boolean launch(final Context context, final int requestCode, final String appId, final String id, final String userName) {
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        final Activity activity = (Activity) context;
        final Intent intent = new Intent(activity, FidoManagerConnectorActivity.class);
        switch (requestCode) {
            case 101:
                // Code 101 registers. If either id or appId is null or empty, only a verification
                // is requested and neither value is sent; for example, appId "a" with id "" yields
                // verify_for_register.
                if ((id == null) || (id.isEmpty()) || (appId == null) || (appId.isEmpty())) {
                    intent.putExtra("method", "verify_for_register");
                } else {
                    intent.putExtra("method", "enroll_for_register");
                    intent.putExtra("appId", appId);
                    intent.putExtra("id", id);
                }
                break;
            case 102:
                intent.putExtra("method", "verify_for_authenticate");
                intent.putExtra("appId", appId);
                intent.putExtra("id", id);
                break;
            // Any other request code starts nothing and reports false to the caller.
            default:
                return false;
        }
        intent.putExtra("type", "biometricprompt");
        intent.putExtra("vendor", "Example Vendor");
        activity.startActivityForResult(intent, 1001);
        // Zero resources turn off the open animation, so the connector appears without a
        // transition.
        activity.overridePendingTransition(0,0);
        return true;
    }
}
