/*
 * Runs as a transparent activity with no title bar that ends at once on a rooted device, and
 * otherwise starts and binds AsmService. Once LibServiceConnection reports the connection,
 * runRequest hands the "message" extra to a background task. Results for request codes 9 and 19
 * arrive in onActivityResult, which either passes a user choice on, resumes the service's current
 * AsmOperation, or ends the activity. Every error path goes through finishWithResponse, which
 * returns an AsmResponse as JSON under "message". The static instance lets other classes, such as
 * AsmExternalService's binder, reach the most recently created activity.
 */
package com.zennelor.nexsign.client.uaf.asm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.uaf.R;
import com.zennelor.nexsign.spec.uaf.asm.AsmResponse;
import com.zennelor.nexsign.spec.uaf.asm.StatusCode;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.Executors;

import uaf.asm.client.ActivityCallback;
import uaf.asm.client.ActivityMessageTask;
import uaf.asm.client.AsmOperation;
import uaf.asm.client.MessageListener;
import uaf.asm.client.RootDetector;

public class AsmLibActivity extends Activity implements ActivityCallback {
    /**
     * Set in onCreate, and onDestroy does not reset it, so it keeps pointing at the last created
     * activity.
     */
    public static AsmLibActivity instance;
    /**
     * LibServiceConnection sets this on connect and clears it on disconnect, and onActivityResult
     * reads it to resume the current operation.
     */
    public AsmService service = null;
    public AsmLibActivity activity = null;
    /**
     * Read on the background thread for request code 9, where it receives the selected user; it is
     * not assigned in this class.
     */
    public MessageListener userSelection = null;
    /**
     * onDestroy treats a non-null value as the sign that the service must be unbound and stopped.
     */
    public LibServiceConnection serviceConnection = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        instance = this;


        // The application theme is applied first, and the transparent ASM style is then layered
        // over it, overriding any attributes the two share.
        setTheme(getApplicationInfo().theme);
        getTheme().applyStyle(R.style.ASMBackgroundTransparent, true);
        // This must be called before any content is added to the window, or Android throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Check if running on a rooted device
        RootDetector detector = RootDetector.SingletonHolder.INSTANCE;
        boolean isRooted = false;
        try {
            // Launching su throws IOException when no such binary can be started, so getting past
            // this call alone marks the device as rooted.
            Runtime.getRuntime().exec("su");
            isRooted = true;
        } catch (IOException e) {
            // su is not available
        }
        // On a non-"eng" build where su failed, the detector's path list is checked for existing
        // files. On an "eng" build, or if su ran, the else branch marks the device rooted without
        // any file check.
        if (!isRooted && !"eng".equals(Build.TYPE)) {
            String[] paths = detector.paths;
            File[] files = new File[paths.length];
            for (int i = 0; i < paths.length; i++) {
                files[i] = new File(paths[i]);
            }
            isRooted = RootDetector.anyExists(files);
        } else {
            isRooted = true;
        }
        // The WBC secure storage check runs only when both earlier checks came back negative.
        if (!isRooted) {
            isRooted = SecureStorageManager.newSecureStorage(this, SecureStorageManager.StorageType.WBC).checkRooting();
        }

        // Finish the Activity if running on a rooted device
        if (isRooted) {
            // Returning here skips the service start, so onDestroy finds serviceConnection null
            // and does nothing.
            finishWithResponse(StatusCode.UAF_ASM_STATUS_ERROR, 131184);
            return;
        }

        // Start and bind ASM Service
        final Intent intent = new Intent(this, AsmService.class);
        try {
            // startService returns null when no matching service can be found.
            ComponentName cn = startService(intent);
            if (cn == null) {
                finishWithResponse(StatusCode.UAF_ASM_STATUS_ERROR, 131106);
                return;
            }

            // Request handling begins only when this connection receives the binder and calls
            // runRequest.
            serviceConnection = new LibServiceConnection(this);
            if (!bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                try {
                    // The service has already been started above, so a failed bind stops it before
                    // the activity finishes.
                    stopService(new Intent(this, AsmService.class));
                } catch (SecurityException e) {
                    // Ignored.
                }

                finishWithResponse(StatusCode.UAF_ASM_STATUS_ERROR, 131107);
            }
        } catch (SecurityException e) {
            // startService and bindService can both throw SecurityException when the app is not
            // allowed to use the service.
            finishWithResponse(StatusCode.UAF_ASM_STATUS_ERROR, 131121);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Teardown mirrors onCreate in reverse order: unbind first, then stop the started service.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            try {
                stopService(new Intent(this, AsmService.class));
            } catch (SecurityException e) {
                // Ignored.
            }
            serviceConnection = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Zero resource ids turn off the transition animation, so the transparent activity leaves
        // without a visible transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Called once the ASM service is connected
     */
    @SuppressWarnings("ConstantConditions")
    public static void runRequest(final AsmLibActivity activity) {
        final String message = activity.getIntent().getStringExtra("message");
        // A missing or empty "message" extra ends the activity with RESULT_CANCELED and no result
        // data, so no AsmResponse is sent.
        if (message == null || message.isEmpty()) {
            activity.setResult(RESULT_CANCELED, null);
            activity.finish();

        } else {
            // Each request gets its own single-thread executor, so the task runs off the main
            // thread.
            Executors.newSingleThreadExecutor().execute(new ActivityMessageTask(activity));
        }
    }

    /**
     * Reads a little-endian buffer laid out as a two-byte tag, a two-byte length, a second
     * two-byte tag, another length, and then a four-byte status, so a full match reads 12 bytes.
     * It returns null only for null input. For example, if the first short is not 17921, the
     * method reads nothing further and returns 131136.
     */
    public static Integer parseStatusCode(final byte[] commands) {
        if (commands == null) return null;

        Integer statusCode = null;
        ByteBuffer buffer = ByteBuffer.wrap(commands).order(ByteOrder.LITTLE_ENDIAN);

        if (17921 == buffer.getShort()) {
            /* ignore errorObject(length)*/
            buffer.getShort();

            if (17922 == buffer.getShort()) {
                /* ignore statusObject(length) */
                buffer.getShort();

                // This line is reached only when both tags match, and the int that follows the
                // second length becomes the status.
                statusCode = buffer.getInt();
            }
        }

        if (statusCode == null) {
            statusCode = 131136;
        }

        return statusCode;
    }

    /**
     * Handle activity launching response
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Integer nexsignErrorCode;
        switch (requestCode) {
            // Request code 9 carries the user's selection. It is handled on a new single-thread
            // executor, and the return skips the shared error response at the end of the method.
            case 9: {
                Executors.newSingleThreadExecutor().execute(new Runnable() {
                    public void run() {
                        try {
                            if (data == null || data.getExtras() == null) {
                                finishWithResponse(StatusCode.UAF_ASM_STATUS_ERROR, 131152);
                                return;
                            }
                            // Cancel and back on the selector end the operation as user-cancelled.
                            if (resultCode != RESULT_OK) {
                                finishWithResponse(StatusCode.UAF_ASM_STATUS_USER_CANCELLED, null);
                                return;
                            }
                            Integer selectedIndex = (Integer) data.getExtras().get("UserSelectedIndex");
                            String selectedUser = (String) data.getExtras().get("UserSelectedUser");

                            MessageListener user = userSelection;
                            if (user == null) {
                                finishWithResponse(StatusCode.UAF_ASM_STATUS_ERROR, 131153);
                                return;
                            }
                            // If the "UserSelectedUser" extra is missing, the listener receives
                            // null.
                            user.onMessage(selectedUser);
                        } catch (NullPointerException e) {
                            // A NullPointerException anywhere in this handler, for example from a
                            // missing extra, becomes error 131123.
                            finishWithResponse(StatusCode.UAF_ASM_STATUS_ERROR, 131123);
                        }
                    }
                });
                return;
            }
            // Request code 19 returns a short status under "statusCode". A status of 0 resumes the
            // current operation. A status of 2 or 5 ends the activity as access denied or user
            // cancelled, using the code parsed from "response_command". Any other status ends it
            // as an error with that parsed code.
            case 19:
                if (data == null || data.getExtras() == null) {
                    finishWithResponse(StatusCode.UAF_ASM_STATUS_ERROR, 131152);
                    return;
                }

                // The extra is unboxed through a cast, so it must be present and stored as a
                // Short, or this line throws.
                short status = (short) data.getExtras().get("statusCode");
                if (status == 0) {
                    AsmService asm = service;
                    if (asm != null) {
                        AsmOperation task = asm.currentTask;
                        // The operation receives the status from the same extra, or 255 if it is
                        // missing, together with the raw response bytes.
                        task.status = data.getShortExtra("statusCode", (short) 255);
                        task.data = data.getByteArrayExtra("response_command");
                        Integer nexsignStatusCode = data.getIntExtra("nexsignStatusCode", -1);
                        // getIntExtra yields -1 when the extra is absent, so only a non-negative
                        // code overwrites the operation's statusCode.
                        if (nexsignStatusCode != null && nexsignStatusCode >= 0) task.statusCode = nexsignStatusCode;

                        AsmOperation ao = asm.currentTask;
                        // This follows the same update, run, update order as
                        // AsmService.dispatchRequest, now using the results stored above.
                        ao.updateStatus();
                        /* Operation Start */
                        ao.run();
                        ao.updateStatus();
                        return;
                    } else {
                        // Without a bound service there is no operation to resume, so the break
                        // leads to the error response at the end.
                        nexsignErrorCode = 131109;
                        break;
                    }
                } else if (status == 2) {
                    Integer statusCode = parseStatusCode(data.getByteArrayExtra("response_command"));
                    finishWithResponse(StatusCode.UAF_ASM_STATUS_ACCESS_DENIED, statusCode);
                    return;
                } else if (status == 5) {
                    Integer statusCode = parseStatusCode(data.getByteArrayExtra("response_command"));
                    finishWithResponse(StatusCode.UAF_ASM_STATUS_USER_CANCELLED, statusCode);
                    return;
                } else {
                    // Either the parsed code or the 131136 fallback from parseStatusCode becomes
                    // the error code sent at the end.
                    nexsignErrorCode = parseStatusCode(data.getByteArrayExtra("response_command"));
                }
                break;

            default:
                try {
                    // Any other request code stops the background service before reporting error
                    // 131120.
                    stopService(new Intent(this, AsmService.class));
                } catch (SecurityException e) {
                    // Ignored.
                }
                nexsignErrorCode = 131120;
                break;
        }

        // This is reached only by break, because every earlier return has already finished the
        // activity or handed the work off.
        finishWithResponse(StatusCode.UAF_ASM_STATUS_ERROR, nexsignErrorCode);
    }

    /**
     * Finish the activity with an ASM response
     *
     * @param errorStatus ASM status of the response
     * @param statusCode  nexsign status code of the response
     */
    public final void finishWithResponse(final short errorStatus, final Integer statusCode) {
        Intent intent = new Intent();
        // statusCode may be null, as on the cancel path of request code 9, and is passed to the
        // builder unchanged.
        AsmResponse response = AsmResponse.newBuilder(errorStatus)
                .setNexsignStatusCode(statusCode).build();
        intent.putExtra("message", response.toJson());

        // The result code is always RESULT_CANCELED, so the caller reads the outcome only from the
        // JSON in the "message" extra.
        setResult(RESULT_CANCELED, intent);
        finish();
    }
}
