/*
 * Runs one UMA operation inside a transparent, title-less activity and reports its outcome to a
 * listener that the starting code registered. onCreate reads the request from intent extras, takes
 * the caller's listener and message converter out of UmaOperationHolder by key, checks six
 * mandatory fields and picks an operation class from the operation code. The operation gets the
 * wrapping listener from createListener, and results of activities started for it come back
 * through onActivityResult. That method either hands the response to the operation or turns the
 * error code into a listener call. Each reported outcome clears the shared operating flag and
 * closes the activity with no transition animation.
 */
package com.zennelor.nexsign.client.uma.devkit.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.google.gson.Gson;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.sdk.UafClient;
import com.zennelor.nexsign.client.uma.devkit.R;
import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;
import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.error.ErrorMessage;
import com.zennelor.nexsign.client.uma.devkit.util.NetworkMessage;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UmaOperationActivity extends Activity {

    public static final String TAG = "UmaOperationActivity"; //$NON-NLS-1$

    /**
     * Set once in onCreate from the operation code; it stays null when validation fails or the
     * code is unknown, which is why onBackPressed and onStop check it before cancelling.
     */
    public UmaOperation operation = null;
    /**
     * The caller's listener, taken from UmaOperationHolder in onCreate; the wrapper built by
     * createListener forwards one outcome to it and then sets it to null.
     */
    public UmaDevKit.UmaOperationListener listener = null;

    public static UmaDevKit.UmaOperationListener getListener(UmaOperationActivity activity) {
        return activity.listener;
    }

    /**
     * Returns the value just stored, so the wrapper can clear the field in one call.
     */
    public static UmaDevKit.UmaOperationListener setListener(UmaOperationActivity activity, UmaDevKit.UmaOperationListener newListener) {
        activity.listener = newListener;
        return activity.listener;
    }

    public static void finishWithCode(UmaOperationActivity activity, int resultCode) {
        activity.finishWithResult(resultCode);
    }

    /**
     * Each callback first clears the operating flag, so a new operation can start even when the
     * caller's listener is gone. If that listener is null (never registered, key unknown, or
     * already used), the activity finishes with the UMA_CLIENT_INTERNAL_ERROR result code and
     * reports nothing. Otherwise the callback is forwarded and the listener is dropped before the
     * activity closes.
     */
    public final UmaDevKit.UmaOperationListener createListener() {
        return new UmaDevKit.UmaOperationListener() {
            @Override
            public void onCancel() {
                UmaOperationHolder.setOperating(false);

                if(getListener(UmaOperationActivity.this) == null) {
                    UmaOperationActivity.finishWithCode(UmaOperationActivity.this, UmaStatusCode.UMA_CLIENT_INTERNAL_ERROR.getCode());
                    return;
                }

                getListener(UmaOperationActivity.this).onCancel();
                // Clearing after forwarding means the caller sees at most one outcome; any later
                // callback takes the null branch and only finishes the activity.
                setListener(UmaOperationActivity.this, null);
                UmaOperationActivity.this.finish();
                // Zero for both animations closes the activity with no visible transition,
                // matching its transparent theme.
                UmaOperationActivity.this.overridePendingTransition(0, 0);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                UmaOperationHolder.setOperating(false);

                if(getListener(UmaOperationActivity.this) == null) {
                    UmaOperationActivity.finishWithCode(UmaOperationActivity.this, UmaStatusCode.UMA_CLIENT_INTERNAL_ERROR.getCode());
                    return;
                }

                getListener(UmaOperationActivity.this).onFailure(errorCode, message);
                setListener(UmaOperationActivity.this, null);
                UmaOperationActivity.this.finish();
                UmaOperationActivity.this.overridePendingTransition(0, 0);
            }

            @Override
            public void onSuccess(int resultCode, Intent data) {
                UmaOperationHolder.setOperating(false);

                if(getListener(UmaOperationActivity.this) == null) {
                    UmaOperationActivity.finishWithCode(UmaOperationActivity.this, UmaStatusCode.UMA_CLIENT_INTERNAL_ERROR.getCode());
                    return;
                }

                getListener(UmaOperationActivity.this).onSuccess(resultCode, data);
                setListener(UmaOperationActivity.this, null);
                UmaOperationActivity.this.finish();
                UmaOperationActivity.this.overridePendingTransition(0, 0);
            }
        };
    }

    /**
     * The result code is set before finish so the launching activity receives it.
     */
    public final void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Returns true at the first entry equal to one of the six fixed offline identifiers. For
     * example, ["a", "offline-otp"] gives true on the second entry, and an empty list gives false.
     * The labeled break leaves both loops at that first match.
     */
    public final boolean isOfflineAuthenticator(ArrayList<String> authenticators) {
        boolean isOffline = false;

        List<String> authenticatorAaids = new ArrayList<>();
        authenticatorAaids.add("offline-fingerprint"); //$NON-NLS-1$
        authenticatorAaids.add("offline-face"); //$NON-NLS-1$
        authenticatorAaids.add("offline-face-voice"); //$NON-NLS-1$
        authenticatorAaids.add("offline-voice"); //$NON-NLS-1$
        authenticatorAaids.add("offline-passcode"); //$NON-NLS-1$
        authenticatorAaids.add("offline-otp"); //$NON-NLS-1$

        outerloop:
        for(String authenticator: authenticators) {
            for (String targetAaid : authenticatorAaids) {
                if (authenticator.equals(targetAaid)) {
                    isOffline = true;
                    break outerloop;
                }
            }
        }
        return isOffline;
    }

    /**
     * Must run before setContentView, because Android rejects requestWindowFeature once content is
     * set. The host app's theme is applied first, then the transparent style is layered on with
     * force set to true so its attributes win.
     */
    public void setupTheme() {
        setTheme(getApplicationInfo().theme);
        getTheme().applyStyle(R.style.DevkitBackgroundTransparent, true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a non-OK result is treated as an error; the error is reported through the
        // operation's listener.
        if(Activity.RESULT_OK != resultCode) {
            int errorCode = UafClient.getErrorCode(data);
            // With no data the status is 0. With data that lacks the extra it is -1, and -1 &
            // 0x3ff gives 1023 below.
            Integer statusCode = data == null ? 0 : data.getIntExtra("nexsignStatusCode", -1);
            // lower 10 bits are added to the unknown-detail code
            int statusDetail = statusCode & 0x3ff;

            // Client error code 3 becomes onCancel, and codes 1, 2, 4, 5, 6 and 7 become specific
            // UmaStatusCode failures. Each failure body is a JSON ErrorMessage carrying the raw
            // status. Code 255 and any unlisted code fall to the default branch.
            switch(errorCode) {
                case 3:
                    operation.listener.onCancel();
                    break;
                case 1:
                    operation.listener.onFailure(UmaStatusCode.UMA_CLIENT_WAIT_USER_ACTION.getCode(), new Gson().toJson(new ErrorMessage("client waiting user action", statusCode.toString())));
                    break;
                case 5:
                    operation.listener.onFailure(UmaStatusCode.UMA_CLIENT_NO_SUITABLE_AUTHENTICATOR.getCode(), new Gson().toJson(new ErrorMessage("No suitable authenticator", statusCode.toString())));
                    break;
                case 2:
                    operation.listener.onFailure(UmaStatusCode.UMA_CLIENT_INSECURE_TRANSPORT.getCode(), new Gson().toJson(new ErrorMessage("insecure transport error", statusCode.toString())));
                    break;
                case 7:
                    operation.listener.onFailure(UmaStatusCode.UMA_CLIENT_UNTRUSTED_FACET_ID.getCode(), new Gson().toJson(new ErrorMessage("untrusted facet id", statusCode.toString())));
                    break;
                case 6:
                    operation.listener.onFailure(UmaStatusCode.UMA_CLIENT_PROTOCOL_ERROR.getCode(), new Gson().toJson(new ErrorMessage("client protocol error", statusCode.toString())));
                    break;
                case 4:
                    operation.listener.onFailure(UmaStatusCode.UMA_CLIENT_UNSUPPORTED_VERSION.getCode(), new Gson().toJson(new ErrorMessage("unsupported version", statusCode.toString())));
                    break;
                case 255:
                default:
                    // Example: a status of 1030 keeps 1030 & 0x3ff = 6, so the reported code is
                    // the unknown-detail code plus 6.
                    operation.listener.onFailure(UmaStatusCode.UMA_CLIENT_UNKNOWN_DETAIL.getCode() + statusDetail, new Gson().toJson(new ErrorMessage("UAF not defined error.", statusCode.toString())));
                    break;
            }
            // The error path returns here, so super.onActivityResult runs only for OK results.
            return;
        } else {
            // On RESULT_OK the data goes to the operation only for the listed request codes; any
            // other request code is just logged.
            switch(String.valueOf(requestCode)) {
                case "10":
                case "20":
                case "21":
                case "40":
                case "81":
                case "90":
                case "101":
                    operation.processOperationResponse(data);
                    break;
                default:
                    Log.d("####", "########");
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back handling that finishes the activity does not
        // run here; the press only cancels the operation.
        if(operation != null) {
            operation.cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTheme();
        // The layout is set after setupTheme so the window feature request is already in place.
        setContentView(R.layout.authentication_pass_iris_layout);

        Intent intent = getIntent();

        if(intent == null) {
            finishWithResult(UmaStatusCode.UMA_CLIENT_INTERNAL_ERROR.getCode());
        }
        assert intent != null;

        String listenerKey = intent.getStringExtra("OPERATION_KEY_LISTENER_KEY");
        // Taking the listener removes it from the holder, so a key works only once. A missing key
        // leaves the field null, and the wrapper then ends every outcome with the internal-error
        // result.
        listener = UmaOperationHolder.getOperationListener(listenerKey);

        // This local shadows the field: it is the wrapper, used for the validation failures below
        // and handed to the chosen operation.
        UmaDevKit.UmaOperationListener listener = createListener();
        String operationType = intent.getStringExtra("operation");
        String tenantId = intent.getStringExtra("tenant");
        String appId = intent.getStringExtra("app");
        String username = intent.getStringExtra("username");
        String deviceId = intent.getStringExtra("deviceId");
        String dvcBioYn = intent.getStringExtra("dvcBioYn");
        String serviceId = intent.getStringExtra("serviceId");
        ArrayList<String> authenticators = intent.getStringArrayListExtra("authenticators");
        String clientId = intent.getStringExtra("clientId");
        String systemType = intent.getStringExtra("systemTypeCode");
        String authorizationCode = intent.getStringExtra("authorizationCode");
        String passBizType = intent.getStringExtra("passBizType");
        String txData = intent.getStringExtra("txData");
        String tcType = intent.getStringExtra("tcType");
        String otpId = intent.getStringExtra("otpId");
        String otpTrnxCode = intent.getStringExtra("otpTrnxCode");
        String transactionIdHash = intent.getStringExtra("transactionIdHash");
        String converterKey = intent.getStringExtra("OPERATION_KEY_MESSAGE_CONVERTER_KEY");
        boolean sharedDeviceEnabled = intent.getBooleanExtra("sharedDeviceEnabled", false);
        boolean offlineOtpEnabled = intent.getBooleanExtra("offlineOtpEnabled", false);
        Map httpHeaderValues = (Map) intent.getSerializableExtra("httpHeaderValues");
        Map extension = (Map) intent.getSerializableExtra("extension");

        // Only these six fields are mandatory; every other extra may be null and is passed through
        // as it is.
        if(operationType == null ||
           tenantId == null ||
           appId == null ||
           username == null ||
           deviceId == null ||
           clientId == null) {
            // Reported through the wrapper, so the caller gets onFailure and the activity finishes
            // while operation stays null.
            listener.onFailure(UmaStatusCode.INVALID_PARAMETER_FIELD_MANDATORY.getCode(), "Invalid Parameter Field: Not null");
            return;
        }

        if(operationType.isEmpty() ||
                tenantId.isEmpty() ||
                appId.isEmpty() ||
                username.isEmpty() ||
                deviceId.isEmpty() ||
                clientId.isEmpty()) {
            listener.onFailure(UmaStatusCode.INVALID_PARAMETER_FIELD_MANDATORY.getCode(), "Invalid Parameter Field: Not empty");
            return;
        }

        // The converter is removed from the holder here; an unknown or null key yields a null
        // converter.
        MessageConverter converter = UmaOperationHolder.takeMessageConverter(converterKey);
        NetworkMessage networkMessage = NetworkMessage.buildNetworkMessage(intent);

        UmaParameters param = new UmaParameters(operationType, tenantId, appId, username, deviceId, dvcBioYn, serviceId, authenticators, clientId, passBizType, txData, tcType);
        param.setSystemTypeCode(systemType);
        param.setOtpId(otpId);
        param.setTransactionIdHash(transactionIdHash);
        param.setHttpHeaderValues(httpHeaderValues);
        param.setSbaOp(sharedDeviceEnabled);
        param.setOfflineOtpEnabled(offlineOtpEnabled);
        param.setOtpTrnxCode(otpTrnxCode);
        param.setExtension(extension);

        // The operation code alone selects the class. An unlisted code finishes with the
        // internal-error result and no listener callback, and onDestroy then clears the operating
        // flag.
        switch (operationType) {
            case "10":
            case "81":
                // The authorization code is set only for the two registration codes.
                param.setAuthorizationCode(authorizationCode);
                operation = new UmaRegisterOperation(networkMessage, this, param, listener, converter);
                break;
            case "20":
            case "21":
            case "83":
            case "84":
            case "85":
                // The authentication codes use the offline class when any requested authenticator
                // is an offline identifier; a null list always takes the online class.
                if(authenticators != null && isOfflineAuthenticator(authenticators))
                    operation = new UmaOffLineAuthenticateOperation(networkMessage, this, param, listener, converter);
                else
                    operation = new UmaAuthenticateOperation(networkMessage, this, param, listener, converter);
                break;
            case "40":
            case "82":
                operation = new UmaDeregisterOperation(networkMessage, this, param, listener, converter);
                break;
            case "86":
            case "90":
                operation = new AccountOperation(networkMessage, this, param, listener, converter);
                break;
            case "92":
                operation = new UmaOffLineAccountOperation(networkMessage, this, param, listener, converter);
                break;
            default:
                finishWithResult(UmaStatusCode.UMA_CLIENT_INTERNAL_ERROR.getCode());
                return;
        }

        // Starting the request is the last step, after every parameter and the converter are in
        // place.
        this.operation.processOperationRequest();
    }

    @Override
    public void onDestroy() {
        // Clearing the flag here covers every way the activity ends, including finishes that make
        // no listener callback.
        UmaOperationHolder.setOperating(false);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Leaving the foreground cancels the running operation.
        if(this.operation != null)
            this.operation.cancel();
    }
}
