/*
 * Hands the operation arguments, together with the activity's intent type, to the activity's
 * service. On any exception it logs the cause and reports error 255 with a fixed status code
 * through the activity.
 */
package uaf.asm.client;

import com.zennelor.nexsign.client.uaf.client.OxygenActivity;
import com.zennelor.nexsign.client.uaf.client.OxygenService;
import com.zennelor.nexsign.client.uaf.client.common.Log;

public final class OperationRunnable implements Runnable {
    public final OxygenActivity activity;
    public final OperationArgs operation;

    public OperationRunnable(OxygenActivity activity, OperationArgs operation) {
        this.activity = activity;
        this.operation = operation;
    }

    @Override
    public final void run() {
    	String errorMessage;
    	try {
            OxygenService service = activity.mService;
            service.dispatchIntent(activity.mUafIntentType, operation);
            return;
        } catch (IllegalArgumentException iae) {
        	errorMessage = "Invalid OperationArgs: " + operation + ", Message: " + iae.getMessage();
        } catch (Exception e) {
        	// Uses the stack trace when the exception has no message, so the log line still
        	// carries detail.
        	errorMessage = (e.getMessage() != null) ? e.getMessage() : Log.getStackTraceString(e);
        }
    	Log.e("OxygenActivity", errorMessage);
    	Log.e("OxygenActivity", "Occurred an error : " + Integer.toHexString(196658));
    	activity.sendErrorCode((short) 255, Integer.valueOf(196658));
    }
}
