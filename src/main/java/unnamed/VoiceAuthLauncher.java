/*
 * Launcher that opens FidoManagerConnectorActivity for a result with request code 1001, describing
 * the operation in intent extras. Metadata comes from DefaultConfig.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.FidoManagerConnectorActivity;

public final class VoiceAuthLauncher implements AuthenticatorLauncher {
    @Override
    public final AuthenticatorInfo2 getMetadata() {
        return new DefaultConfig();
    }

    @Override
    public final boolean launch(final Context context, final int type, final String appId,
        final String templateId, final String username) {
        // The context must be an Activity, or the cast throws.
        final Activity activity = (Activity) context;

        final Intent launchIntent = new Intent(context, FidoManagerConnectorActivity.class);

        // Type 101 leads to a register method and 102 to "verify_for_authenticate"; any other type
        // returns false without starting anything.
        switch (type) {
            case 101:
                // If either templateId or appId is null or empty, only the method is sent. For
                // example, appId null gives "verify_for_register". With both present, enrolment
                // also sends appId, id and userName.
                if (templateId == null || templateId.isEmpty() || appId == null || appId.isEmpty()) {
                    launchIntent.putExtra("method", "verify_for_register");
                } else {
                    launchIntent.putExtra("method", "enroll_for_register");
                    launchIntent.putExtra("appId", appId);
                    launchIntent.putExtra("id", templateId);
                    launchIntent.putExtra("userName", username);
                }
                break;

            case 102:
                launchIntent.putExtra("method", "verify_for_authenticate");
                launchIntent.putExtra("appId", appId);
                launchIntent.putExtra("id", templateId);
                break;

            default:
                return false;
        }

        // Both accepted types add the same fixed type and vendor extras.
        launchIntent.putExtra("type", "voice");
        launchIntent.putExtra("vendor", "sensory");

        activity.startActivityForResult(launchIntent, 1001);
        // Zero resources turn off the transition animation.
        activity.overridePendingTransition(0, 0);
        return true;
    }

    @Override
    public final void reset() {

    }

    @Override
    public final void run() {

    }
}
