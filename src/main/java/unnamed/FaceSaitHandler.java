/*
 * Starts the connector activity for the "facesait" kind with a fixed vendor extra and encodes
 * register or authenticate in the intent extras. getMetadata returns a new PngDeviceConfig on each
 * call, and reset and run do nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.FidoManagerConnectorActivity;

public final class FaceSaitHandler implements AuthenticatorLauncher {
    @Override
    public final void reset() {
    }

    @Override
    public final AuthenticatorInfo2 getMetadata() {
        return new PngDeviceConfig();
    }

    @Override
    public final void run() {
    }

    /**
     * The context is cast to Activity, so it must be one. For request code 101, enrollment is
     * chosen only when appId and templateId are both non-empty, and then userName is sent too;
     * otherwise a verification without ids is requested. Code 102 sends appId and id as given,
     * even null. Any other code returns false and starts nothing. On success the result arrives
     * under request code 1001.
     */
    @Override
    public final boolean launch(Context context, int requestCode, String appId, String templateId, String userName) {
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, FidoManagerConnectorActivity.class);
        String extraMethod = null;
        String extraVendor = "sait";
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
                    intent.putExtra("userName", userName);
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

        intent.putExtra("type", "facesait");
        intent.putExtra("vendor", extraVendor);
        activity.startActivityForResult(intent, 1001);
        activity.overridePendingTransition(0, 0);
        return true;
    }
}
