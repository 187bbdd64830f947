package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.FidoManagerConnectorActivity;

/**
 * Handles combined face and voice biometric authentication.
 *
 * <p>Launches a FIDO activity with the combined face and voice type.</p>
 */
public final class FaceAndVoiceAuthenticator implements AuthenticatorLauncher {
    @Override
    public boolean launch(final Context context, final int protocolId, final String appId, final String templateId, final String userName) {
        // The cast requires an Activity context; any other Context throws ClassCastException.
        Activity activity = (Activity) context;

        Intent intent = new Intent(context, FidoManagerConnectorActivity.class);

        // Configure intent based on intended operation
        switch (protocolId) {
            case 101: // registration
                if (templateId == null || templateId.isEmpty() || appId == null || appId.isEmpty()) {
                    // Without both identifiers, registration becomes a plain verification and
                    // sends no identity extras.
                    intent.putExtra("method", "verify_for_register");
                } else {
                    intent.putExtra("method", "enroll_for_register");
                    intent.putExtra("appId", appId);
                    intent.putExtra("id", templateId);
                    // userName is not checked, so a null value is passed through in the extra.
                    intent.putExtra("userName", userName);
                }
                break;
            case 102: // authentication
                intent.putExtra("method", "verify_for_authenticate");
                intent.putExtra("appId", appId);
                intent.putExtra("id", templateId);
                break;
            default:
                // Unknown protocol ids return false before any extras are set.
                return false; // Protocol not supported
        }

        // Specify composite biometric mode and vendor
        intent.putExtra("type", "faceandvoice");
        intent.putExtra("vendor", "sensory");

        // Launch biometric authentication activity
        activity.startActivityForResult(intent, 1001);
        activity.overridePendingTransition(0, 0); // Suppress transition animation
        return true;
    }

    @Override
    public void run() {
        // No background execution required
    }

    @Override
    public void reset() {
        // No state to reset
    }

    @Override
    public AuthenticatorInfo2 getMetadata() {
        return new ImageProfileC();
    }
}
