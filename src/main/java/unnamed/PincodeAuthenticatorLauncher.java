package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.pincode.PincodeAuthenticatorActivity;

public final class PincodeAuthenticatorLauncher implements AuthenticatorLauncher {
    @Override
    public AuthenticatorInfo2 getMetadata() {
        return new FingerprintDescriptor();
    }

    @Override
    public boolean launch(Context context, int requestCode, String appId, String templateId, String userName) {
        // The context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, PincodeAuthenticatorActivity.class);

        // The app id and template id are always sent, even when null and for either request code.
        // Note the key spelling "Id" here versus "id" in the other launchers.
        intent.putExtra("callingAppId", appId);
        intent.putExtra("Id", templateId);
        switch (requestCode) {
            case 101:
                intent.putExtra("method", "verify_for_register");
                break;
            case 102:
                intent.putExtra("method", "verify_for_authenticate");
                break;
            default:
                // Other request codes return false before anything starts, so the extras already
                // added are simply dropped.
                return false;
        }

        intent.putExtra("type", "pincode");
        intent.putExtra("vendor", "samsung SDS");

        // The result always arrives with request code 1001, whatever requestCode was passed in.
        activity.startActivityForResult(intent, 1001);
        // Passing 0, 0 turns off the transition animation.
        activity.overridePendingTransition(0, 0);
        return true;
    }

    @Override
    public void run() {
    }

    @Override
    public void reset() {
    }
}
