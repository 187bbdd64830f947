/*
 * Starts the user-choice flow through FidoManagerConnectorActivity: the request code selects the
 * method extra, fixed type and vendor extras are added, and the activity is started for result
 * with code 1001 and no transition animation. Codes other than 101 and 102 return false before any
 * launch. The userName parameter is never put into the intent.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.FidoManagerConnectorActivity;

public final class UserChoiceAuthenticatorLauncher implements AuthenticatorLauncher {
    @Override
    public AuthenticatorInfo2 getMetadata() {
        return new FaceSaitInfo();
    }

    @Override
    public boolean launch(Context context, int requestCode, String appId, String templateId, String userName) {
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, FidoManagerConnectorActivity.class);

        switch (requestCode) {
            case 101:
                // A null or empty templateId or appId falls back to verification, and no app or user
                // extras are sent.
                if (templateId == null || templateId.isEmpty() || appId == null || appId.isEmpty()) {
                    intent.putExtra("method", "verify_for_register");
                } else {
                    intent.putExtra("method", "enroll_for_register");
                    intent.putExtra("appId", appId);
                    intent.putExtra("id", templateId);
                }

                break;
            case 102:
                // Both ids are sent as given, even when null or empty, unlike the 101 branch.
                intent.putExtra("method", "verify_for_authenticate");
                intent.putExtra("appId", appId);
                intent.putExtra("id", templateId);
                break;
            default:
                return false;
        }

        intent.putExtra("type", "userchoice");
        intent.putExtra("vendor", "samsung SDS");

        activity.startActivityForResult(intent, 1001);
        activity.overridePendingTransition(0, 0);
        return true;
    }

    @Override
    public void run() {
    }

    @Override
    public void reset() {
    }
}
