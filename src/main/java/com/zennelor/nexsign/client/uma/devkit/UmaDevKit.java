/*
 * Launches client operations by packing request routes and caller parameters into an Intent for
 * UmaOperationActivity and starting it from the caller's Activity. Every operation method funnels
 * into startOperation. The String-baseUrl overloads first build a NetworkMessage with
 * tenant/app-prefixed "/uma/v2/..." routes, while the NetworkMessage overloads pass the caller's
 * message through unchanged. The listener and message converter stay in UmaOperationHolder, and
 * only the keys it returns travel as extras. While the holder's operating flag set here is true,
 * further launches report failure instead. The remaining static helpers delegate biometric
 * settings straight to UafClient.
 */
package com.zennelor.nexsign.client.uma.devkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.zennelor.nexsign.client.uaf.client.sdk.UafClient;
import com.zennelor.nexsign.client.uma.devkit.operation.MessageConverter;
import com.zennelor.nexsign.client.uma.devkit.operation.UmaOperationActivity;
import com.zennelor.nexsign.client.uma.devkit.operation.UmaOperationHolder;
import com.zennelor.nexsign.client.uma.devkit.util.NetworkMessage;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;

import java.util.HashMap;

import com.google.common.base.Strings;

public class UmaDevKit {
    /**
     * Outcome callbacks for an operation; startOperation itself only ever calls onFailure, for a
     * busy state or rejected parameters, and does so before any activity is started.
     */
    public interface UmaOperationListener {
        void onSuccess(int requestId, Intent intent);

        void onFailure(int error, String message);

        void onCancel();
    }

    /**
     * Steps run in this order: busy check, registration of listener and converter, copying the
     * route extras, then validation and copying of parameters. The operating flag is set and the
     * activity started only if no check fails. A null parameters object is accepted and launches
     * with the route extras alone.
     */
    public static void startOperation(final NetworkMessage message, final Activity activity, final UmaParameters parameters, final UmaOperationListener operationListener, final MessageConverter messageConverter) {
        // Returns at once when an operation is already flagged as running, so nothing is
        // registered and no activity is launched.
        if (UmaOperationHolder.isOperating()) {
            operationListener.onFailure(UmaStatusCode.UMA_CLIENT_OPERATION_NOT_FINISHED.getCode(), "Operation is still running.");
            return;
        }

        // The string keys returned by the holder go into the Intent instead of the objects
        // themselves, so the activity can fetch the same listener and converter instances.
        final String operationListenerKey = UmaOperationHolder.addOperationListener(operationListener);
        final String messageConverterKey = UmaOperationHolder.addMessageConverter(messageConverter);
        final Intent intent = new Intent(activity, UmaOperationActivity.class);
        intent.putExtra("OPERATION_KEY_LISTENER_KEY", operationListenerKey);
        intent.putExtra("OPERATION_KEY_MESSAGE_CONVERTER_KEY", messageConverterKey);
        intent.putExtra("base_url", message.getBaseUrl());
        intent.putExtra("request_path", message.getRequestPath());
        intent.putExtra("request_param", message.getRequestParam());
        intent.putExtra("response_path", message.getResponsePath());
        intent.putExtra("response_param", message.getResponseParam());
        if (parameters != null) {
            // An OTP id cannot be combined with transaction-confirmation content. For example,
            // tcType "tc-text" together with an otpId fails here, while an otpId alone, or tcType
            // plus txData without an otpId, passes.
            if ((!Strings.isNullOrEmpty(parameters.getTcType()) || !Strings.isNullOrEmpty(parameters.getTxData())) && !Strings.isNullOrEmpty(parameters.getOtpId())) {
                operationListener.onFailure(UmaStatusCode.INVALID_PARAMETER_FIELD.getCode(), "TcType and TxData are not able to input with OtpId");
                return;
            }
            intent.putExtra("operation", parameters.getOperation());
            intent.putExtra("tenant", parameters.getTenant());
            intent.putExtra("app", parameters.getApp());
            intent.putExtra("username", parameters.getUserId());
            intent.putExtra("deviceId", parameters.getDeviceId());
            intent.putExtra("dvcBioYn", parameters.getDvcBioYn());
            intent.putExtra("serviceId", parameters.getServiceId());
            intent.putExtra("clientId", parameters.getClientId());
            intent.putExtra("systemTypeCode", parameters.getSystemTypeCode());
            intent.putExtra("passBizType", parameters.getPassBizType());
            // Only HashMap instances are added, since putExtra takes them as Serializable; other
            // Map types and null are not sent.
            if (parameters.getHttpHeaderValues() instanceof HashMap) {
                intent.putExtra("httpHeaderValues", (HashMap) parameters.getHttpHeaderValues());
            }
            if (parameters.getExtension() instanceof HashMap) {
                intent.putExtra("extension", (HashMap)parameters.getExtension());
            }
            if (parameters.getTargetAuthenticators() != null) {
                intent.putExtra("authenticators", parameters.getTargetAuthenticators());
            }
            if (parameters.getAuthorizationCode() != null) {
                intent.putExtra("authorizationCode", parameters.getAuthorizationCode());
            }
            if (parameters.getTxData() != null) {
                // The length limit applies only to operation "21" with a text confirmation type. A
                // 201-character txData with tcType "exttc-text" fails, while the same text under
                // operation "20", or with no tcType, is encoded and sent. Length is counted in
                // chars before encoding.
                if (parameters.getOperation().equals("21") &&
                        parameters.getTxData() != null &&
                        parameters.getTxData().length() > 200
                        && ("exttc-text".equals(parameters.getTcType()) || "tc-text".equals(parameters.getTcType()))
                ) {
                    operationListener.onFailure(UmaStatusCode.INVALID_PARAMETER_FIELD_SIZE.getCode(), "TX Data is too long ( length limit -> 200 )");
                    return;
                }

                // Flags 2 | 8 are Base64.NO_WRAP and Base64.URL_SAFE, giving a single line of
                // URL-safe text from the string's default-charset (UTF-8 on Android) bytes.
                intent.putExtra("txData", Base64.encodeToString(parameters.getTxData().getBytes(), 2 | 8));
            }
            if (parameters.getTcType() != null) {
                intent.putExtra("tcType", parameters.getTcType());
            }
            if (parameters.getOtpId() != null) {
                intent.putExtra("otpId", parameters.getOtpId());
            }

            if (parameters.getOtpTrnxCode() != null) {
                intent.putExtra("otpTrnxCode", parameters.getOtpTrnxCode());
            }

            if (parameters.getTransactionIdHash() != null) {
                // Encoded the same way as txData, with no length limit.
                intent.putExtra("transactionIdHash", Base64.encodeToString(parameters.getTransactionIdHash().getBytes(), 2 | 8));
            }
            // Boolean extras are put only when true, so the activity sees a missing key rather
            // than false.
            if (parameters.isSbaOp()) {
                intent.putExtra("sharedDeviceEnabled", true);
            }
            if (parameters.isOfflineOtpEnabled()) {
                intent.putExtra("offlineOtpEnabled", true);
            }
        }
        // The flag is set only after every check has passed, so a rejected call leaves the next
        // call free to start.
        UmaOperationHolder.setOperating(true);
        activity.startActivity(intent);
    }

    public static void authenticate(NetworkMessage message, Activity activity, UmaParameters parameters, UmaOperationListener operationListener, MessageConverter messageConverter) {
        startOperation(message, activity, parameters, operationListener, messageConverter);
    }

    public static void authenticate(String baseUrl, Activity activity, UmaParameters parameters, UmaOperationListener operationListener, MessageConverter messageConverter) {
        NetworkMessage message;

        // Operation "20" uses the auth routes and every other code, "21" included, uses the
        // confirm routes. For tenant "t" and app "a", the request path becomes
        // "t/a/uma/v2/auth/req".
        if (parameters.getOperation().equals("20")) {
            message = new NetworkMessage(baseUrl, parameters.getTenant() + "/" + parameters.getApp() + "/uma/v2/auth/req", parameters.getTenant() + "/" + parameters.getApp() + "/uma/v2/auth/res");
        } else {
            message = new NetworkMessage(baseUrl, parameters.getTenant() + "/" + parameters.getApp() + "/uma/v2/confirm/req", parameters.getTenant() + "/" + parameters.getApp() + "/uma/v2/confirm/res");
        }
        startOperation(message, activity, parameters, operationListener, messageConverter);
    }

    public static void deregister(NetworkMessage message, Activity activity, UmaParameters parameters, UmaOperationListener operationListener, MessageConverter messageConverter) {
        startOperation(message, activity, parameters, operationListener, messageConverter);
    }

    public static void deregister(String baseUrl, Activity activity, UmaParameters parameters, UmaOperationListener operationListener, MessageConverter messageConverter) {
        NetworkMessage message =
                new NetworkMessage(baseUrl,
                        parameters.getTenant() + "/" + parameters.getApp() + "/uma/v2/dereg/req",
                        parameters.getTenant() + "/" + parameters.getApp() + "/uma/v2/dereg/res");
        startOperation(message, activity, parameters, operationListener, messageConverter);
    }

    public static void getAuthenticators(NetworkMessage message, Activity activity, UmaParameters parameters, UmaOperationListener operationListener, MessageConverter messageConverter) {
        startOperation(message, activity, parameters, operationListener, messageConverter);
    }

    public static void getAuthenticators(String baseUrl, Activity activity, UmaParameters parameters, UmaOperationListener operationListener, MessageConverter messageConverter) {
        // User id and device id are inserted as given, the first in the path and the second as a
        // query value. The null response path makes this a request-only message.
        NetworkMessage message =
                new NetworkMessage(baseUrl, parameters.getTenant() + "/" + parameters.getApp() + "/uma/v2/users/" + parameters.getUserId() + "/authenticators?deviceId=" + parameters.getDeviceId(), null);

        startOperation(message, activity, parameters, operationListener, messageConverter);
    }

    /**
     * Plain pass-through to UafClient; no activity is started and the operating flag is neither
     * checked nor changed.
     */
    public static int getBiometricsSecurityLevel(Context context, String aaid) {
        return UafClient.getBiometricsSecurityLevel(context, aaid);
    }

    public static void getOfflineAuthenticators(Activity activity, UmaParameters parameters, UmaOperationListener operationListener) {
        // Uses an empty base URL and request path with no response path, and passes a null
        // converter, so this variant carries no server route.
        NetworkMessage message = new NetworkMessage("", "", null);

        startOperation(message, activity, parameters, operationListener, null);
    }

    public static void getOtp(NetworkMessage message, Activity activity, UmaParameters parameters, UmaOperationListener operationListener, MessageConverter messageConverter) {
        startOperation(message, activity, parameters, operationListener, messageConverter);
    }

    public static void getOtp(String baseUrl, Activity activity, UmaParameters parameters, UmaOperationListener operationListener, MessageConverter messageConverter) {
        // Request-only OTP issue route; the response path is null.
        NetworkMessage message =
                new NetworkMessage(baseUrl, parameters.getTenant() + "/" + parameters.getApp() + "/uma/v2/otp/issue", null);

        startOperation(message, activity, parameters, operationListener, messageConverter);
    }

    /**
     * Only the query part of the URI is used; the UmaParameters constructor decrypts and verifies
     * it and throws IllegalStateException on a signature mismatch.
     */
    public static UmaParameters parseUri(Uri uri, Context context) {
        return new UmaParameters(uri.getQuery(), context);
    }

    public static void register(NetworkMessage message, Activity activity, UmaParameters parameters, UmaOperationListener operationListener, MessageConverter messageConverter) {
        startOperation(message, activity, parameters, operationListener, messageConverter);
    }

    public static void register(String baseUrl, Activity activity, UmaParameters parameters, UmaOperationListener operationListener, MessageConverter messageConverter) {
        NetworkMessage message =
                new NetworkMessage(baseUrl, parameters.getTenant() + "/" + parameters.getApp() + "/uma/v2/reg/req", parameters.getTenant() + "/" + parameters.getApp() + "/uma/v2/reg/res");

        startOperation(message, activity, parameters, operationListener, messageConverter);
    }

    public static boolean setBiometricsSecurityLevel(Context context, String aaid, int securityLevel) {
        return UafClient.setBiometricsSecurityLevel(context, aaid, securityLevel);
    }

    public static boolean setDisableFingerprintPopupView(Context ctx, boolean disable) {
        return UafClient.setDisableFingerprintPopupView(ctx, disable);
    }
}
