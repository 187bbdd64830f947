/*
 * Asks the server which authenticators one user and device can use, sending the authenticators
 * found on the device as input. processOperationRequest checks the user id and then either runs
 * the pass flow or starts UAF discovery. processOperationResponse builds the local list from
 * passManager or from the discovery result intent, posts it, and turns the reply into
 * UmaAuthenticator objects. On success the list goes into an intent under "authenticators", is
 * saved as JSON in secure storage keyed by user id, and is handed to listener.onSuccess.
 * Non-success codes and callback failures go to listener.onFailure.
 */
package com.zennelor.nexsign.client.uma.devkit.operation;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.uaf.client.sdk.Authenticator;
import com.zennelor.nexsign.client.uaf.client.sdk.UafClient;
import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;
import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.api.AccountAPI;
import com.zennelor.nexsign.client.uma.devkit.api.handler.UmaCallback;
import com.zennelor.nexsign.client.uma.devkit.util.NetworkMessage;
import com.zennelor.nexsign.client.uma.sdk.UmaAuthenticator;
import com.zennelor.nexsign.client.uma.sdk.UmaAuthenticators;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticatorsRequestReturn;
import com.zennelor.nexsign.spec.uma.message.UmaDiscoverRequestGet;
import com.zennelor.nexsign.spec.uma.message.component.UmaAuthenticatorData;

import java.util.ArrayList;
import java.util.List;

public class AccountOperation extends UmaOperation {

    /**
     * Created once in the constructor and used for the single authenticators call in
     * processOperationResponse.
     */
    public AccountAPI accountApi;

    public AccountOperation(NetworkMessage networkMessage, Activity activity, UmaParameters parameters,
        UmaDevKit.UmaOperationListener listener, MessageConverter converter) {

        super(activity, listener, parameters, networkMessage, converter);
        accountApi = createService(AccountAPI.class);
    }

    public AccountOperation(String baseUrl, Activity activity, UmaParameters parameters,
        UmaDevKit.UmaOperationListener listener, MessageConverter converter) {

        // With tenant "t1", app "a1", user "u1" and device "d1", the path becomes
        // "t1/a1/uma/v2/users/u1/authenticators?deviceId=d1".
        this(
            new NetworkMessage(baseUrl,parameters.getTenant() + "/" + parameters.getApp() + "/uma/v2/users/" +parameters.getUserId()
                + "/authenticators?deviceId=" + parameters.getDeviceId(), null), activity, parameters, listener, converter);
    }

    @Override
    public void processOperationRequest() {
        // A null or empty userId fails before any discovery or network call, and userId is needed
        // later as the storage key.
        if (parameters.getUserId() == null || parameters.getUserId().isEmpty()) {
            listener.onFailure(UmaStatusCode.INVALID_PARAMETER_FIELD_MANDATORY.getCode(),
                    "Invalid Parameter Field [userId]: Mandatory");
            return;
        }
        // Any system type code other than "B2B" goes through startPassOperation, while a null code
        // or "B2B" goes straight to UAF discovery.
        if ( (parameters.getSystemTypeCode() != null) &&
                (!parameters.getSystemTypeCode().equals("B2B")) ){
            startPassOperation(new UmaOperation.PassListener() {
                @Override
                public void doOperation() {
                    if(passActivated){
                        // The null intent is only read when passActivated is false, so the pass
                        // branch of processOperationResponse never touches it.
                        processOperationResponse(null);
                    }
                    else{
                        // If pass is not active, this falls back to the same discovery call as the
                        // non-pass branch.
                        UafClient.discover(activity, Integer.parseInt("90"));
                    }
                }
            });
        }
        else{
            UafClient.discover(activity, Integer.parseInt("90"));
        }

    }

    @Override
    public void processOperationResponse(Intent intent) {
        // Starts empty and is then replaced or filled by exactly one of the two branches.
        List<UmaAuthenticatorData> availableAuthenticators = new ArrayList<>();
        if (passActivated){
            availableAuthenticators = passManager.getSupportedAuthenticators();
        }
        else{
            // Here the intent must be the discovery result, because a null intent only works when
            // passActivated is true.
            List<Authenticator> av_list =  UafClient.getDiscoverResponse(intent).getAvailableAuthenticatorList();
            for (Authenticator av_auth : av_list){
                // Only the AAID and the user verification value are carried over from each
                // discovered authenticator.
                availableAuthenticators.add(new UmaAuthenticatorData(av_auth.getAaid(), av_auth.getUserVerification()));
            }
        }

        UmaDiscoverRequestGet request = new UmaDiscoverRequestGet(availableAuthenticators);
        // The call is asynchronous, so this method returns at once and the callbacks run later.
        accountApi.getAuthenticators(requestUrl, request).enqueue(
                new UmaCallback<UmaAuthenticatorsRequestReturn>() {
                    @Override
                    public void onSuccess(UmaAuthenticatorsRequestReturn response) {
                        int returnCode = response.getUmaStatusCode();
                        // Only the SUCCESS code produces a result, and any other code in a
                        // delivered response goes to onFailure with a null message.
                        if (returnCode == UmaStatusCode.SUCCESS.getCode()) {
                            List<UmaAuthenticatorData> responseAuthenticators = response.getAuthenticators();
                            ArrayList<UmaAuthenticator> authenticatorList = new ArrayList<>();
                            // A null authenticator list in a successful reply gives an empty
                            // UmaAuthenticators rather than a failure.
                            if (responseAuthenticators != null) {
                                for (UmaAuthenticatorData e : responseAuthenticators) {
                                    authenticatorList.add(new UmaAuthenticator(
                                            e.getPolicyName(),
                                            e.isRegistered(),
                                            e.getAaid(),
                                            e.getUserVerification()
                                    ));
                                }
                            }

                            // This new intent shadows the method's intent parameter inside the
                            // callback.
                            Intent intent = new Intent();
                            UmaAuthenticators authenticators = new UmaAuthenticators(authenticatorList);
                            intent.putExtra("authenticators", authenticators);

                            // Store the result list in secure storage, keyed by the user id.
                            String value = new Gson().toJson(authenticators);
                            // The key and the JSON value are both encoded with the platform
                            // default charset. The store runs before onSuccess, so an exception
                            // here stops the listener from being called.
                            SecureStorageManager.newSecureStorage(activity,
                                            SecureStorageManager.StorageType.WBC)
                                    .store(parameters.getUserId().getBytes(), value.getBytes());
                            listener.onSuccess(returnCode, intent);
                        } else {
                            listener.onFailure(returnCode, null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMessage) {
                        // Failures reported by UmaCallback are forwarded with their code and
                        // message unchanged.
                        listener.onFailure(statusCode, errorMessage);
                    }
                });
    }
}
