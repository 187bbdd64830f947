/*
 * Runs a fingerprint check through the SpassFingerprint library and, on a match, returns hashed
 * fingerprint unique IDs to the caller. onCreate builds the listener and then authenticates an
 * enrolled user, starts enrollment for the two register methods, or fails. onFinished maps the
 * status to a result code, gathers the IDs from mSpassFingerprint and finishes the activity.
 */
package com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.spassfingerprint.supportuid;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import com.samsung.android.sdk.pass.SpassFingerprint;
import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.spassfingerprint.FingerprintAbstractAuthenticatorActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 지문 인증 - 지문 고유 ID 지원
 */
public class FingerprintSpassUIdAuthenticatorActivity extends FingerprintAbstractAuthenticatorActivity  {
    private static final String TAG = FingerprintSpassUIdAuthenticatorActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the feature check, so the listener field exists whichever path runs next.
        initListener();

        // 0: 지문 기능
        if (!mSpass.isFeatureEnabled(0)) {
            return;
        }
        mSpassFingerprint = new SpassFingerprint(mContext);

        // Enrolled fingerprints go straight to authentication; only verify_for_register and
        // enroll_for_register may enroll, and any other method fails.
        if (isRegisteredFingerprint()) {
            processAuthentication();
        } else if (mMethod.equals("verify_for_register")
                || mMethod.equals("enroll_for_register")) {
            registerFingerprint();
        }
        else {
            sendResultFail();
        }
    }

    @Override
    public void initListener() {

        listener = new SpassFingerprint.IdentifyListener (){
            @Override
            public void onFinished(int status) {

                mOnReadyIdentify = false;
                // Stays 0 for any unlisted status; only 0 gives 1, and only 8 or 13 give 2.
                int resultCode = 0;
                ArrayList<String> uniqueIdList = new ArrayList<>();

                // 0: 인증 성공, 8/13: 취소, 100: 인증 다시 수행
                if (status == 0) {
                    try {
                        // The registered IDs and the index of the finger just identified go to
                        // convertToArrayList. Its list is hashed by getHashedUniqueIdList and then
                        // copied into an ArrayList, the type putStringArrayListExtra needs.
                        SparseArray<String> fingerprintIDList = mSpassFingerprint.getRegisteredFingerprintUniqueID();

                        // A null array leaves the list empty while the result is still success.
                        if (null != fingerprintIDList) {
                            List<String> convertedToArrayList =
                                    convertToArrayList(fingerprintIDList, mSpassFingerprint.getIdentifiedFingerprintIndex());

                            uniqueIdList = new ArrayList<>(getHashedUniqueIdList(convertedToArrayList));
                        }
                    } catch (IllegalStateException ise) {
                        // Failures are only logged: the list stays empty and resultCode is still
                        // set to 1 below. String.valueOf turns a null message into "null".
                        Log.d(TAG, String.valueOf(ise.getMessage()));
                    } catch (NullPointerException e) {
                        Log.d(TAG, String.valueOf(e.getMessage()));
                    }

                    resultCode = 1;
                } else if (status == 8 || status == 13) {
                    resultCode = 2;
                } else if (status == 100) {
                    // Status 100 reruns identification and returns before setResult, leaving the
                    // activity open.
                    processAuthentication();
                    return;
                }

                Intent intent = new Intent();
                intent.putStringArrayListExtra("idList", uniqueIdList);
                setResult(resultCode, intent);

                finish();
            }

            @Override
            public void onReady() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onCompleted() {
            }
        };

    }
}
