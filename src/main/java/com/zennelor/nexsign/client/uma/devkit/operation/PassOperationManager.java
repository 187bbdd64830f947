/*
 * Runs biometric bind, authentication and unbind requests for one Activity through the Pass SDK's
 * PassService, and reports results through a UmaOperationListener and status through an
 * AvailableCallback. The constructor picks fingerprint or iris from the recommended type,
 * initializes the service and reports its state. requestOperation maps a message type to an
 * operation code and then takes one of two paths. On devices with an in-display sensor it calls
 * the service directly with AuthenticateArgs. Otherwise it prepares the operation, runs a local
 * fingerprint dialog or iris preview, and on success issues the matching direct call;
 * operationCode carries the step between these callbacks.
 */
package com.zennelor.nexsign.client.uma.devkit.operation;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.io.BaseEncoding;
import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;
import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.sdk.PassService;
import com.samsung.android.authfw.pass.sdk.PassUnsupportedException;
import com.samsung.android.authfw.pass.sdk.authenticator.FingerprintManager;
import com.samsung.android.authfw.pass.sdk.authenticator.IrisManager;
import com.samsung.android.authfw.pass.sdk.listener.AuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.BindListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForAuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForBindListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForUnbindListener;
import com.samsung.android.authfw.pass.sdk.listener.UnbindListener;
import com.zennelor.nexsign.client.uma.devkit.R;
import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;
import com.zennelor.nexsign.client.uma.devkit.util.PassBizCode;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;
import com.zennelor.nexsign.spec.uma.message.component.UmaAuthenticatorData;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pass 이용한 사용자 인증을 처리하다.
 */
class PassOperationManager {
    public static final String LOG_TAG = "PassOperationManager";

    public final Activity activity;
    /**
     * May be null; notifyStatus skips the report in that case, so status updates are optional for
     * the caller.
     */
    public final AvailableCallback availableCallback;
    /**
     * Stays null when the package lookup fails, and is then passed as-is into every
     * AuthenticateArgs built by buildAuthenticateArgs.
     */
    public String appVersion;  // version name of this app

    /**
     * 사용자가 등록한 bio 종류  예>지문, 홍채 등
     */
    public String authenticatorType = "";

    // App ID of Registered on SamsungPass Developer
    public static String registeredAppId = "";

    /**
     * Obtained in the constructor and used for every prepare, bind, authenticate and unbind call
     * made by this instance.
     */
    public final PassService passService;
    /**
     * Set by requestOperation. reportFailure and the result listeners call it without a null
     * check, so requestOperation must run before any operation callback can fire.
     */
    public UmaDevKit.UmaOperationListener listener;
    /**
     * Set by initAuthenticator only when authenticatorType is "Fingerprint";
     * startFingerprintIdentify and showFingerprintMessage report code 49 while it is null.
     */
    public FingerprintManager fingerprintManager = null;
    /**
     * Set by initAuthenticator only when authenticatorType is "Iris"; startIrisIdentify reports
     * code 49 while it is null.
     */
    public IrisManager irisManager = null;
    /**
     * Replaced with a fresh signal at each startIrisIdentify call and cancelled by cancelIrisScan,
     * which first checks it has not been cancelled already.
     */
    public CancellationSignal cancellationSignal = null;
    /**
     * Looked up from the host activity's layout in startIrisIdentify; cancelIrisScan hides it
     * again.
     */
    public LinearLayout irisRootView = null;
    /**
     * Built lazily once by showFingerprintDialog and then reused. The lockout countdown's onFinish
     * sets it back to null, so the next show builds a new one.
     */
    public AlertDialog dialog = null;
    /**
     * Created together with the dialog. updateFingerprintStatus and showFingerprintMessage write
     * to it, so the dialog must have been built first.
     */
    public TextView messageView = null;
    /**
     * Created with the dialog alongside messageView; switches between the normal and miss
     * fingerprint icons and is hidden during a lockout countdown.
     */
    public ImageView iconView = null;
    /**
     * Holds at most one running countdown. startCountdown cancels the previous one before
     * replacing it, and dismissFingerprintDialog cancels it so it cannot restart identification.
     */
    public CountDownTimer timer = null;

    /**
     * Copied from each requestOperation call into the AuthenticateArgs.
     */
    public String accountId = "";
    public String deviceId = "";
    /**
     * Fixed for the instance; combined with operationType by PassBizCode.getPassBizCode to form
     * the biz code sent with each request.
     */
    public final PassBizCode.PassBizType bizType;
    /**
     * Must be assigned before buildAuthenticateArgs runs; prepareOperation and startOperation(int)
     * set it just before building args.
     */
    public PassBizCode.PassOperationType operationType;
    /**
     * 어떤 명령을 수행하는지 bind , unbind, authenticate
     * (0/10/20: prepared bind/authenticate/unbind, 1/11/21: direct or applied bind/authenticate/unbind)
     */
    public int operationCode;
    /**
     * Wall-clock end of a fingerprint lockout in epoch milliseconds; zero or a past time means no
     * lockout. It is static, so a lockout set by one instance also delays identification in any
     * later instance.
     */
    public static long lockoutEndTime;

    // To receive result of PASS prepare() request
    public final PrepareForBindListener prepareBindListener = new PrepareForBindListener() {
        // Runs when the prepare-for-bind call finishes; result 0 starts the local biometric check
        // for the chosen authenticator.
        @Override
        public void onFinished(int resultCode) {
            // Any authenticatorType other than "Iris" or "Fingerprint" matches no case, so no call
            // is made and nothing reaches the listener. The fingerprint start passes false so a
            // scan really begins.
            if (resultCode == 0) {
                switch (authenticatorType) {
                    case "Iris":
                        startIrisIdentify();
                        break;
                    case "Fingerprint":
                        startFingerprintIdentify(false);
                        break;
                }
            } else {
                // Non-zero SDK codes are translated by getErrorInfo; for example 48 reaches the
                // listener as PASS_CLIENT_BIND_NOT_FOUND with its localized message.
                reportFailure(resultCode, "preparing pass service for bind is failed");
            }
        }
    };

    // To receive result of PASS prepare() request
    public final PrepareForUnbindListener prepareUnbindListener = new PrepareForUnbindListener() {
        // Same flow as the bind prepare listener, for the unbind path (operationCode 20).
        @Override
        public void onFinished(int resultCode) {
            if (resultCode == 0) {
                switch (authenticatorType) {
                    case "Iris":
                        startIrisIdentify();
                        break;
                    case "Fingerprint":
                        startFingerprintIdentify(false);
                        break;
                }
            } else {
                reportFailure(resultCode, "preparing pass service for unbind is failed");
            }
        }
    };

    // To receive result of PASS prepare() request
    public final PrepareForAuthenticateListener prepareAuthenticateListener = new PrepareForAuthenticateListener() {
        // Same flow as the bind prepare listener, for the authentication path (operationCode 10).
        @Override
        public void onFinished(int resultCode) {
            if (resultCode == 0) {
                switch (authenticatorType) {
                    case "Iris":
                        startIrisIdentify();
                        break;
                    case "Fingerprint":
                        startFingerprintIdentify(false);
                        break;
                }
            } else {
                reportFailure(resultCode, "preparing pass service for authentication is failed");
            }
        }
    };

    /**
     * Drives the fingerprint dialog from scan events. Failures and help messages go through the
     * handler with a 500 ms delay; success moves on to the direct service call.
     */
    public final FingerprintManager.FingerprintAuthenticateListener fingerprintListener = new FingerprintManager.FingerprintAuthenticateListener() {
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            // Codes listed in the first group end the attempt: the dialog closes and the listener
            // gets the verify-fail mapping of 66. Codes not listed in either group are ignored.
            switch (errorCode) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 8:
                case 10:
                case 11:
                case 12:
                    dismissFingerprintDialog();
                    reportFailure(66, errString.toString());
                    break;
                case 7:
                case 9:
                    // locked out: retry after 30 seconds
                    lockoutEndTime = System.currentTimeMillis() + 30000L;
                    // The empty-bundle message makes the handler call
                    // startFingerprintIdentify(true). That draws the countdown without starting a
                    // scan, because lockoutEndTime now lies in the future.
                    handler.sendEmptyMessageDelayed(0, 500);
                    break;
            }
        }

        @Override
        public void onAuthenticationFailed() {
            // Trace: after 500 ms the handler calls startFingerprintIdentify(true); with no
            // lockout this shows the miss icon and no_match text, and one second later
            // updateFingerprintStatus(false) restores the normal prompt.
            handler.sendEmptyMessageDelayed(0, 500);
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            // Only help codes 1 to 5 are shown. The text travels in a Bundle under "helpString",
            // which tells the handler to display it rather than redraw the status.
            switch (helpCode) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    Message message = new Message();
                    Bundle data = new Bundle();
                    data.putCharSequence("helpString", helpString);
                    message.setData(data);
                    handler.sendMessageDelayed(message, 500);
                    break;
            }
        }

        @Override
        public void onAuthenticationSucceeded() {
            // Maps the prepared code to its direct counterpart (0 to 1, 10 to 11, 20 to 21) and
            // calls startOperation with a null token, since fingerprint needs none.
            dismissFingerprintDialog();
            if (operationCode == 0) {
                startOperation(1, null);
            } else if (operationCode == 10) {
                startOperation(11, null);
            } else if (operationCode == 20) {
                startOperation(21, null);
            } else {
                reportFailure(255, "not define authenticator");
            }
        }
    };

    /**
     * Handler(Callback) binds to the Looper of the thread that runs the constructor, so these UI
     * updates run on that thread. Every message uses what 0, which lets dismissFingerprintDialog
     * drop all pending ones at once.
     */
    public final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            Bundle data = message.getData();
            // Message.getData() returns an empty Bundle when none was set, so an empty bundle
            // marks a failure or lockout redraw and a non-empty one marks help text.
            if (data.size() == 0) {
                startFingerprintIdentify(true);
            } else {
                String helpString = data.getCharSequence("helpString").toString();
                showFingerprintMessage(helpString);
            }
            return false;
        }
    });

    // To receive result of authenticate request with SAMSUNGPASS_IRIS type
    public final IrisManager.IrisAuthenticateListener irisListener = new IrisManager.IrisAuthenticateListener() {
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            // cancel() hides the iris view and sends onCancel first, so the listener receives
            // onCancel followed by onFailure for the same attempt.
            PassOperationManager.this.cancel();
            reportFailure(66, "verify iris failed");
        }

        @Override
        public void onAuthenticationFailed() {
            PassOperationManager.this.cancel();
            reportFailure(66, "verify iris failed");
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        }

        @Override
        public void onAuthenticationSucceeded(byte[] token) {
            // The token returned by a successful iris scan is handed to the service call that
            // completes the operation.
            cancelIrisScan();
            if (operationCode == 0) {
                startOperation(1, token);
            } else if (operationCode == 10) {
                startOperation(11, token);
            } else if (operationCode == 20) {
                startOperation(21, token);
            } else {
                reportFailure(255, "not define authenticator");
            }
        }
    };

    // To receive result of Pass bind request
    public final BindListener bindListener = new BindListener() {
        @Override
        public void onFinished(int resultCode, AuthenticateResult response) {
            // On success the listener gets an Intent with the extras authToken, bindAssertion,
            // deviceRootKey and accountKey; callers read these exact keys.
            if (resultCode == 0) {
                String passToken = response.getSvcAuthToken();
                Intent result = new Intent();
                result.putExtra("authToken", passToken);
                result.putExtra("bindAssertion", response.getBindAssertion());
                result.putExtra("deviceRootKey", response.getDeviceRootKeyCert());
                result.putExtra("accountKey", response.getAccountKeyCert());
                listener.onSuccess(resultCode, result);
            } else {
                reportFailure(resultCode, "receiving pass token error");
            }
        }
    };

    // To receive result of Pass login request
    public final AuthenticateListener authenticateListener = new AuthenticateListener() {
        @Override
        public void onFinished(int resultCode, AuthenticateResult response) {
            if (resultCode == 0) {
                String passToken = response.getSvcAuthToken();
                Intent result = new Intent();
                result.putExtra("authToken", passToken);
                // Authentication and unbind return only the authToken extra, unlike bind.
                listener.onSuccess(resultCode, result);
            } else {
                reportFailure(resultCode, "receiving pass token error");
            }
        }
    };

    // To receive result of Pass unbind request
    public final UnbindListener unbindListener = new UnbindListener() {
        @Override
        public void onFinished(int resultCode, AuthenticateResult response) {
            if (resultCode == 0) {
                String passToken = response.getSvcAuthToken();
                Intent result = new Intent();
                result.putExtra("authToken", passToken);
                listener.onSuccess(resultCode, result);
            } else {
                reportFailure(resultCode, "receiving pass token error");
            }
        }
    };

    /**
     * Any recommendedAuthType other than the two handled values leaves authenticatorType empty. In
     * that case authentication requests fail with "not define authenticator" and initAuthenticator
     * reports the type as unsupported.
     */
    public PassOperationManager(Activity activity, String recommendedAuthType,
            PassBizCode.PassBizType bizType, AvailableCallback availableCallback) {
        this.activity = activity;
        this.availableCallback = availableCallback;
        this.bizType = bizType;
        try {
            PackageInfo packageInfo = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ne) {
            // appVersion stays unset
        }

        try {
            // getIdentifier returns 0 when the host app defines no such string, and
            // registeredAppId then keeps its previous static value.
            int appIdResourceId = activity.getResources()
                    .getIdentifier("samsungpass_registered_app_id", "string",
                            activity.getPackageName());
            if (appIdResourceId != 0) {
                registeredAppId = activity.getString(appIdResourceId);
            }
        } catch (Exception e) {
            // the app id resource is optional
        }


        if ("SAMSUNGPASS_FINGER".equals(recommendedAuthType)) {
            authenticatorType = "Fingerprint";
        } else if ("SAMSUNGPASS_IRIS".equals(recommendedAuthType)) {
            authenticatorType = "Iris";
        }


        // Each initialization failure is turned into a status code through notifyStatus; on
        // success checkServiceState reports the service state instead.
        passService = PassService.getInstance(activity.getApplicationContext());
        try {
            passService.initialize();
            checkServiceState();
        } catch (PassUnsupportedException e) {
            UmaStatusCode errorCode;
            if (e.getErrorType() == PassUnsupportedException.VERSION_NOT_SUPPORTED) {
                // For an outdated service this also asks PassService to start its update flow
                // before reporting the need to update.
                PassService.updateSamsungPass(activity);
                errorCode = UmaStatusCode.PASS_CLIENT_NEED_TO_UPDATE_PASS_SERVICE;
            } else {
                errorCode = UmaStatusCode.PASS_CLIENT_NOT_SUPPORT_DEVICE;
            }
            notifyStatus(errorCode.getCode());
            return;
        } catch (SecurityException e) {
            notifyStatus(UmaStatusCode.PASS_CLIENT_PERMISSION_DENIED.getCode());
            return;
        } catch (IllegalArgumentException e) {
            notifyStatus(UmaStatusCode.PASS_CLIENT_ILLEGALARGUMENT_ERROR.getCode());
            return;
        }
    }

    public static String getRegisteredAppId() {
        return registeredAppId;
    }

    /**
     * Null-safe wrapper used for every status report, including the one sent from a background
     * thread in checkServiceState.
     */
    public final void notifyStatus(int status) {
        if (availableCallback != null) {
            availableCallback.onStatus(status);
        }
    }

    /**
     * Everything except "Iris", including an empty type, is treated as fingerprint here.
     */
    public final void stopAuthenticatorView() {
        if (authenticatorType.equals("Iris")) {
            cancelIrisScan();
        } else {
            dismissFingerprintDialog();
        }
    }

    /**
     * Cancelling the timer first stops a countdown from restarting identification. Dismissing only
     * a showing dialog on a live activity avoids window errors, and removing what-0 messages drops
     * any delayed redraw that would reopen the dialog.
     */
    public final void dismissFingerprintDialog() {
        if (timer != null) {
            timer.cancel();
        }
        if (dialog != null && dialog.isShowing() && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the dialog is no longer attached to a window
            }
        }
        if (handler != null) {
            handler.removeMessages(0);
        }
    }

    /**
     * Safe to call repeatedly: it cancels only a live signal and hides the root view only if it is
     * visible.
     */
    public final void cancelIrisScan() {
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
        }
        if (irisRootView != null && irisRootView.getVisibility() != View.GONE) {
            irisRootView.setVisibility(View.GONE);
        }
    }

    /**
     * Reports the current service state once through AvailableCallback.
     */
    public final void checkServiceState() {
        int passModuleState = passService.getState();
        UmaStatusCode errorCode;
        switch (passModuleState) {
            case 0:
                // In the ready state the completion status is sent from a new thread after 100 ms.
                // onStatus therefore runs off the calling thread and after the constructor has
                // returned.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                            notifyStatus(UmaStatusCode.PASS_CLIENT_ACTIVATION_COMPLETE.getCode());
                        } catch (InterruptedException ie) {
                            // interrupted before the status could be reported
                        }
                    }
                }).start();
                return;
            case 16:
            case 17:
                notifyStatus(UmaStatusCode.PASS_CLIENT_SA_ACCOUNT_EXPIRED.getCode());
                // For these states it also asks the service to register the fingerprint
                // authenticator, whatever authenticatorType is.
                passService.registerAuthenticator("Fingerprint");
                return;
            case 48:
                errorCode = UmaStatusCode.PASS_CLIENT_NEED_TO_UPDATE_PASS_SERVICE;
                break;
            default:
                errorCode = UmaStatusCode.PASS_CLIENT_NOT_SUPPORT_DEVICE;
        }
        notifyStatus(errorCode.getCode());
    }

    /**
     * Example: reportFailure(66, …) yields onFailure with PASS_CLIENT_VERIFY_FAIL and the text of
     * pass_error_message_213066. listener must already be set by requestOperation.
     */
    public final void reportFailure(int errorType, String debugMessage) {
        int[] errorInfo = getErrorInfo(errorType);
        listener.onFailure(errorInfo[0], activity.getString(errorInfo[1]));
    }

    /**
     * Two modes. With zero millis it waits one second and then restarts identification or resets
     * the prompt, depending on endedToLoop. Otherwise it counts down the remaining lockout in 100
     * ms ticks.
     */
    public final void startCountdown(final TextView textView, long millisInFuture, final boolean endedToLoop) {
        if (timer != null) {
            timer.cancel();
        }
        if (millisInFuture == 0) {
            final long POPUP_REOPEN_MILLIS = 1000;
            timer = new CountDownTimer(POPUP_REOPEN_MILLIS, POPUP_REOPEN_MILLIS) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if (endedToLoop) {
                        startFingerprintIdentify(false);
                    } else {
                        updateFingerprintStatus(false);
                    }
                }
            };
        } else {
            final long INTERVAL_MILLIS = 100;
            timer = new CountDownTimer(millisInFuture, INTERVAL_MILLIS) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (textView != null) {
                        // Rounds the seconds up, so the display never shows 0: 29950 ms shows 30
                        // and 999 ms shows 1.
                        textView.setText(String.format(activity.getResources().getString(R.string.try_again_in_second),
                                millisUntilFinished / 1000 + 1));
                    }
                }

                @Override
                public void onFinish() {
                    if (dialog != null && dialog.isShowing()
                            && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        try {
                            dialog.dismiss();
                        } catch (IllegalArgumentException e) {
                            // the dialog is no longer attached to a window
                        }
                    }
                    // Clearing the field makes startFingerprintIdentify build a fresh dialog after
                    // the lockout ends.
                    dialog = null;
                    startFingerprintIdentify(false);
                }
            };
        }
        timer.start();
    }

    public final void updateFingerprintStatus(boolean noMatch) {
        // Example: called 500 ms after a lockout starts, 29500 ms remain, so a countdown starts
        // that reads "30" and loops back into identification when it ends.
        long leftMillisTime = lockoutEndTime - System.currentTimeMillis();
        if (leftMillisTime > 0) {
            startCountdown(messageView, leftMillisTime, true);
            iconView.setVisibility(View.GONE);
        } else {
            if (noMatch) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.abd_pass_fingerprint_miss);
                messageView.setText(R.string.no_match);
                // The one-second timer then calls updateFingerprintStatus(false), which restores
                // the normal icon and text.
                startCountdown(messageView, 0, false);
            } else {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.abd_pass_fingerprint_normal);
                messageView.setText(R.string.use_your_fingerprint);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final boolean supportsInDisplaySensor() {
        // Service versions at or below 30002 are treated as having no in-display sensor without
        // asking FingerprintManager. This result chooses between the direct and the prepared path
        // in requestOperation.
        int version = PassService.getInstance(activity.getApplicationContext()).getVersion();
        if (30002 >= version) {
            return false;
        }
        try {
            FingerprintManager manager = FingerprintManager.getInstance(activity.getApplicationContext());
            if (manager == null) {
                return false;
            }
            return manager.isInDisplaySensor();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.M)
    public final void showFingerprintDialog() {
        // The layout is inflated only once. The cancel button is wired to cancel(), and an
        // optional "partner_logo" drawable from the host app is shown when it exists.
        if (dialog == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            @SuppressLint("InflateParams") final View layoutView = inflater.inflate(R.layout.authentication_pass_finger_layout, null);
            layoutView.findViewById(R.id.abd_finger_cancel_button)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });
            messageView = (TextView) layoutView.findViewById(R.id.abd_pass_fingerprint_message);
            iconView = (ImageView) layoutView.findViewById(R.id.abd_pass_fingerprint_imageicon);
            int logoId = activity.getResources().getIdentifier("partner_logo", "drawable", activity.getPackageName());
            if (logoId != 0) {
                ImageView logoImageView = (ImageView) layoutView.findViewById(R.id.abd_partner_finger_logo);
                logoImageView.setScaleType(ImageView.ScaleType.FIT_START);
                logoImageView.setImageResource(logoId);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
            builder.setCustomTitle(null);
            builder.setView(layoutView);
            // Because the dialog is not cancelable, back and outside taps do not close it; only
            // the cancel button or the code paths above do.
            builder.setCancelable(false);
            dialog = builder.create();
        }
        if (dialog != null && !dialog.isShowing()) {
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                stopAuthenticatorView();
                String msg = "can't make popup";
                reportFailure(255, msg);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void showFingerprintMessage(String message) {
        if (activity == null || fingerprintManager == null) {
            reportFailure(49, "not found fingerprint");
            return;
        }
        showFingerprintDialog();
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.abd_pass_fingerprint_miss);
        messageView.setText(message);
        startCountdown(messageView, 0, false);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void startFingerprintIdentify(boolean dontStart) {
        if (activity == null || fingerprintManager == null) {
            reportFailure(49, "not found fingerprint");
            return;
        }
        showFingerprintDialog();
        if (lockoutEndTime <= System.currentTimeMillis() && !dontStart) {
            try {
                fingerprintManager.startIdentify(null, fingerprintListener);
                lockoutEndTime = 0;
            } catch (IllegalArgumentException | IllegalStateException e) {
                // identification could not be started; the status below is still shown
            }
        }
        // dontStart doubles as the noMatch flag, so redraws coming from the handler show the miss
        // state.
        updateFingerprintStatus(dontStart);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void startIrisIdentify() {
        // The signal is created before the null check, so cancelIrisScan always finds one after
        // this call.
        cancellationSignal = new CancellationSignal();
        if (irisManager == null || activity == null) {
            reportFailure(49, "not found iris");
            return;
        }
        // The host activity's layout must contain abd_iris_root_view, abd_iris_preview and
        // abd_iris_cancel_button, because the following calls use these views without null checks.
        irisRootView = (LinearLayout) activity.findViewById(R.id.abd_iris_root_view);
        irisRootView.setVisibility(View.VISIBLE);
        int resId = activity.getResources().getIdentifier("partner_logo", "drawable", activity.getPackageName());
        if (resId != 0) {
            ImageView logoImageView = (ImageView) irisRootView.findViewById(R.id.abd_partner_iris_logo);
            logoImageView.setScaleType(ImageView.ScaleType.FIT_START);
            logoImageView.setImageResource(resId);
        }
        final View preview = activity.findViewById(R.id.abd_iris_preview);
        // Sizes the preview to the minimum size reported by irisManager.
        preview.setLayoutParams(new LinearLayout.LayoutParams(irisManager.getMinimumIrisViewSize().getWidth(),
                irisManager.getMinimumIrisViewSize().getHeight()));
        activity.findViewById(R.id.abd_iris_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        // Posting queues startIdentify behind the visibility and layout-parameter changes made
        // above, so the scan starts with the preview at its new size.
        irisRootView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    irisManager.startIdentify(preview, irisListener);
                } catch (IllegalArgumentException | IllegalStateException e) {
                    // identification could not be started
                }
            }
        });
    }

    /**
     * Second step of the prepared path, called from the biometric success listeners. Iris passes
     * its scan token and fingerprint passes null, and both use the service overloads that take no
     * AuthenticateArgs.
     */
    public final void startOperation(int operation, byte[] irisToken) {
        operationCode = operation;
        switch (authenticatorType) {
            case "Iris":
                if (operationCode == 1) {
                    passService.bind(bindListener, irisToken);
                } else if (operationCode == 11) {
                    passService.authenticate("Iris", authenticateListener, irisToken);
                } else if (operationCode == 21) {
                    passService.unbind(unbindListener, irisToken);
                } else {
                    reportFailure(255, "not define operation");
                }
                break;
            case "Fingerprint":
                if (operationCode == 1) {
                    passService.bind(bindListener, null);
                } else if (operationCode == 11) {
                    passService.authenticate("Fingerprint", authenticateListener, null);
                } else if (operationCode == 21) {
                    passService.unbind(unbindListener, null);
                } else {
                    reportFailure(255, "not define operation");
                }
                break;
            default:
                reportFailure(255, "not define authenticator");
        }
    }

    /**
     * Sets operationType before building args because buildAuthenticateArgs reads it. Codes other
     * than 0, 10 or 20 do nothing and report nothing.
     */
    public final void prepareOperation(int operation) {
        operationCode = operation;
        if (operation == 0) {
            operationType = PassBizCode.PassOperationType.BIND;
            passService.prepareForBind(buildAuthenticateArgs(), prepareBindListener);
        } else if (operation == 20) {
            operationType = PassBizCode.PassOperationType.UNBIND;
            passService.prepareForUnbind(buildAuthenticateArgs(), prepareUnbindListener);
        } else if (operation == 10) {
            operationType = PassBizCode.PassOperationType.LOGIN;
            passService.prepareForAuthenticate(buildAuthenticateArgs(), prepareAuthenticateListener);
        }
    }

    /**
     * Direct path for in-display-sensor devices: a single service call with full AuthenticateArgs
     * and no local dialog; the service result arrives in the shared result listeners.
     */
    public final void startOperation(int operation) {
        operationCode = operation;
        if (operation == 1) {
            operationType = PassBizCode.PassOperationType.BIND;
            passService.bind(buildAuthenticateArgs(), bindListener);
        } else if (operation == 21) {
            operationType = PassBizCode.PassOperationType.UNBIND;
            passService.unbind(buildAuthenticateArgs(), unbindListener);
        } else if (operation == 11) {
            operationType = PassBizCode.PassOperationType.LOGIN;
            passService.authenticate(buildAuthenticateArgs(), authenticateListener);
        } else {
            reportFailure(255, "not define operation");
        }
    }

    public final AuthenticateArgs buildAuthenticateArgs() {
        // Both bizType and operationType feed the biz code, so the same instance sends different
        // codes for bind, login and unbind.
        final String bizCode = PassBizCode.getPassBizCode(bizType, operationType);
        return AuthenticateArgs.newBuilder(registeredAppId, appVersion, accountId, deviceId,
                bizCode, authenticatorType)
                .setAdditionalData(null)
                .build();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final boolean initAuthenticator() {
        if ("Fingerprint".equals(authenticatorType) && passService.isSupportedAuthenticator(
                "Fingerprint")) {
            if (!passService.isEnabledAuthenticator("Fingerprint")) {
                passService.registerAuthenticator("Fingerprint");
                return false;
            }
            try {
                fingerprintManager = FingerprintManager.getInstance(activity.getApplicationContext());
            } catch (IllegalArgumentException e) {
                String msg = "FingerprintManager initializing failed";
                reportFailure(255, msg);
                return false;
            }
        } else if ("Iris".equals(authenticatorType) && passService.isSupportedAuthenticator(
                "Iris")) {
            if (!passService.isEnabledAuthenticator("Iris")) {
                passService.registerAuthenticator("Iris");
                return false;
            }
            try {
                irisManager = IrisManager.getInstance(activity.getApplicationContext());
            } catch (IllegalArgumentException e) {
                String msg = "IrisManager initializing failed";
                reportFailure(255, msg);
                return false;
            }
        } else {
            String msg = "not supported authenticator";
            // This path calls onFailure directly with a literal message instead of going through
            // getErrorInfo.
            listener.onFailure(UmaStatusCode.PASS_CLIENT_BIND_NOT_SUPPORTED_AUTHNR_TYPE.getCode(), msg);
            return false;
        }
        return true;
    }

    /**
     * Returns a two-element pair: index 0 is the UmaStatusCode value and index 1 is a string
     * resource id. Unlisted codes such as 255 fall to UMA_CLIENT_UNKNOWN with
     * pass_error_message_213255.
     */
    public final int[] getErrorInfo(int errorCode) {
        int[] errorInfo = new int[2];
        switch (errorCode) {
            case 16:
                errorInfo[0] = UmaStatusCode.PASS_CLIENT_NETWORK_STATUS_ERROR.getCode();
                errorInfo[1] = R.string.pass_error_message_213016;
                break;
            case 17:
                errorInfo[0] = UmaStatusCode.PASS_CLIENT_INTERNAL_SERVER_ERROR.getCode();
                errorInfo[1] = R.string.pass_error_message_213017;
                break;
            case 18:
                errorInfo[0] = UmaStatusCode.PASS_CLIENT_SA_ACCOUNT_EXPIRED.getCode();
                errorInfo[1] = R.string.pass_error_message_213018;
                break;
            case 66:
                errorInfo[0] = UmaStatusCode.PASS_CLIENT_VERIFY_FAIL.getCode();
                errorInfo[1] = R.string.pass_error_message_213066;
                break;
            case 32:
                errorInfo[0] = UmaStatusCode.PASS_CLIENT_NOT_MATCHED_USER_BIOMETRICS.getCode();
                errorInfo[1] = R.string.pass_error_message_213032;
                break;
            case 33:
                errorInfo[0] = UmaStatusCode.PASS_CLIENT_NOT_FOUND_USER_BIOMETRICS.getCode();
                errorInfo[1] = R.string.pass_error_message_213033;
                break;
            case 48:
                errorInfo[0] = UmaStatusCode.PASS_CLIENT_BIND_NOT_FOUND.getCode();
                errorInfo[1] = R.string.pass_error_message_213048;
                break;
            case 49:
                errorInfo[0] = UmaStatusCode.PASS_CLIENT_BIND_NOT_SUPPORTED_AUTHNR_TYPE.getCode();
                errorInfo[1] = R.string.pass_error_message_213049;
                break;
            case 64:
                errorInfo[0] = UmaStatusCode.PASS_CLIENT_CMP_OPERATION_ERROR.getCode();
                errorInfo[1] = R.string.pass_error_message_213064;
                break;
            case 65:
                errorInfo[0] = UmaStatusCode.PASS_CLIENT_CERTIFICATE_ERROR.getCode();
                errorInfo[1] = R.string.pass_error_message_213065;
                break;
            case 68:
                errorInfo[0] = UmaStatusCode.PASS_CLIENT_UNKNOWN_CERTIFICATE.getCode();
                errorInfo[1] = R.string.pass_error_message_213068;
                break;
            case 67:
                errorInfo[0] = UmaStatusCode.PASS_CLIENT_REVOKED_CERTIFICATE.getCode();
                errorInfo[1] = R.string.pass_error_message_213067;
                break;
            case 69:
                errorInfo[0] = UmaStatusCode.PASS_CLIENT_NOT_SUPPORTED_CA.getCode();
                errorInfo[1] = R.string.pass_error_message_213069;
                break;
            case 70:
                errorInfo[0] = UmaStatusCode.PASS_CLIENT_NOT_SUPPORTED_OPERATION.getCode();
                errorInfo[1] = R.string.pass_error_message_213070;
                break;
            case 21:
                errorInfo[0] = UmaStatusCode.PASS_COMPLETE_FW_UPDATE.getCode();
                errorInfo[1] = R.string.pass_error_message_213071;
                break;
            default:
                errorInfo[0] = UmaStatusCode.UMA_CLIENT_UNKNOWN.getCode();
                errorInfo[1] = R.string.pass_error_message_213255;
                break;
        }
        return errorInfo;
    }

    /**
     * Stores the ids and listener first so that any failure reported below can reach the listener.
     * It then maps "10" to bind, "20" to "22" to authentication and "40" to unbind.
     */
    public void requestOperation(String messageType, String deviceId, String accountId, String bizCode, UmaDevKit.UmaOperationListener listener) {
        this.accountId = accountId;
        this.deviceId = deviceId;
        this.listener = listener;
        // Example: messageType "20" with a fingerprint type gives code 11 on an in-display device
        // (direct call) and code 10 otherwise (prepare, then local scan).
        if (supportsInDisplaySensor()) {
            switch (messageType) {
                case "10":
                    operationCode = 1;
                    break;
                case "20":
                case "21":
                case "22":
                    if ("Fingerprint".equals(authenticatorType) || "Iris".equals(authenticatorType)) {
                        operationCode = 11;
                    } else {
                        reportFailure(255, "not define authenticator");
                        break;
                    }
                    break;
                case "40":
                    operationCode = 21;
                    break;
                default:
                    reportFailure(255, "not define operation");
                    return;
            }
            // The authenticator must be initialized before starting, so the managers exist and
            // registration has been checked.
            if (initAuthenticator()) {
                startOperation(operationCode);
            }
        } else {
            switch (messageType) {
                case "10":
                    operationCode = 0;
                    break;
                case "20":
                case "21":
                case "22":
                    if ("Fingerprint".equals(authenticatorType) || "Iris".equals(authenticatorType)) {
                        operationCode = 10;
                    } else {
                        reportFailure(255, "not define authenticator");
                        break;
                    }
                    break;
                case "40":
                    operationCode = 20;
                    break;
                default:
                    reportFailure(255, "not define operation");
                    return;
            }
            if (initAuthenticator()) {
                prepareOperation(operationCode);
            }
        }
    }

    /**
     * Unlike reportFailure, this checks listener for null, so it can run from a button tap before
     * any request has been made.
     */
    public void cancel() {
        stopAuthenticatorView();
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * 단말에 등록되어 있는 생체인증들 지원하는 생체인증만 반환 (지문,홍채..)
     *
     * @return 단말에 등록이 되어 있고 Samsung pass에서 지원하는 생채인증 리스트
     */
    public List<UmaAuthenticatorData> getSupportedAuthenticators() {
        // Checks only that the service supports each type, not that the user has enrolled it, and
        // pairs each id with the numeric value shown.
        List<UmaAuthenticatorData> authenticators = new ArrayList<>();
        if (passService == null) {
            return authenticators;
        }

        if (passService.isSupportedAuthenticator("Fingerprint")) {
            authenticators.add(new UmaAuthenticatorData("AUTHENTICATOR_FINGER", 2));
        }

        if (passService.isSupportedAuthenticator("Iris")) {
            authenticators.add(new UmaAuthenticatorData("AUTHENTICATOR_IRIS", 64));
        }
        return authenticators;
    }

    /**
     * 단말에 등록되어 있는 생체인증들을 지원하고 사용자가 사용을 허용한 생체인증(지문,홍채..)
     *
     * @return 단말에 등록이 되어 있고 Samsung pass에서 지원하는 생채인증 리스트
     */
    @Deprecated
    public List<UmaAuthenticatorData> getEnabledPassUmaAuthenticatorList() {
        // Stricter than getSupportedAuthenticators: each type must be both supported and enabled,
        // and different id strings are used.
        List<UmaAuthenticatorData> authenticators = new ArrayList<>();
        if (passService == null) {
            return authenticators;
        }

        if (passService.isSupportedAuthenticator("Fingerprint")
                && passService.isEnabledAuthenticator("Fingerprint")) {
            authenticators.add(new UmaAuthenticatorData("53EC#C003", 2));
        }

        if (passService.isSupportedAuthenticator("Iris")
                && passService.isEnabledAuthenticator("Iris")) {
            authenticators.add(new UmaAuthenticatorData("53EC#C004", 64));
        }
        return authenticators;
    }

    public static String getSignatureHash(Context context) {
        // Concatenates each signer's hash text and encodes the result as URL-safe base64 without
        // padding. Each hash is 43 characters, so one signer gives 43 bytes and a 58-character
        // result; the 1024-byte buffer fits 23 hashes, and a 24th would make put throw
        // BufferOverflowException.
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        List<String> signatureHashes = PassOperationManager.getSignatureHashes(context, context.getPackageName());
        for (String signatureHash : signatureHashes) {
            buffer.put(signatureHash.getBytes());
        }
        byte[] result = Arrays.copyOfRange(buffer.array(), 0, buffer.position());
        return BaseEncoding.base64Url().omitPadding().encode(result);
    }

    /**
     * Returns one standard base64 SHA-256 digest per signing certificate, in the order PackageInfo
     * lists them; an unknown package gives an empty list.
     */
    public static List<String> getSignatureHashes(Context context, String packageName) {
        List<String> hashes = new ArrayList<>();
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return hashes;
        }

        for (Signature signature : packageInfo.signatures) {
            MessageDigest messageDigest;
            try {
                // A fresh digest per signature keeps each hash independent; if SHA-256 were
                // unavailable, that signature would be skipped rather than failing the whole list.
                messageDigest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                continue;
            }
            messageDigest.update(signature.toByteArray());
            byte[] digest = messageDigest.digest();
            // A 32-byte digest encodes to 43 characters once padding is omitted.
            String hash = BaseEncoding.base64().omitPadding().encode(digest);
            hashes.add(hash);
        }
        return hashes;
    }

    /**
     * Receives status codes from the constructor and from checkServiceState; for the ready state
     * the call comes from a background thread.
     */
    public interface AvailableCallback {

        void onStatus(int status);
    }
}
