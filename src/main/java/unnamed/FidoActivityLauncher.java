package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.FidoManagerConnectorActivity;

public abstract class FidoActivityLauncher implements AuthenticatorLauncher {
    public abstract String getType();

    @Override
    public final boolean launch(Context context, int operation, String callingAppId, String Id, String authKeyId) {
        Intent intent;
        Activity activity = (Activity) context;
        Intent launchIntent = new Intent(context, FidoManagerConnectorActivity.class);
        if (operation == 101) {
            if (Id == null || Id.isEmpty() || callingAppId == null || callingAppId.isEmpty()) {
                launchIntent.putExtra("method", "verify_for_register");
            } else {
                launchIntent.putExtra("method", "enroll_for_register");
                launchIntent.putExtra("appId", callingAppId);
                launchIntent.putExtra("id", Id);
            }
        } else if (operation == 102) {
            intent = launchIntent;
            launchIntent.putExtra("method", "verify_for_authenticate");
            intent.putExtra("appId", callingAppId);
            intent.putExtra("id", Id);
            intent.putExtra("type", getType());
            intent.putExtra("vendor", "samsung SDS");
            activity.startActivityForResult(intent, 1001);
            activity.overridePendingTransition(0, 0);
            return true;
        } else {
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
