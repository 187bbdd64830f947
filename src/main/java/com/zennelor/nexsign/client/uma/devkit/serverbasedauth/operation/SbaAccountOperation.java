/*
 * Asks the server, through the shared-device account API, which authenticators are available, and
 * passes the answer to the operation listener. The constructor creates the API service once, and
 * processOperationRequest enqueues a call to the inherited requestUrl. On a success status each
 * returned entry becomes an UmaAuthenticator, and the list is delivered in an intent under
 * "authenticators". Any other server status, and any transport failure, goes to
 * listener.onFailure. The result comes only through this callback, so processOperationResponse has
 * nothing to do.
 */
package com.zennelor.nexsign.client.uma.devkit.serverbasedauth.operation;

import android.app.Activity;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;
import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.api.SharedDeviceAccoutAPI;
import com.zennelor.nexsign.client.uma.devkit.api.handler.UmaCallback;
import com.zennelor.nexsign.client.uma.devkit.operation.MessageConverter;
import com.zennelor.nexsign.client.uma.devkit.operation.UmaOperation;
import com.zennelor.nexsign.client.uma.devkit.util.NetworkMessage;
import com.zennelor.nexsign.client.uma.sdk.UmaAuthenticator;
import com.zennelor.nexsign.client.uma.sdk.UmaAuthenticators;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticatorsRequestReturn;
import com.zennelor.nexsign.spec.uma.message.component.UmaAuthenticatorData;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Sba account operation.
 */
public class SbaAccountOperation extends UmaOperation {

    /**
     * The Shared device account api.
     */
    public SharedDeviceAccoutAPI sharedDeviceAccountApi;

    /**
     * The Tag.
     */
    public static final String TAG = "SbaAccountOperation";

    /**
     * Instantiates a new Sba account operation.
     *
     * @param message    the message
     * @param activity   the activity
     * @param parameters the parameters
     * @param listener   the listener
     * @param converter  the converter
     */
    public SbaAccountOperation(NetworkMessage message, Activity activity, UmaParameters parameters, UmaDevKit.UmaOperationListener listener, MessageConverter converter) {
        super(activity, listener, parameters, message, converter);

        // The service proxy is created in the constructor, so processOperationRequest can be
        // called right away.
        sharedDeviceAccountApi = createService(SharedDeviceAccoutAPI.class);
    }

    @Override
    public void processOperationRequest() {
        // The call runs asynchronously, so the method returns before either callback runs.
        sharedDeviceAccountApi.hasSharedDeviceTemplate(requestUrl).enqueue(new UmaCallback<UmaAuthenticatorsRequestReturn>() {
            @Override
            public void onSuccess(UmaAuthenticatorsRequestReturn returnMessage) {
                int umaStatusCode = returnMessage.getUmaStatusCode();
                // Only the SUCCESS code builds a result. Any other server status is reported as a
                // failure with a null message.
                if (umaStatusCode == UmaStatusCode.SUCCESS.getCode()) {
                    List<UmaAuthenticatorData> umaAuthenticatorDataList = returnMessage.getAuthenticators();
                    ArrayList<UmaAuthenticator> umaAuthenticatorList = new ArrayList<>();

                    // A null list still leads to a success, carrying an empty UmaAuthenticators.
                    if (umaAuthenticatorDataList != null) {
                        for (UmaAuthenticatorData data : umaAuthenticatorDataList) {
                            umaAuthenticatorList.add(new UmaAuthenticator(data.getPolicyName(), data.isRegistered(), data.getAaid(), data.getUserVerification()));
                        }
                    }

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("authenticators", new UmaAuthenticators(umaAuthenticatorList));

                    // The server status code is passed as the first argument of onSuccess.
                    listener.onSuccess(umaStatusCode, resultIntent);
                } else {
                    listener.onFailure(umaStatusCode, null);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                Log.d(TAG, "onFailure : " + errorMsg);
                // The transport status and message are passed on unchanged.
                listener.onFailure(statusCode, errorMsg);
            }
        });
    }

    @Override
    public void processOperationResponse(Intent result) {

    }
}
