/*
 * Runs one server-based-authentication (SBA) request in a transparent, title-less activity. It
 * reads the request from its launch intent, resolves the caller's listener by key, and routes the
 * request to device or user helper classes by operation type. Most branches close the activity
 * right after dispatching. User registration first asks the server whether a shared template
 * exists, then starts biometrics, and that result comes back through onActivityResult for request
 * code 101. The fields filled in by dispatchOperation are shared state: onActivityResult and the
 * static getters read them later.
 */
package com.zennelor.nexsign.client.uma.devkit.serverbasedauth.operation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.google.gson.Gson;
import com.zennelor.nexsign.client.uma.devkit.R;
import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;
import com.zennelor.nexsign.client.uma.devkit.UmaSbaDevKit;
import com.zennelor.nexsign.client.uma.devkit.error.ErrorMessage;
import com.zennelor.nexsign.client.uma.devkit.messages.serverbasedauth.UmaSbaParameters;
import com.zennelor.nexsign.client.uma.devkit.operation.UmaOperationHolder;
import com.zennelor.nexsign.client.uma.devkit.util.NetworkMessage;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;

public class SbaOperationActivity extends Activity {

    /**
     * Caller's listener, looked up in UmaOperationHolder by the intent's listener key. Every
     * outcome in this activity is reported through it, so onActivityResult relies on
     * dispatchOperation having set it first.
     */
    public UmaDevKit.UmaOperationListener operationListener = null;
    /**
     * Request parameters, operation type and bio type copied from intent extras in
     * dispatchOperation. They stay null until then and are read again when the biometrics result
     * arrives.
     */
    public UmaSbaParameters sbaParameters = null;
    public String operationType = null;
    public String bioType = null;

    /**
     * Called from onCreate before any dispatch. requestWindowFeature must run before the window
     * content is set. The zero transition keeps the invisible activity from animating in.
     */
    public void applyTransparentTheme() {
        setTheme(this.getApplicationInfo().theme);

        this.getTheme().applyStyle(R.style.SdkBackgroundTransparent, true);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.overridePendingTransition(0, 0);

    }

    /**
     * popActivity starts as true, so any branch that dispatches synchronously closes the activity
     * at the end. Only user registration and unrecognised types leave it open.
     */
    public final void dispatchOperation(final Intent intent) {
        boolean popActivity = true;
        String listenerKey = intent.getStringExtra("OPERATION_KEY_LISTENER_KEY");

        operationListener = UmaOperationHolder.getOperationListener(listenerKey);
        operationType = intent.getStringExtra("SBA_OPERATION_TYPE");
        sbaParameters = (UmaSbaParameters) intent.getSerializableExtra("SBA_PARAMETERS");
        bioType = intent.getStringExtra("SBA_BIO_TYPE");

        // The SBA_OPERATION_TYPE extra is required: if it is absent, operationType is null and a
        // switch on a null String throws NullPointerException.
        switch (operationType) {
            // Device related operations
            case "SBA_OP_DEVICE_REG":
                SbaDeviceOperation.register(intent, sbaParameters, this, operationListener);
                break;

            case "SBA_OP_DEVICE_DEREG":
                SbaDeviceOperation.deregister(intent, sbaParameters, this, operationListener);
                break;

            case "SBA_OP_GET_AUTHENTICATORS":
                SbaDeviceOperation.getAuthenticators(intent, sbaParameters, this, operationListener);
                break;
            case "SBA_OP_HAS_SHARED_TEMPLATE":
                SbaDeviceOperation.requestAccountOperation(intent, sbaParameters, this, operationListener);
                break;

            // User related operations
            case "SBA_OP_USER_REG":
                // Check if there is a saved template before running the biometrics operation
                UmaSbaDevKit.hasSharedTemplate(new NetworkMessage(intent.getStringExtra("base_url"),
                        Uri.encode(sbaParameters.getTenant()) + "/" +
                                Uri.encode(sbaParameters.getApp()) + "/uma/v2/sba/templates/"
                                + Uri.encode(sbaParameters.getUserId())
                                + "?userDeviceType=SBA_ANDROID&deviceId="
                                + sbaParameters.getDeviceId(),
                        null),
                        this,
                        new UmaSbaParameters("SBA_OP_HAS_SHARED_TEMPLATE",
                                sbaParameters.getTenant(),
                                sbaParameters.getApp(),
                                sbaParameters.getClientId(),
                                sbaParameters.getDeviceId(),
                                "sba-face"),
                        new UmaDevKit.UmaOperationListener() {
                            // If the shared-template check is cancelled or fails, the result goes
                            // straight to the caller's listener and the activity closes without
                            // running biometrics.
                            @Override
                            public void onCancel() {
                                operationListener.onCancel();
                                finish();
                            }

                            @Override
                            public void onFailure(int statusCode, String message) {
                                operationListener.onFailure(statusCode, message);
                                finish();
                            }

                            // On success the biometrics step starts, and its result returns to
                            // this activity's onActivityResult, which finishes the registration.
                            @Override
                            public void onSuccess(final int statusCode, final Intent data) {
                                SbaBioOperation.requestBiometricsOperation(SbaOperationActivity.this,
                                        sbaParameters, operationType, bioType);
                            }
                        });
                // Keeps the activity alive while the asynchronous template check and biometrics
                // run. Closing here would lose the later activity result.
                popActivity = false;
                break;

            case "SBA_OP_USER_DEREG":
                // Uses getIntent() rather than the intent parameter; onCreate passes getIntent(),
                // so the two are the same on that path.
                SbaUserOperation.deregisterUser(getIntent(), sbaParameters, this, operationListener);
                break;

            case "SBA_OP_USER_AUTH":
                SbaUserOperation.authenticateUser(getIntent(), sbaParameters, this, operationListener);
                break;

            default:
                // Unrecognised operation types leave the activity open and call no listener
                // method.
                popActivity = false;
                break;
        }

        if (popActivity) {
            finish();
        }
    }

    /**
     * Processes the result of the biometrics through onActivityResult.
     *
     * @param requestCode Request Code
     * @param resultCode  Result Code
     * @param data        Data sent by the biometrics activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 101 is handled; any other code skips straight to setting the result
        // and closing.
        if (requestCode == 101) {
            // A missing status extra defaults to -99, which matches no case below and is reported
            // as a failure with the generic "SBA operation unknown error" message.
            int statusCode = data.getIntExtra("SBA_STATUS_CODE", -99);

            // Status 1 means biometrics succeeded, and the user step for the stored operation type
            // runs next. Any other operation type does nothing more before the activity closes.
            if (statusCode == 1) {
                switch (operationType) {
                    case "SBA_OP_USER_REG":
                        SbaUserOperation.registerUser(getIntent(), sbaParameters, this,
                                operationListener);
                        finish();
                        break;

                    case "SBA_OP_USER_DEREG":
                        SbaUserOperation.deregisterUser(getIntent(), sbaParameters, this,
                                operationListener);
                        break;
                }
            }
            else if (statusCode == 2
                    || statusCode == 3
                    || statusCode == 4) {
                // Statuses 2, 3 and 4 are all reported to the caller as a cancel, not a failure.
                operationListener.onCancel();
            } else {
                // A value of 0 means no mapped code was found. For example, status 5 maps to
                // 66320, and the message becomes the JSON of an ErrorMessage holding "biometrics
                // error" and "66320". Status 44 keeps 0, so the plain text "Invalid hash" is sent
                // instead.
                int secureErrorCode = 0;
                String errorMsg = "SBA operation unknown error";

                switch (statusCode) {
                    case 0:
                        secureErrorCode = 65538;
                        break;

                    case 5:
                        secureErrorCode = 66320;
                        break;

                    case 6:
                        secureErrorCode = 66321;
                        break;

                    case 7:
                        secureErrorCode = 65554;
                        break;

                    case 31:
                        secureErrorCode = 65664;
                        break;

                    case 32:
                        secureErrorCode = 66309;
                        break;

                    case 33:
                        secureErrorCode = 66313;
                        break;

                    case 34:
                        secureErrorCode = 65844;
                        break;

                    case 35:
                        secureErrorCode = 66310;
                        break;

                    case 36:
                        secureErrorCode = 66311;
                        break;

                    case 37:
                        secureErrorCode = 66312;
                        break;

                    // Statuses 38 and 39 share one error code.
                    case 38:
                    case 39:
                        secureErrorCode = 66325;
                        break;

                    case 40:
                        secureErrorCode = 66322;
                        break;

                    case 41:
                        secureErrorCode = 66323;
                        break;

                    case 42:
                        secureErrorCode = 66326;
                        break;

                    case 43:
                        secureErrorCode = 66327;
                        break;

                    case 44:
                        errorMsg = "Invalid hash";
                        break;
                }

                if (secureErrorCode != 0) {
                    errorMsg = new Gson().toJson(new ErrorMessage("biometrics error",
                            Integer.toString(secureErrorCode)));
                }
                // Every non-cancel failure uses SD_AUTHENTICATION_FAIL as the status code; the
                // detail is carried only in the message.
                operationListener.onFailure(UmaStatusCode.SD_AUTHENTICATION_FAIL.getCode(), errorMsg);
            }
        }
        // Every handled or skipped result ends here: the activity reports RESULT_OK to its own
        // caller and closes.
        super.onActivityResult(requestCode, resultCode, data);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme and window feature must be applied before dispatch, because dispatch may
        // finish the activity or launch another one.
        applyTransparentTheme();
        dispatchOperation(getIntent());
    }

    /**
     * Static accessors for state filled in by dispatchOperation. They return null if called before
     * dispatch has run on that instance.
     */
    public static UmaSbaParameters getSbaParameters(SbaOperationActivity activity) {
        return activity.sbaParameters;
    }

    public static String getOperationType(SbaOperationActivity activity) {
        return activity.operationType;
    }

    public static String getBioType(SbaOperationActivity activity) {
        return activity.bioType;
    }
}
