/*
 * Starts FidoManagerConnectorActivity for a result to run a face operation tagged with type
 * facesait and vendor sait, choosing the method extra from the operation code. getMetadata returns
 * a new AuthenticatorMetadataV2, while reset and run do nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.FidoManagerConnectorActivity;

public final class SaitAuthenticator implements AuthenticatorLauncher {
   @Override
   public final AuthenticatorInfo2 getMetadata() {
      return new AuthenticatorMetadataV2();
   }

   @Override
   public final void reset() {
   }

   @Override
   public final void run() {
   }

   // operation 101 starts a registration, 102 an authentication
   @Override
   public final boolean launch(Context context, int operation, String appId, String id, String userName) {
      // The context must be an Activity, because the result and the transition go through it; any
      // other context throws ClassCastException here.
      Activity activity = (Activity)context;
      byte noAnimation = 0;
      Intent intent = new Intent(context, FidoManagerConnectorActivity.class);
      if (operation == 101) {
         // Registration enrolls only when both id and appId are non-empty; otherwise it only
         // verifies, with no appId, id or userName extras.
         if (id != null && !id.isEmpty() && appId != null && !appId.isEmpty()) {
            intent.putExtra("method", "enroll_for_register");
            intent.putExtra("appId", appId);
            intent.putExtra("id", id);
            intent.putExtra("userName", userName);
         } else {
            intent.putExtra("method", "verify_for_register");
         }
      } else {
         // Any operation other than 101 or 102 starts nothing and returns false.
         if (operation != 102) {
            return false;
         }

         intent.putExtra("method", "verify_for_authenticate");
         intent.putExtra("appId", appId);
         intent.putExtra("id", id);
      }

      intent.putExtra("type", "facesait");
      intent.putExtra("vendor", "sait");
      // The result comes back to this activity with request code 1001, and both animations set to
      // 0 turn off the transition.
      activity.startActivityForResult(intent, 1001);
      activity.overridePendingTransition(noAnimation, 0);
      return true;
   }
}
