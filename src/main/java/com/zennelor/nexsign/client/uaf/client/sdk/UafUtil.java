/*
 * Reports the device's secure-environment status, runs one provisioning at a time, and turns UAF
 * request and response messages into server JSON. Device status comes from secure storage through
 * SecureStorageManager and is mapped onto TEEDeviceStatusType, and each mapped value is also
 * stored in UafClient.teeDeviceStatus. The static provisioningInProgress flag is set by
 * provisioning and cleared in its completion callback, and getDeviceStatus reads it. The test send
 * methods post JSON through RetrofitClient and wrap the parsed reply with the HTTP headers, and
 * the two to...Json builders wrap an optional context string in an encoded Context JSON.
 */
package com.zennelor.nexsign.client.uaf.client.sdk;

import android.content.Context;
import android.content.Intent;

import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;
import com.zennelor.nexsign.client.common_secure_lib.type.DeviceStatusType;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.common.http.RetrofitClient;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;
import com.zennelor.nexsign.spec.uaf.transport.GetUafRequest;
import com.zennelor.nexsign.spec.uaf.transport.SendUafResponse;

public class UafUtil {
    /**
     * Shared static state with no locking: it is true from the moment provisioning starts until
     * its storage callback calls onFinish.
     */
    public static boolean provisioningInProgress;

    /**
     * While provisioning runs, this returns TEE_IS_PROVISIONING_NOW without asking storage.
     * Otherwise each storage status listed below is stored in UafClient.teeDeviceStatus and
     * returned.
     */
    @Deprecated
    public static TEEDeviceStatusType getDeviceStatus(Context appContext) {
        if (provisioningInProgress)
            return TEEDeviceStatusType.TEE_IS_PROVISIONING_NOW;

        DeviceStatusType deviceStatusType = SecureStorageManager.newSecureStorage(appContext).getDeviceStatus(appContext);

        if (deviceStatusType == DeviceStatusType.FIRMWARE_UPDATE_REQUIRED)
            return UafClient.teeDeviceStatus = TEEDeviceStatusType.FIRMWARE_UPDATE_REQUIRED;
        if (deviceStatusType == DeviceStatusType.SECURITY_POLICY_UPDATE_REQUIRED)
            return UafClient.teeDeviceStatus = TEEDeviceStatusType.SECURITY_POLICY_UPDATE_REQUIRED;
        if (deviceStatusType == DeviceStatusType.TEE_ACTIVATED)
            return UafClient.teeDeviceStatus = TEEDeviceStatusType.TEE_ACTIVATED;
        if (deviceStatusType == DeviceStatusType.TEE_NOT_SUPPORTED)
            return UafClient.teeDeviceStatus = TEEDeviceStatusType.TEE_NOT_SUPPORTED;
        if (deviceStatusType == DeviceStatusType.TEE_SUPPORTED)
            return UafClient.teeDeviceStatus = TEEDeviceStatusType.TEE_SUPPORTED;
        if (deviceStatusType == DeviceStatusType.INSTALL_PROXYAPP_REQUIRED)
            return UafClient.teeDeviceStatus = TEEDeviceStatusType.INSTALL_PROXYAPP_REQUIRED;
        if (deviceStatusType == DeviceStatusType.TEE_NOT_ACTIVATED)
            return UafClient.teeDeviceStatus = TEEDeviceStatusType.TEE_NOT_ACTIVATED;
        if (deviceStatusType == DeviceStatusType.TEE_PROXY_UNREACHABLE_ERROR)
            return UafClient.teeDeviceStatus = TEEDeviceStatusType.TEE_PROXY_UNREACHABLE_ERROR;
        if (deviceStatusType == DeviceStatusType.TEE_LICENSE_REQUIRED)
            return UafClient.teeDeviceStatus = TEEDeviceStatusType.TEE_LICENSE_REQUIRED;

        // A storage status with no branch above leaves the cached value unchanged, so the caller
        // gets the last mapped status, or whatever UafClient set before.
        return UafClient.teeDeviceStatus;
    }

    /**
     * Returns false at once, without calling the listener, if a provisioning run is already
     * active. Otherwise the result of the storage provisioning call is returned.
     */
    @Deprecated
    public static boolean provisioning(Context appContext, final ProvisioningListener listener) {
        if (provisioningInProgress)
            return false;
        // The flag is set before the storage call, so a second call made before the callback fires
        // is refused.
        provisioningInProgress = true;

        return SecureStorageManager.newSecureStorage(appContext).provisioning(new SecureStorage.CommonInterface() {
            @Override
            public void onFinish(boolean success) {
                // The flag is cleared before the listener runs, so the listener may start
                // provisioning again.
                provisioningInProgress = false;
                listener.onFinish(success);
            }
        });
    }

    /**
     * Returns null when the post gives back an empty string or the reply is not a valid
     * ReturnUafRequest.
     */
    public static ReturnUafRequest testSendRequest(String url, String requestJson) {
        requestJson = RetrofitClient.postRequest(url, requestJson, "", "");
        if ("".equals(requestJson)) {
            Log.w(UafUtil.class.getSimpleName(), "POST GetUafRequestJson returned null");
            return null;
        }

        Log.d(UafUtil.class.getSimpleName(), "POST GetUafRequestJson returned: " + requestJson);

        ReturnUafRequest response = null;
        try {
            // The headers are read from RetrofitClient after the post has returned.
            response = new ReturnUafRequest(com.zennelor.nexsign.spec.uaf.transport.ReturnUafRequest.fromJson(requestJson), RetrofitClient.getHeaders());
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.w(UafUtil.class.getSimpleName(), "ReturnUafRequest.fromJson(" + requestJson + ") is failed", e);
        }
        return response;
    }

    /**
     * Unlike testSendRequest, an empty reply is not checked here: it goes to fromJson, and if that
     * throws, null is returned.
     */
    public static ServerResponse testSendResponse(String url, String sendResponseJson) {
        Log.v(UafUtil.class.getSimpleName(), "POST SendUafResponse: " + sendResponseJson);
        sendResponseJson = RetrofitClient.postResponse(url, sendResponseJson, "", "");
        Log.v(UafUtil.class.getSimpleName(), "POST SendUafResponse returned: " + sendResponseJson);

        ServerResponse response = null;
        try {
            response = new ServerResponse(com.zennelor.nexsign.spec.uaf.transport.ServerResponse.fromJson(sendResponseJson), RetrofitClient.getHeaders());
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.w(UafUtil.class.getSimpleName(), "ServerResponse.fromJson(" + sendResponseJson + ") is failed", e);
        }
        return response;
    }

    /**
     * A null context leaves encodedContextJson null, so the request is built without an encoded
     * context. Builder failures give null.
     */
    public static String toUafRequestJson(String operation, String context) {
        // Tells which builder failed when the exception is caught
        String errorMessage = "Context occurs IllegalStateException";
        try {
            String encodedContextJson = null;
            if (context != null) {
                encodedContextJson = com.zennelor.nexsign.spec.uaf.transport.context.Context.newBuilder(null, context).build().toJson();
            }

            // The message is switched only after the Context step, so a failure in the
            // GetUafRequest builder is logged under the second text.
            errorMessage = "GetUafRequest occurs IllegalStateException";
            return GetUafRequest.newBuilder().setOperation(operation).setContext(encodedContextJson).build().toJson();
        } catch (IllegalStateException e) {
            Log.w(UafUtil.class.getSimpleName(), errorMessage);
            return null;
        }
    }

    /**
     * Reads the UAF message JSON from the intent's "message" extra. A missing extra, a parse
     * failure, a Context failure or a builder failure each give null after a warning.
     */
    public static String toUafResponseJson(Intent responseIntent, String context) {
        String responseUafMessageJson = responseIntent.getStringExtra("message");
        if (responseUafMessageJson == null) {
            Log.w(UafUtil.class.getSimpleName(), "Intent does not contain message");
            return null;
        }

        UafMessage message = null;
        try {
            message = UafMessage.fromJson(responseUafMessageJson);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.w(UafUtil.class.getSimpleName(), "UafMessage.fromJson(" + responseUafMessageJson + ") is failed", e);
        }
        if (message == null)
            return null;

        String encodedContextJson = null;
        try {
            if (context != null) {
                encodedContextJson = com.zennelor.nexsign.spec.uaf.transport.context.Context.newBuilder(null, context).build().toJson();
            }
        } catch (IllegalStateException e) {
            Log.w(UafUtil.class.getSimpleName(), "Context occurs IllegalStateException");
            return null;
        }

        try {
            // Only the protocol message inside the parsed UafMessage is sent, together with the
            // encoded context if there is one.
            return SendUafResponse.newBuilder(message.getUafProtocolMessage()).setContext(encodedContextJson).build().toJson();
        } catch (IllegalStateException e) {
            Log.w(UafUtil.class.getSimpleName(), "sendUafResponse builder occurs IllegalStateException");
            return null;
        }
    }
}
