package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.FidoManagerConnectorActivity;

/**
 * Handles the fingerprint authentication flow.
 *
 * <p>Launches an activity to perform fingerprint authentication. The authentication method
 * is determined by the protocol ID and the given identifiers.</p>
 */
public final class FingerprintAuthenticator2 implements AuthenticatorLauncher {
    /**
     * Each call builds a fresh intent, so launching holds no state between calls and reset has
     * nothing to clear.
     */
    @Override
    public boolean launch(final Context context, final int protocolId, final String appId, final String templateId, final String userName) {
        // The cast assumes the context is an Activity; any other Context throws ClassCastException
        // before anything is launched.
        Activity activity = (Activity) context;

        // Create intent to launch fingerprint biometric activity
        Intent intent = new Intent(context, FidoManagerConnectorActivity.class);

        // Determine authentication method based on protocol ID and identifiers
        switch (protocolId) {
            case 101: // registration
                // Without both identifiers only a verification is done
                if (templateId == null || templateId.isEmpty() || appId == null || appId.isEmpty()) {
                    // The appId and id extras are left out here, so the launched activity receives
                    // only the method, type and vendor.
                    intent.putExtra("method", "verify_for_register");
                } else {
                    // Unlike the face and voice launchers, fingerprint enrollment sends no
                    // userName extra.
                    intent.putExtra("method", "enroll_for_register");
                    intent.putExtra("appId", appId);
                    intent.putExtra("id", templateId);
                }
                break;
            case 102: // authentication
                intent.putExtra("method", "verify_for_authenticate");
                intent.putExtra("appId", appId);
                intent.putExtra("id", templateId);
                break;
            default:
                // An unknown protocol id returns false before any extras are set or any activity
                // is started.
                return false;
        }

        // Set biometric type and vendor
        intent.putExtra("type", "android_fingerprint");
        intent.putExtra("vendor", "samsung SDS");

        // Launch activity for result
        activity.startActivityForResult(intent, 1001);
        // Passing 0 for both animations makes the switch into the launched activity appear
        // instant.
        activity.overridePendingTransition(0, 0);
        return true;
    }

    @Override
    public void run() {
        // No runtime logic required
    }

    @Override
    public void reset() {
        // No state reset required for this implementation
    }

    @Override
    public AuthenticatorInfo2 getMetadata() {
        return new ImageProfileA();
    }
}
