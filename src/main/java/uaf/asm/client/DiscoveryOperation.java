/*
 * Launches the FIDO discover request through the base operation. When a result intent of the
 * discover-result type arrives, it hands the returned discovery JSON string to the callback.
 * dumpIntent renders the intent's extras for logging.
 */
package uaf.asm.client;

import android.app.Activity;
import android.content.Intent;
import android.os.BaseBundle;

import com.zennelor.nexsign.client.uaf.client.common.message.DiscoveryData;
import com.zennelor.nexsign.client.uaf.client.sdk.operation.OperationCallback;

public final class DiscoveryOperation extends FidoOperation {

    public DiscoveryOperation(Activity activity, OperationCallback callback) {
        super(activity, "DISCOVER");
        setCallback(callback);
    }

    @Override
    public final String getLogTag() {
        return "b0";
    }

    @Override
    public final String dumpIntent(Intent intent) {
        // Returns an empty string for a null intent or missing extras, and a fixed failure text if
        // reading the bundle throws.
        String result = "";
        if (intent == null) {
            return result;
        }

        try {
            BaseBundle bundle = intent.getExtras();
            if (bundle == null) {
                return result;
            }

            for (String key : bundle.keySet()) {

                Object value = bundle.get(key);
                if (value == null) {
                    continue;
                }

                // The discoveryData extra is parsed so that its object form is printed; other
                // values are printed through toString.
                if (key.equals("discoveryData")) {
                    try {
                        DiscoveryData discoveryData = DiscoveryData.fromJson(value.toString());
                        value = discoveryData;
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        // discovery data that cannot be parsed is left out
                        continue;
                    }

                } else {
                    value = value.toString();
                }
                // each entry replaces the previous one
                result = key + ": " + value.toString() + "\n";

            }
        } catch (Exception e) {

            result = "Intend dump failure";
        }
        return result;
    }

    @Override
    public final String getUafIntentType() {
        return "DISCOVER_RESULT";
    }

    @Override
    public final void onSuccess(Intent intent) {
        // The raw JSON extra is passed on unparsed and is null if the intent lacks it.
        String jsonResponse = intent.getStringExtra("discoveryData");

        callback.onComplete(jsonResponse);
    }


}
