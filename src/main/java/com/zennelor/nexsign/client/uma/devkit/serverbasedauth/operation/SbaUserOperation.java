/*
 * Provides the user registration, deregistration and authentication steps for SBA, which all work
 * the same way. Each requires a device name already stored locally for the given parameters. If
 * one exists, it hands off to SbaDeviceOperation.authenticate with its own operation type and an
 * SbaTxDataDto of four empty strings. A wrapping listener passes cancel, failure and success to
 * the caller's listener unchanged. The boolean returned is true only when the device is not
 * registered and the failure has already been reported; false means authentication was started and
 * its outcome arrives through the listener.
 */
package com.zennelor.nexsign.client.uma.devkit.serverbasedauth.operation;

import android.app.Activity;
import android.content.Intent;

import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;
import com.zennelor.nexsign.client.uma.devkit.messages.serverbasedauth.UmaSbaParameters;
import com.zennelor.nexsign.client.uma.devkit.messages.serverbasedauth.dto.SbaTxDataDto;
import com.zennelor.nexsign.client.uma.devkit.serverbasedauth.security.SbaLocalDataManager;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;

final class SbaUserOperation {

    public SbaUserOperation() {

    }

    /**
     * Called from SbaOperationActivity.onActivityResult once biometrics report success for a
     * registration request.
     */
    public static boolean registerUser(Intent intent,
                                       UmaSbaParameters sbaParameters,
                                       final Activity activity,
                                       final UmaDevKit.UmaOperationListener operationListener) {
        boolean isContinue = false;
        String deviceId = SbaLocalDataManager.getSbaDeviceName(activity, sbaParameters);

        // A missing stored device name means the device was never registered. The caller gets
        // SD_NOT_REGISTERED_DEVICE with a null message, and no network step runs.
        if (deviceId == null) {
            isContinue = true;
            operationListener.onFailure(UmaStatusCode.SD_NOT_REGISTERED_DEVICE.getCode(), null);
            return isContinue;
        }
        // The wrapper adds no behaviour of its own; each callback goes to the caller's listener as
        // is.
        SbaDeviceOperation.authenticate(intent, sbaParameters, activity,
                new UmaDevKit.UmaOperationListener() {
                    @Override
                    public void onCancel() {
                        operationListener.onCancel();
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        operationListener.onFailure(statusCode, message);
                    }

                    @Override
                    public void onSuccess(int statusCode, Intent data) {
                        operationListener.onSuccess(statusCode, data);
                    }
                }, "SBA_OP_USER_REG",
                new SbaTxDataDto("",
                        "",
                        "",
                        ""));
        // false only means authentication was started, not that it succeeded; the result comes
        // later through the listener.
        return isContinue;
    }

    /**
     * Same flow as registerUser but tagged SBA_OP_USER_DEREG. It is called both at dispatch and
     * after a successful biometrics result for a deregistration.
     */
    public static boolean deregisterUser(Intent intent,
                                         UmaSbaParameters sbaParameters,
                                         final Activity activity,
                                         final UmaDevKit.UmaOperationListener operationListener) {
        boolean isContinue = false;
        String deviceId = SbaLocalDataManager.getSbaDeviceName(activity, sbaParameters);

        if (deviceId == null) {
            isContinue = true;
            operationListener.onFailure(UmaStatusCode.SD_NOT_REGISTERED_DEVICE.getCode(), null);
            return isContinue;
        }
        SbaDeviceOperation.authenticate(intent, sbaParameters, activity,
                new UmaDevKit.UmaOperationListener() {
                    @Override
                    public void onCancel() {
                        operationListener.onCancel();
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        operationListener.onFailure(statusCode, message);
                    }

                    @Override
                    public void onSuccess(int statusCode, Intent data) {
                        operationListener.onSuccess(statusCode, data);
                    }
                }, "SBA_OP_USER_DEREG",
                new SbaTxDataDto("",
                        "",
                        "",
                        ""));
        return isContinue;
    }

    /**
     * Same flow tagged SBA_OP_USER_AUTH. The transaction data is four empty strings, so no
     * transaction content goes with this authentication.
     */
    public static boolean authenticateUser(Intent intent,
                                           UmaSbaParameters sbaParameters,
                                           final Activity activity,
                                           final UmaDevKit.UmaOperationListener operationListener) {
        boolean isContinue = false;
        String deviceId = SbaLocalDataManager.getSbaDeviceName(activity, sbaParameters);

        if (deviceId == null) {
            isContinue = true;
            operationListener.onFailure(UmaStatusCode.SD_NOT_REGISTERED_DEVICE.getCode(), null);
            return isContinue;
        }
        SbaDeviceOperation.authenticate(intent, sbaParameters, activity,
                new UmaDevKit.UmaOperationListener() {
                    @Override
                    public void onCancel() {
                        operationListener.onCancel();
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        operationListener.onFailure(statusCode, message);
                    }

                    @Override
                    public void onSuccess(int statusCode, Intent data) {
                        operationListener.onSuccess(statusCode, data);
                    }
                }, "SBA_OP_USER_AUTH",
                new SbaTxDataDto("",
                        "",
                        "",
                        ""));
        return isContinue;
    }
}
