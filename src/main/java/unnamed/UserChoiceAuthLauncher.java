/*
 * Launcher that opens FidoManagerConnectorActivity for a result with request code 1001, with
 * intent extras describing the operation. Metadata comes from Spec1462.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.FidoManagerConnectorActivity;

public final class UserChoiceAuthLauncher implements AuthenticatorLauncher {
    @Override
    public final AuthenticatorInfo2 getMetadata() {
        return new Spec1462();
    }

    @Override
    public final boolean launch(final Context context, final int type, final String appId,
        final String templateId, final String username) {
        // The context must be an Activity, or the cast throws.
        final Activity activity = (Activity) context;
        final Intent intent = new Intent(context, FidoManagerConnectorActivity.class);

        switch (type) {
            case 101:
                // If either templateId or appId is null or empty, only "verify_for_register" is
                // sent. Otherwise enrolment sends appId and id, and the username argument is not
                // used.
                if (templateId == null || templateId.isEmpty() || appId == null || appId.isEmpty()) {
                    intent.putExtra("method", "verify_for_register");
                } else {
                    intent.putExtra("method", "enroll_for_register");
                    intent.putExtra("appId", appId);
                    intent.putExtra("id", templateId);
                }
                break;

            case 102:
                intent.putExtra("method", "verify_for_authenticate");
                intent.putExtra("appId", appId);
                intent.putExtra("id", templateId);
                break;

            default:
                // Any type other than 101 or 102 returns false without starting anything.
                return false;
        }

        // Both accepted types add the same fixed type and vendor extras.
        intent.putExtra("type", "userchoice");
        intent.putExtra("vendor", "acme labs");

        activity.startActivityForResult(intent, 1001);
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
