package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.FidoManagerConnectorActivity;

/**
 * Handles the voice biometric authentication flow.
 *
 * <p>This authenticator launches a FIDO activity to perform
 * voice verification or registration based on the protocol ID and provided identifiers.</p>
 */
public final class VoiceAuthenticator implements AuthenticatorLauncher {
    @Override
    public boolean launch(final Context context, final int protocolId, final String appId, final String templateId, final String userName) {
        // The cast requires an Activity context; any other Context throws ClassCastException.
        Activity activity = (Activity) context;

        // Create intent to launch FIDO manager for voice authentication
        Intent intent = new Intent(context, FidoManagerConnectorActivity.class);

        // Determine authentication mode based on protocol ID
        switch (protocolId) {
            case 101: // registration
                // Without both identifiers only a verification is done
                if (templateId == null || templateId.isEmpty() || appId == null || appId.isEmpty()) {
                    intent.putExtra("method", "verify_for_register");
                } else {
                    // Otherwise, perform full enrollment with identifiers
                    intent.putExtra("method", "enroll_for_register");
                    intent.putExtra("appId", appId);
                    intent.putExtra("id", templateId);
                    // userName is sent only on this enrollment path and may be null.
                    intent.putExtra("userName", userName);
                }
                break;
            case 102: // authentication
                // For authentication, only verification is needed
                intent.putExtra("method", "verify_for_authenticate");
                // For authentication the identifiers are sent without checks, so null or empty
                // values pass through as extras.
                intent.putExtra("appId", appId);
                intent.putExtra("id", templateId);
                break;
            default:
                // An unknown protocol returns false, and the caller gets no activity result.
                return false; // Unsupported protocol
        }

        // Specify biometric modality and implementation vendor
        intent.putExtra("type", "voice");
        intent.putExtra("vendor", "sensory");

        // Launch Fido Manager for result
        activity.startActivityForResult(intent, 1001);
        activity.overridePendingTransition(0, 0); // Suppress transition animation
        return true;
    }

    @Override
    public void run() {
        // No-op: execution handled externally
    }

    @Override
    public void reset() {
        // No internal state requiring reset
    }

    @Override
    public AuthenticatorInfo2 getMetadata() {
        return new AuthenticatorMetadataV1();
    }
}
