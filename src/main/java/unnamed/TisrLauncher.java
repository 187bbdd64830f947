/*
 * Starts the shared connector activity for a "tisr"-typed enrollment or verification. The method
 * is chosen from the request code and from whether appId and id are both present. Results return
 * to the caller under request code 1001.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.FidoManagerConnectorActivity;

public final class TisrLauncher implements AuthenticatorLauncher {
    @Override
    public final void run() {
    }

    @Override
    public final void reset() {
    }

    @Override
    public final AuthenticatorInfo2 getMetadata() {
        return new AuthenticatorMetadataV5();
    }

    @Override
    public final boolean launch(final Context context, final int requestCode, final String appId, final String id, final String userName) {
        // The context must be an Activity; otherwise this cast throws ClassCastException.
        final Activity activity = (Activity) context;
        final Intent intent = new Intent(activity, FidoManagerConnectorActivity.class);
        switch (requestCode) {
            case 101:
                // A missing or empty id or appId turns code 101 into a plain verification that
                // carries no identifiers and no user name.
                if ((id == null) || (id.isEmpty()) || (appId == null) || (appId.isEmpty())) {
                    intent.putExtra("method", "verify_for_register");
                } else {
                    intent.putExtra("method", "enroll_for_register");
                    intent.putExtra("appId", appId);
                    intent.putExtra("id", id);
                    // Only the enrollment path sends userName; verification for authentication
                    // passes just appId and id.
                    intent.putExtra("userName", userName);
                }
                break;
            case 102:
                intent.putExtra("method", "verify_for_authenticate");
                intent.putExtra("appId", appId);
                intent.putExtra("id", id);
                break;
            default:
                // Unknown request codes start nothing and return false.
                return false;
        }
        intent.putExtra("type", "tisr");
        intent.putExtra("vendor", "sensory");
        activity.startActivityForResult(intent, 1001);
        // Zero resources disable the open transition.
        activity.overridePendingTransition(0,0);
        return true;
    }
}
