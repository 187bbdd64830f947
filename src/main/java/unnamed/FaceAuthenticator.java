package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.FidoManagerConnectorActivity;

/**
 * Handles face biometric authentication.
 *
 * <p>Launches a FIDO activity for face-based authentication.</p>
 */
public final class FaceAuthenticator implements AuthenticatorLauncher {
    @Override
    public boolean launch(final Context context, final int protocolId, final String appId, final String templateId, final String userName) {
        // The cast requires an Activity context; any other Context throws ClassCastException.
        Activity activity = (Activity) context;

        Intent intent = new Intent(context, FidoManagerConnectorActivity.class);

        // Configure intent based on protocol type
        switch (protocolId) {
            case 101: // registration
                if (templateId == null || templateId.isEmpty() || appId == null || appId.isEmpty()) {
                    // Without both identifiers, registration falls back to verification and sends
                    // no appId, id or userName.
                    intent.putExtra("method", "verify_for_register");
                } else {
                    intent.putExtra("method", "enroll_for_register");
                    intent.putExtra("appId", appId);
                    intent.putExtra("id", templateId);
                    // userName is passed as given and may be null, since only templateId and appId are
                    // checked.
                    intent.putExtra("userName", userName);
                }
                break;
            case 102: // authentication
                intent.putExtra("method", "verify_for_authenticate");
                intent.putExtra("appId", appId);
                intent.putExtra("id", templateId);
                break;
            default:
                // Returning false here means no intent is sent and no activity is started.
                return false; // Unsupported protocol
        }

        // Set biometric type and vendor info
        intent.putExtra("type", "face");
        intent.putExtra("vendor", "sensory");

        // Launch the FIDO manager activity
        activity.startActivityForResult(intent, 1001);
        // Zero for both animation resources removes the transition into the connector activity.
        activity.overridePendingTransition(0, 0); // Disable animation
        return true;
    }

    @Override
    public void run() {
        // No-op: execution managed by external activity
    }

    @Override
    public void reset() {
        // No state to reset in this stateless implementation
    }

    @Override
    public AuthenticatorInfo2 getMetadata() {
        return new ImageProfileB();
    }
}
