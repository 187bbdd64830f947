/*
 * Starts the connector activity for the "biometricprompt" kind and uses intent extras to tell it
 * whether to register or authenticate. reset and run do nothing, and getMetadata returns a new
 * PngDeviceConfigAlt on each call.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.FidoManagerConnectorActivity;

public final class BiometricPromptHandler implements AuthenticatorLauncher {
    @Override
    public final void reset() {
    }

    @Override
    public final AuthenticatorInfo2 getMetadata() {
        return new PngDeviceConfigAlt();
    }

    @Override
    public final void run() {
    }

    /**
     * context is cast to Activity, so it must be one. For 101, enrollment with appId and id is
     * chosen only when both are non-empty; otherwise a verification without ids is sent. 102 sends
     * both as given, even null. userName is never sent. Other codes return false and start
     * nothing. The result comes back under request code 1001.
     */
    @Override
    public final boolean launch(Context context, int requestCode, String appId, String templateId, String userName) {
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, FidoManagerConnectorActivity.class);
        String extraMethod;
        switch (requestCode) {
            case 101:
                if (templateId == null || templateId.isEmpty() || appId == null || appId.isEmpty()) {
                    extraMethod = "verify_for_register";
                    intent.putExtra("method", extraMethod);
                } else {
                    extraMethod = "enroll_for_register";
                    intent.putExtra("method", extraMethod);
                    intent.putExtra("appId", appId);
                    intent.putExtra("id", templateId);
                }
                break;
            case 102:
                extraMethod = "verify_for_authenticate";
                intent.putExtra("method", extraMethod);
                intent.putExtra("appId", appId);
                intent.putExtra("id", templateId);
                break;
            default:
                return false;
        }

        intent.putExtra("type", "biometricprompt");
        intent.putExtra("vendor", "samsung SDS");
        activity.startActivityForResult(intent, 1001);
        // Zero for both animations turns off the transition.
        activity.overridePendingTransition(0, 0);
        return true;
    }
}
