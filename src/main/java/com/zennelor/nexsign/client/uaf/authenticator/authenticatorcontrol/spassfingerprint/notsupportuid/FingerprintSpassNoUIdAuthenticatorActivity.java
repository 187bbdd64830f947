/*
 * Runs a fingerprint check through the SpassFingerprint library and reports the outcome to the
 * calling activity without any fingerprint IDs. onCreate builds the listener and then takes one of
 * three paths: authenticate, register or fail. The listener's onFinished turns the identify status
 * into a result code and an empty "idList" extra, then finishes the activity.
 */
package com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.spassfingerprint.notsupportuid;

import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.sdk.pass.SpassFingerprint;
import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.spassfingerprint.FingerprintAbstractAuthenticatorActivity;

import java.util.ArrayList;

/**
 * 지문 인증 - 지문 고유 ID 미지원
 */
public class FingerprintSpassNoUIdAuthenticatorActivity extends FingerprintAbstractAuthenticatorActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before the feature check, so the listener field is already set when any later step
        // runs.
        initListener();

        // 0: 지문 기능
        if (!mSpass.isFeatureEnabled(0)) {
            // Without the feature, the method stops here and mSpassFingerprint is never created.
            return;
        }
        mSpassFingerprint = new SpassFingerprint(mContext);

        // An enrolled fingerprint always goes to authentication; only the two register methods may
        // start enrollment, and any other method fails.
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
                // Stays 0 for any status other than 0, 8, 13 and 100; success gives 1 and cancel
                // gives 2.
                int resultCode = 0;
                ArrayList<String> uniqueIdList = new ArrayList<>();

                // 0: 인증 성공, 8/13: 취소, 100: 인증 다시 수행
                if (status == 0) {
                    resultCode = 1;
                } else if (status == 8 || status == 13) {
                    resultCode = 2;
                } else if (status == 100) {
                    // Status 100 restarts identification and returns early, so no result is set
                    // and the activity stays open.
                    processAuthentication();
                    return;
                }

                Intent intent = new Intent();
                // Nothing in this class fills the list, so callers always receive an empty idList.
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
