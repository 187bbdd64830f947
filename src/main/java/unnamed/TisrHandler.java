/*
 * Starts the connector activity for the "tisr" kind with a fixed vendor extra, using the same
 * request-code scheme as the other connector launchers. getMetadata returns a new
 * AuthenticatorMetadataV6, and reset and run are empty.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.FidoManagerConnectorActivity;

public final class TisrHandler implements AuthenticatorLauncher {
    @Override
    public final void reset() {
    }

    @Override
    public final AuthenticatorInfo2 getMetadata() {
        return new AuthenticatorMetadataV6();
    }

    @Override
    public final void run() {
    }

    /**
     * A register request (101) enrolls only when appId and templateId are both non-empty, sending
     * them with userName; otherwise it asks for a verification without ids. An authenticate
     * request (102) verifies with whatever appId and id were given. Other codes return false.
     * context must be an Activity, and the outcome reaches its onActivityResult with request code
     * 1001.
     */
    @Override
    public final boolean launch(Context context, int requestCode, String appId, String templateId, String userName) {
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, FidoManagerConnectorActivity.class);
        String vendor = "sensory";
        switch (requestCode) {
            case 101:
                if (templateId == null || templateId.isEmpty() || appId == null || appId.isEmpty()) {
                    intent.putExtra("method", "verify_for_register");
                } else {
                    intent.putExtra("method", "enroll_for_register");
                    intent.putExtra("appId", appId);
                    intent.putExtra("id", templateId);
                    intent.putExtra("userName", userName);
                }
                break;
            case 102:
                intent.putExtra("method", "verify_for_authenticate");
                intent.putExtra("appId", appId);
                intent.putExtra("id", templateId);
                break;
            default:
                return false;
        }

        intent.putExtra("type", "tisr");
        intent.putExtra("vendor", vendor);
        activity.startActivityForResult(intent, 1001);
        activity.overridePendingTransition(0, 0);
        return true;
    }
}
