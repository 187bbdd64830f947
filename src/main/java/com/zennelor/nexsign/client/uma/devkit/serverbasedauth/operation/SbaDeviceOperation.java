/*
 * Static entry points that turn UmaSbaParameters into UmaParameters through SbaMessageConverter
 * and hand them to UmaDevKit or to SbaAccountOperation. Each call first rebuilds the network
 * message from the given intent. Register, deregister, the account query and getAuthenticators use
 * the device-op layout. authenticate uses the user-op layout, with the transaction DTO turned into
 * JSON. Register and deregister wrap the listener so the local device name is saved or removed
 * only after success and before the caller is told, while cancel and failure pass straight
 * through.
 */
package com.zennelor.nexsign.client.uma.devkit.serverbasedauth.operation;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;
import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.messages.serverbasedauth.UmaSbaParameters;
import com.zennelor.nexsign.client.uma.devkit.messages.serverbasedauth.dto.SbaTxDataDto;
import com.zennelor.nexsign.client.uma.devkit.serverbasedauth.SbaMessageConverter;
import com.zennelor.nexsign.client.uma.devkit.serverbasedauth.security.SbaLocalDataManager;
import com.zennelor.nexsign.client.uma.devkit.util.NetworkMessage;

/**
 * The type Sba device operation.
 */
class SbaDeviceOperation {
    public SbaDeviceOperation() {}

    /**
     * Register.
     *
     * @param nwMessage the nw message
     * @param umaSbaParameters   the uma sba parameters
     * @param activity  the activity
     * @param listener  the listener
     */
    public static void register(Intent nwMessage, UmaSbaParameters umaSbaParameters, Activity activity, UmaDevKit.UmaOperationListener listener) {
        // The device-op layout sets the sba flag, the system type "B2B" and an extension holding
        // only the user and registrant ids.
        UmaParameters umaParameters = SbaMessageConverter.convertToUmaParametersForDeviceOp(umaSbaParameters);
        UmaDevKit.register(
                NetworkMessage.buildNetworkMessage(nwMessage),
                activity,
                umaParameters,
                new UmaDevKit.UmaOperationListener() {
                    @Override
                    public void onSuccess(int requestCode, Intent resultIntent) {
                        // Saved before the caller's onSuccess, so code in that callback already
                        // sees the stored name. A failed or cancelled registration stores nothing.
                        SbaLocalDataManager.saveSbaDeviceName(activity, umaSbaParameters);
                        listener.onSuccess(requestCode, resultIntent);
                    }

                    @Override
                    public void onCancel() {
                        listener.onCancel();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        listener.onFailure(errorCode, errorMessage);
                    }
                },
                null);
    }

    /**
     * Deregister.
     *
     * @param nwMessage the nw message
     * @param umaSbaParameters   the uma sba parameters
     * @param activity  the activity
     * @param listener  the listener
     */
    public static void deregister(Intent nwMessage, UmaSbaParameters umaSbaParameters, Activity activity, UmaDevKit.UmaOperationListener listener) {
        // Uses the same device-op layout as register, so the server gets the same ids in the same
        // slots.
        UmaParameters umaParameters = SbaMessageConverter.convertToUmaParametersForDeviceOp(umaSbaParameters);

        UmaDevKit.deregister(
                NetworkMessage.buildNetworkMessage(nwMessage),
                activity,
                umaParameters,
                new UmaDevKit.UmaOperationListener() {
                    @Override
                    public void onSuccess(int requestCode, Intent resultIntent) {
                        // The local name is removed only after the server reports success. A
                        // failure leaves it in place.
                        SbaLocalDataManager.removeSbaDeviceName(activity, umaSbaParameters);
                        listener.onSuccess(requestCode, resultIntent);
                    }

                    @Override
                    public void onCancel() {
                        listener.onCancel();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        listener.onFailure(errorCode, errorMessage);
                    }
                },
                null);
    }

    /**
     * Authenticate.
     *
     * @param nwMessage the nw message
     * @param umaSbaParameters   the uma sba parameters
     * @param activity  the activity
     * @param listener  the listener
     * @param usrOpType the usr op type
     * @param txDataDto the tx data dto
     */
    public static void authenticate(Intent nwMessage, UmaSbaParameters umaSbaParameters, Activity activity, UmaDevKit.UmaOperationListener listener, String usrOpType, SbaTxDataDto txDataDto) {
        // Gson turns the DTO into JSON, and the converter then Base64-encodes that JSON URL-safe
        // with no wrapping as the transaction text. The converter also adds bio type, operation
        // type and device id to the extension.
        UmaParameters umaParameters = SbaMessageConverter.convertToUmaParametersForUserOp(umaSbaParameters, new Gson().toJson(txDataDto), usrOpType);
        // The caller's listener is passed directly, since authentication keeps no local record.
        UmaDevKit.authenticate(
                NetworkMessage.buildNetworkMessage(nwMessage),
                activity,
                umaParameters,
                listener,
                null);
    }

    /**
     * Request account operation.
     *
     * @param nwMessage the nw message
     * @param umaSbaParameters   the uma sba parameters
     * @param activity  the activity
     * @param listener  the listener
     */
    public static void requestAccountOperation(Intent nwMessage, UmaSbaParameters umaSbaParameters, Activity activity, UmaDevKit.UmaOperationListener listener) {
        UmaParameters umaParameters = SbaMessageConverter.convertToUmaParametersForDeviceOp(umaSbaParameters);
        // The converter argument is null and the request starts at once. The result comes later
        // through the listener from the enqueued call.
        new SbaAccountOperation(NetworkMessage.buildNetworkMessage(nwMessage), activity, umaParameters, listener, null).processOperationRequest();
    }

    public static void getAuthenticators(Intent nwMessage, UmaSbaParameters umaSbaParameters, Activity activity, UmaDevKit.UmaOperationListener listener) {
        UmaParameters umaParameters = SbaMessageConverter.convertToUmaParametersForDeviceOp(umaSbaParameters);
        // The wrapper only forwards each callback unchanged.
        UmaDevKit.getAuthenticators(
                NetworkMessage.buildNetworkMessage(nwMessage),
                activity,
                umaParameters,
                new UmaDevKit.UmaOperationListener() {
                    @Override
                    public void onSuccess(int requestCode, Intent resultIntent) {
                        listener.onSuccess(requestCode, resultIntent);
                    }

                    @Override
                    public void onCancel() {
                        listener.onCancel();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        listener.onFailure(errorCode, errorMessage);
                    }
                },
                null);
    }
}
