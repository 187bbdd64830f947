/*
 * Builds an intent for the connector activity and starts it for a result with request code 1001
 * and no transition animation. Subclasses supply only the "type" extra through getType. Operation
 * 101 sets up registration, 102 sets up authentication, and any other operation launches nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.FidoManagerConnectorActivity;

public abstract class FidoActivityLauncher implements AuthenticatorLauncher {
    public abstract String getType();

    @Override
    public final boolean launch(Context context, int operation, String appId, String templateId, String userName) {
        Intent intent;
        // The cast needs an Activity context; any other Context throws ClassCastException.
        Activity activity = (Activity) context;
        Intent launchIntent = new Intent(context, FidoManagerConnectorActivity.class);
        if (operation == 101) {
            // For registration, appId and templateId must both be non-empty to enrol for that
            // pair; if either is null or empty the activity only verifies, and neither value is
            // sent.
            if (templateId == null || templateId.isEmpty() || appId == null || appId.isEmpty()) {
                launchIntent.putExtra("method", "verify_for_register");
            } else {
                launchIntent.putExtra("method", "enroll_for_register");
                launchIntent.putExtra("appId", appId);
                launchIntent.putExtra("id", templateId);
            }
        } else if (operation == 102) {
            intent = launchIntent;
            // Authentication sends appId and templateId as given, nulls included.
            launchIntent.putExtra("method", "verify_for_authenticate");
            intent.putExtra("appId", appId);
            intent.putExtra("id", templateId);
            intent.putExtra("type", getType());
            intent.putExtra("vendor", "samsung SDS");
            activity.startActivityForResult(intent, 1001);
            activity.overridePendingTransition(0, 0);
            return true;
        } else {
            // An unknown operation returns false before any activity is started.
            return false;
        }
        intent = launchIntent;
        intent.putExtra("type", getType());
        intent.putExtra("vendor", "samsung SDS");
        activity.startActivityForResult(intent, 1001);
        activity.overridePendingTransition(0, 0);
        return true;
    }

    @Override
    public final void reset() {
    }
}
