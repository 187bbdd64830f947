/*
 * Starts shared-device operations by building an Intent for SbaOperationActivity and launching it
 * from the caller's Activity. Each public method picks a fixed operation-type string and either
 * forwards the caller's NetworkMessage or builds one from a base URL. When building one, tenant,
 * app and most path values go through Uri.encode. The whole parameters object travels as an extra,
 * while the listener is stored in UmaOperationHolder and only its key is sent. Unlike
 * UmaDevKit.startOperation, no operating flag is checked or set and no parameters are validated
 * before launch.
 */
package com.zennelor.nexsign.client.uma.devkit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zennelor.nexsign.client.uma.devkit.messages.serverbasedauth.UmaSbaParameters;
import com.zennelor.nexsign.client.uma.devkit.operation.UmaOperationHolder;
import com.zennelor.nexsign.client.uma.devkit.serverbasedauth.operation.SbaOperationActivity;
import com.zennelor.nexsign.client.uma.devkit.util.NetworkMessage;

public final class UmaSbaDevKit {
    /**
     * Once the message is built, the operation type string is all that tells the public methods
     * apart. The bio type is also copied out as its own extra alongside the full parameters. No
     * converter is registered, so the activity receives only the listener key.
     */
    public static void startSbaOperation(Activity activity, UmaSbaParameters parameters, NetworkMessage message, final UmaDevKit.UmaOperationListener operationListener, String sbaOperationType) {
        String operationListenerKey = UmaOperationHolder.addOperationListener(operationListener);

        final Intent intent = new Intent(activity, SbaOperationActivity.class);
        intent.putExtra("base_url", message.getBaseUrl());
        intent.putExtra("request_path", message.getRequestPath());
        intent.putExtra("request_param", message.getRequestParam());
        intent.putExtra("response_path", message.getResponsePath());
        intent.putExtra("response_param", message.getResponseParam());
        intent.putExtra("SBA_OPERATION_TYPE", sbaOperationType);
        intent.putExtra("SBA_PARAMETERS", parameters);
        intent.putExtra("OPERATION_KEY_LISTENER_KEY", operationListenerKey);
        intent.putExtra("SBA_BIO_TYPE", parameters.getBioType());

        activity.startActivity(intent);
    }

    /**
     * NetworkMessage overloads forward the caller's routes unchanged; the String overloads build
     * tenant/app routes from the base URL.
     */
    public static void deviceDeregister(NetworkMessage message, Activity activity, UmaSbaParameters parameters, UmaDevKit.UmaOperationListener operationListener) {
        startSbaOperation(activity, parameters, message, operationListener, "SBA_OP_DEVICE_DEREG");
    }

    public static void deviceDeregister(String baseUrl, Activity activity, UmaSbaParameters parameters, UmaDevKit.UmaOperationListener operationListener) {
        // Tenant and app are URL-encoded before being joined, so a tenant "my tenant" becomes
        // "my%20tenant/..." in both request and response paths.
        NetworkMessage message =
                new NetworkMessage(baseUrl, Uri.encode(parameters.getTenant()) + "/" + Uri.encode(parameters.getApp()) + "/uma/v2/dereg/req", Uri.encode(parameters.getTenant()) + "/" + Uri.encode(parameters.getApp()) + "/uma/v2/dereg/res");


        startSbaOperation(activity, parameters, message, operationListener, "SBA_OP_DEVICE_DEREG");
    }

    public static void deviceRegister(NetworkMessage message, Activity activity, UmaSbaParameters parameters, UmaDevKit.UmaOperationListener operationListener) {
        startSbaOperation(activity, parameters, message, operationListener, "SBA_OP_DEVICE_REG");
    }

    public static void deviceRegister(String baseUrl, Activity activity, UmaSbaParameters parameters, UmaDevKit.UmaOperationListener operationListener) {
        NetworkMessage message =
                new NetworkMessage(baseUrl, Uri.encode(parameters.getTenant()) + "/" + Uri.encode(parameters.getApp()) + "/uma/v2/reg/req",Uri.encode(parameters.getTenant()) + "/" + Uri.encode(parameters.getApp()) + "/uma/v2/reg/res");

        startSbaOperation(activity, parameters, message, operationListener, "SBA_OP_DEVICE_REG");
    }

    public static void getAuthenticators(NetworkMessage message, Activity activity, UmaSbaParameters parameters, UmaDevKit.UmaOperationListener operationListener) {
        startSbaOperation(activity, parameters, message, operationListener, "SBA_OP_GET_AUTHENTICATORS");
    }

    public static void getAuthenticators(String baseUrl, Activity activity, UmaSbaParameters parameters, UmaDevKit.UmaOperationListener operationListener) {
        // The device id is encoded as a query value; with a null response path this is a single
        // request.
        NetworkMessage message =
                new NetworkMessage(baseUrl, Uri.encode(parameters.getTenant()) + "/" + Uri.encode(parameters.getApp()) + "/uma/v2/sba/authenticators?deviceId=" + Uri.encode(parameters.getDeviceId()), null);

        startSbaOperation(activity, parameters, message, operationListener, "SBA_OP_GET_AUTHENTICATORS");
    }

    public static void hasSharedTemplate(NetworkMessage message, Activity activity, UmaSbaParameters parameters, UmaDevKit.UmaOperationListener operationListener) {
        startSbaOperation(activity, parameters, message, operationListener, "SBA_OP_HAS_SHARED_TEMPLATE");
    }

    public static void hasSharedTemplate(String baseUrl, Activity activity, UmaSbaParameters parameters, UmaDevKit.UmaOperationListener operationListener) {
        // The user id is encoded into the path, userDeviceType is fixed to SBA_ANDROID, and the
        // device id is appended as given; the response path is null.
        NetworkMessage message =
                new NetworkMessage(baseUrl, Uri.encode(parameters.getTenant()) + "/" + Uri.encode(parameters.getApp()) + "/uma/v2/sba/templates/" + Uri.encode(parameters.getUserId()) + "?userDeviceType=SBA_ANDROID&deviceId=" + parameters.getDeviceId(), null);

        startSbaOperation(activity, parameters, message, operationListener, "SBA_OP_HAS_SHARED_TEMPLATE");
    }

    public static void userAuthenticate(NetworkMessage message, Activity activity, UmaSbaParameters parameters, UmaDevKit.UmaOperationListener operationListener) {
        startSbaOperation(activity, parameters, message, operationListener, "SBA_OP_USER_AUTH");
    }

    public static void userAuthenticate(String baseUrl, Activity activity, UmaSbaParameters parameters, UmaDevKit.UmaOperationListener operationListener) {
        // User authentication, user deregistration and user registration all use the same confirm
        // request and response routes here; only the SBA_OPERATION_TYPE extra tells the three
        // apart.
        NetworkMessage message =
                new NetworkMessage(baseUrl, Uri.encode(parameters.getTenant()) + "/" + Uri.encode(parameters.getApp()) + "/uma/v2/confirm/req", Uri.encode(parameters.getTenant()) + "/" + Uri.encode(parameters.getApp()) + "/uma/v2/confirm/res");

        startSbaOperation(activity, parameters, message, operationListener, "SBA_OP_USER_AUTH");
    }

    public static void userDeregister(NetworkMessage message, Activity activity, UmaSbaParameters parameters, UmaDevKit.UmaOperationListener operationListener) {
        startSbaOperation(activity, parameters, message, operationListener, "SBA_OP_USER_DEREG");
    }

    public static void userDeregister(String baseUrl, Activity activity, UmaSbaParameters parameters, UmaDevKit.UmaOperationListener operationListener) {
        // Same confirm routes as userAuthenticate; only the operation type differs.
        NetworkMessage message =
                new NetworkMessage(baseUrl, Uri.encode(parameters.getTenant()) + "/" + Uri.encode(parameters.getApp()) + "/uma/v2/confirm/req", Uri.encode(parameters.getTenant()) + "/" + Uri.encode(parameters.getApp()) + "/uma/v2/confirm/res");

        startSbaOperation(activity, parameters, message, operationListener, "SBA_OP_USER_DEREG");
    }

    public static void userRegister(NetworkMessage message, Activity activity, UmaSbaParameters parameters, UmaDevKit.UmaOperationListener operationListener) {
        startSbaOperation(activity, parameters, message, operationListener, "SBA_OP_USER_REG");
    }

    public static void userRegister(String baseUrl, Activity activity, UmaSbaParameters parameters, UmaDevKit.UmaOperationListener operationListener) {
        // Same confirm routes as userAuthenticate; only the operation type differs.
        NetworkMessage message =
                new NetworkMessage(baseUrl, Uri.encode(parameters.getTenant()) + "/" + Uri.encode(parameters.getApp()) + "/uma/v2/confirm/req", Uri.encode(parameters.getTenant()) + "/" + Uri.encode(parameters.getApp()) + "/uma/v2/confirm/res");

        startSbaOperation(activity, parameters, message, operationListener, "SBA_OP_USER_REG");
    }
}
