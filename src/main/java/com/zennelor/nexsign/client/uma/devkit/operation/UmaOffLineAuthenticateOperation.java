/*
 * Runs one offline authentication and reports its outcome to the operation listener.
 * processOperationRequest launches OfflineAuthManagerActivity with the stored template data of the
 * first target authenticator. The result intent is then handed to processOperationResponse, which
 * reads its "offlineStatusCode". Status 1 yields an OTP intent, a plain success, or a signed
 * assertion, depending on the parameters. Statuses 2 to 4 cancel the operation. Any other status
 * becomes an error that carries either a JSON ErrorMessage with a biometrics code or a reason
 * string.
 */
package com.zennelor.nexsign.client.uma.devkit.operation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.common.io.BaseEncoding;
import com.google.gson.Gson;
import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;
import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.error.ErrorMessage;
import com.zennelor.nexsign.client.uma.devkit.messages.offline.dto.OfflineAssertion;
import com.zennelor.nexsign.client.uma.devkit.messages.offline.dto.OfflineTemplateInfo;
import com.zennelor.nexsign.client.uma.devkit.offline.OfflineAuthManagerActivity;
import com.zennelor.nexsign.client.uma.devkit.offline.security.OfflineKeyManager;
import com.zennelor.nexsign.client.uma.devkit.offline.security.OfflineLocalDataManager;
import com.zennelor.nexsign.client.uma.devkit.util.NetworkMessage;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;
import com.zennelor.nexsign.client.uma.sdk.util.CryptoUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.joda.time.DateTimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class UmaOffLineAuthenticateOperation extends UmaOperation {

    public static final String LOG_TAG = "UmaOffLineAuthenticateOperation";

    /**
     * The request path is the tenant and app followed by the auth request path when the operation
     * is "20", and by the confirm request path for any other value. The third NetworkMessage
     * argument is passed as null.
     */
    public UmaOffLineAuthenticateOperation(String serverUrl, Activity activity,
                                           UmaParameters parameters, UmaDevKit.UmaOperationListener listener, MessageConverter messageConverter) {
        this(new NetworkMessage(serverUrl, parameters.getTenant() + "/" + parameters.getApp()
                + (parameters.getOperation().equals("20")
                ? "/uma/v2/auth/req"
                : "/uma/v2/confirm/req"), null),
                activity, parameters, listener, messageConverter);
    }

    public UmaOffLineAuthenticateOperation(NetworkMessage networkMessage, Activity activity,
                                           UmaParameters parameters, UmaDevKit.UmaOperationListener listener, MessageConverter messageConverter) {
        super(activity, listener, parameters, networkMessage, messageConverter);

        // More than one target authenticator is reported to the listener as a failure. Every later
        // step reads only the entry at index 0.
        if (parameters.getTargetAuthenticators().size() > 1) {
            listener.onFailure(UmaStatusCode.INVALID_PARAMETER_FIELD_SIZE.getCode(), "Offline TargetAuthenticators size must be 1.");
        }

        this.activity = activity;
    }

    @Override
    public void processOperationRequest() {
        // show auth activity
        launchAuthActivity();
    }

    @Override
    public void processOperationResponse(Intent dataIntent) {
        // When the extra is missing, the default -32768 matches no case below. It ends in the
        // generic failure carrying the text "offline operation unknown error".
        short rstStatusCode = dataIntent.getShortExtra("offlineStatusCode", (short) -32768);
        if (1 == rstStatusCode) {
            // OTP mode is checked before the transaction hash, so an OTP request never produces an
            // assertion. A null OTP means none is registered.
            if (parameters.isOfflineOtpEnabled()) {
                String otp = OfflineLocalDataManager.generateOtp(activity, parameters);

                if (otp == null) {
                    listener.onFailure(UmaStatusCode.OFFLINE_OTP_NOT_REGISTERED.getCode(), "Offline OTP is not registered.");
                    return;
                }

                Intent intent = buildOtpIntent(activity, otp, parameters);
                listener.onSuccess(UmaStatusCode.SUCCESS.getCode(), intent);
                return;
            } else if (parameters.getTransactionIdHash() == null
                    || parameters.getTransactionIdHash().isEmpty()) {
                // authentication
                listener.onSuccess(UmaStatusCode.SUCCESS.getCode(), null);
                return;
            }

            // process assertion
            if (OfflineKeyManager.isKeyExist(activity, parameters)) {
                String seed = OfflineLocalDataManager.getSeedData(activity, parameters);
                if (seed.length() != 0) {
                    String assertion = buildAssertion();
                    if (assertion != null) {
                        Intent intent = new Intent();
                        intent.putExtra("OFFLINE_SIGNING_MESSAGE", assertion);
                        listener.onSuccess(UmaStatusCode.SUCCESS.getCode(), intent);
                    } else {
                        listener.onFailure(UmaStatusCode.OFFLINE_AUTHENTICATION_ASSERTION_ERROR.getCode(), "assertion error");
                    }
                    return;
                }
            }

            listener.onFailure(UmaStatusCode.OFFLINE_AUTHENTICATION_KEY_ERROR.getCode(), "there is no offline key");
            return;
        }

        // These three statuses are treated as user or system cancellation rather than errors.
        if (2 == rstStatusCode ||
                3 == rstStatusCode ||
                4 == rstStatusCode) {
            listener.onCancel();
            return;
        } else {
            int http_status_code = 0;
            String reason = "offline operation unknown error";
            // map the authenticator's status code to a biometrics error code
            switch (rstStatusCode) {
                case 0:
                    http_status_code = 65538;
                    break;

                case 5:
                    http_status_code = 66320;
                    break;

                case 6:
                    http_status_code = 66321;
                    break;

                case 7:
                    http_status_code = 65554;
                    break;

                case 31:
                    http_status_code = 65664;
                    break;

                case 32:
                    http_status_code = 66309;
                    break;

                case 33:
                    http_status_code = 66313;
                    break;

                case 34:
                    http_status_code = 65844;
                    break;

                case 35:
                    http_status_code = 66310;
                    break;

                case 36:
                    http_status_code = 66311;
                    break;

                case 37:
                    http_status_code = 66312;
                    break;

                case 38:
                case 39:
                    http_status_code = 66325;
                    break;

                case 40:
                    http_status_code = 66322;
                    break;

                case 41:
                    http_status_code = 66323;
                    break;

                case 42:
                    http_status_code = 66326;
                    break;

                case 43:
                    http_status_code = 66327;
                    break;

                case 44:
                    reason = "Invalid hash";
                    break;
            }
            // A non-zero code is sent as JSON of an ErrorMessage whose code field is the decimal
            // string. For example, status 5 gives "66320". Otherwise the plain reason text is
            // sent.
            listener.onFailure(UmaStatusCode.OFFLINE_AUTHENTICATION_ERROR.getCode(),
                    http_status_code != 0
                            ? new Gson().toJson(
                            new ErrorMessage("biometrics error", Integer.toString(http_status_code))
                    )
                            : reason
            );

            return;
        }
    }

    /**
     * Reads the stored OTP info JSON and converts otpTimeout from seconds to milliseconds, so 30
     * becomes 30000. Returns null if the JSON cannot be parsed or a field is missing.
     */
    public final Intent buildOtpIntent(Context context, String otp, UmaParameters parameters) {
        Intent intent = new Intent();

        String otpInfo = OfflineLocalDataManager.getOtpInfo(context, parameters);

        try {
            JSONObject resObj = new JSONObject(otpInfo);
            int otpTimeout = ((Integer) resObj.get("otpTimeout")).intValue() * 1000;
            long otpClientRegTime = (Long) resObj.get("otpClientRegTime");

            intent.putExtra("OFFLINE_OTP_MESSAGE", otp);
            intent.putExtra("otpTimeout", otpTimeout);
            intent.putExtra("otpClientRegTime", otpClientRegTime);
        } catch (JSONException e) {
            Log.d(LOG_TAG, e.toString());
            return null;
        }

        return intent;
    }

    /**
     * Returns a URL-encoded token, or null when the key is missing, writing to the buffer fails,
     * signing returns null, or UTF-8 encoding is unsupported.
     */
    public final String buildAssertion() {
        // The sign-counter storage key is derived from the SHA-256 of tenant, app, client id, user
        // id and "SignCounter". Base64.URL_SAFE keeps '+' and '/' out of it.
        String signCounterKeyName = parameters.getTenant() + parameters.getApp() +
                parameters.getClientId() + parameters.getUserId() + "SignCounter";
        String signCounterKeyHash = Base64.encodeToString(
                CryptoUtil.getSHA256Bytes(activity, signCounterKeyName),
                Base64.URL_SAFE
        );

        if (!OfflineKeyManager.isKeyExist(activity, parameters)) {
            return null;
        }

        // One timestamp in epoch milliseconds is used in the HMAC input, in the assertion JSON and
        // in the saved log. A verifier can therefore recompute the HMAC from the timestamp field.
        String timestamp = Long.toString(DateTimeUtils.currentTimeMillis());
        String transactionHash = parameters.getTransactionIdHash();
        String phoneSeed = OfflineLocalDataManager.getSeedData(activity, parameters);
        String signCounter = Integer.toString(OfflineKeyManager.getSignCount(activity, signCounterKeyHash));

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The HMAC key is the stored seed and the message is the timestamp followed directly by
        // the transaction hash. Both use String.getBytes with the platform default charset.
        byte[] hmacHash = OfflineKeyManager.hmacSha256(phoneSeed.getBytes(), (timestamp + transactionHash).getBytes());

        try {
            // The signed message is the HMAC bytes, then the user id bytes, then the decimal
            // digits of the sign counter, with no separators. The order here must match the
            // verifier's.
            baos.write(hmacHash);
            baos.write(parameters.getUserId().getBytes());
            baos.write(signCounter.getBytes());
        } catch (IOException e) {
            return null;
        }

        byte[] signMessage = baos.toByteArray();
        // A null signature from signMessage is checked before encoding and returns null.
        byte[] signatureBytes = OfflineKeyManager.signMessage(activity, signMessage, parameters);
        if (signatureBytes == null) {
            return null;
        }
        String signature = BaseEncoding.base64Url().encode(signatureBytes);

        // The authType value comes from the last initialised FIDO storage type: TEE gives "4", SE
        // gives "8", and any other type gives "1".
        String authType = "";
        SecureStorageManager.StorageType storageType = SecureStorageManager.getLastInitedFIDOStorageType(activity);
        switch (storageType) {
            case TEE:
                authType = "4";
                break;
            case SE:
                authType = "8";
                break;
            default:
                authType = "1";
                break;
        }

        OfflineAssertion gsonData = new OfflineAssertion(
                timestamp,
                signCounter,
                signature,
                parameters.getDeviceId(),
                transactionHash,
                parameters.getUserId(),
                parameters.getTargetAuthenticators().get(0),
                authType);
        String json = new Gson().toJson(gsonData);

        // The log entry is saved before the final encoding, so it is written even if that encoding
        // later fails.
        OfflineLocalDataManager.saveLog(activity, parameters, timestamp);

        String encodedApduAuthenticationResponse = null;
        try {
            // Base64url output without padding contains only letters, digits, '-' and '_'.
            // URLEncoder leaves all of these unchanged.
            encodedApduAuthenticationResponse = BaseEncoding.base64Url().omitPadding().encode(json.getBytes());
            return URLEncoder.encode(encodedApduAuthenticationResponse, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.d(LOG_TAG, e.toString());
            return null;
        }
    }

    /**
     * Starts the offline authenticator UI. The result comes back as the intent that
     * processOperationResponse reads.
     */
    public final void launchAuthActivity() {
        Intent intent = new Intent(activity, OfflineAuthManagerActivity.class);
        intent.putExtra("targetType", parameters.getTargetAuthenticators().get(0));

        OfflineTemplateInfo templateInfo =
                OfflineLocalDataManager.getTemplateInfo(
                        activity, parameters.getTargetAuthenticators().get(0), parameters);

        // In OTP mode a missing template is replaced by one with empty fields, so the activity
        // still launches. Outside OTP mode, a missing template fails and nothing is launched.
        if (parameters.isOfflineOtpEnabled() && templateInfo == null) {
            templateInfo = new OfflineTemplateInfo("", "", "", "", "");
        }

        if (templateInfo == null) {
            listener.onFailure(
                    UmaStatusCode.OFFLINE_AUTHENTICATION_NO_TEMPLATE.getCode(), "there is no template");
            return;
        }

        intent.putExtra("keyId", templateInfo.getUafKeyId());
        intent.putExtra("appId", templateInfo.getUafAppId());
        intent.putExtra("hash", templateInfo.getHash());
        intent.putExtra("isOfflineOtpEnabled", parameters.isOfflineOtpEnabled());

        // Request code 20 is parsed from a string.
        activity.startActivityForResult(intent, Integer.parseInt("20"));
    }
}
