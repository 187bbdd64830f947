package com.zennelor.nexsign.client.uma.devkit.serverbasedauth.operation;

import android.app.Activity;
import android.content.Intent;

import com.zennelor.nexsign.client.uma.devkit.messages.serverbasedauth.UmaSbaParameters;

/**
 * The type Sba bio operation.
 */
public class SbaBioOperation {

    /**
     * Request biometrics operation.
     *
     * @param activity      the activity
     * @param umaSbaParameters   the uma sba parameters
     * @param usrOpType     the usr op type
     * @param deviceOrNot   the biometrics type
     */
    public static void requestBiometricsOperation(Activity activity, UmaSbaParameters umaSbaParameters, String usrOpType, String deviceOrNot) {
        // Starts the biometrics activity under request code 101; the caller should check 101 in
        // onActivityResult to get SBA_STATUS_CODE.
        Intent intent = new Intent(activity, SbaBiometricsRequestActivity.class);
        intent.putExtra("SBA_PARAMETERS", umaSbaParameters);
        intent.putExtra("SBA_USR_OP_TYPE", usrOpType);
        intent.putExtra("SBA_BIO_TYPE", deviceOrNot);

        activity.startActivityForResult(intent, 101);
    }
}
