/*
 * Abstract base activity for fingerprint checks through the Spass SDK. onCreate sets up a
 * transparent window, reads the "method" extra and initializes Spass, ignoring initialization
 * failures. processAuthentication starts one identify dialog and registerFingerprint opens the SDK
 * enrolment screen; two flags stop either from starting while the other is pending, and when
 * enrolment ends with a finger registered, authentication is started. Both rely on
 * mSpassFingerprint and listener being set beforehand, and SDK failures finish the activity with
 * STATUS_FAIL.
 */
package com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.spassfingerprint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Window;

import com.google.common.io.BaseEncoding;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.zennelor.nexsign.client.uaf.authenticator.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public abstract class FingerprintAbstractAuthenticatorActivity extends Activity {

    static private final String TAG = "FingerprintAbstractAuthenticatorActivity";

    protected static final int STATUS_FAIL = 0;
    protected static final int STATUS_OK = 1;
    protected static final int STATUS_CANCEL = 2;

    protected Context mContext;
    protected String mMethod;
    protected Spass mSpass;
    protected SpassFingerprint mSpassFingerprint;
    protected Boolean mIsEnrolled = false;
    protected boolean mOnReadyIdentify = false;
    protected boolean mOnReadyEnroll = false;

    /**
     * Puts the value at key index first and then the remaining values in key order, removing that
     * key from the caller's array. Example: {1:a, 3:b, 5:c} with index 3 gives [b, a, c] and
     * leaves {1:a, 5:c}; an absent key puts null first.
     */
    public static <C> List<C> convertToArrayList(SparseArray<C> sparseArray , int index) {
        if (sparseArray == null) {
            return null;
        }

        ArrayList<C> arrayList = new ArrayList<C>(sparseArray.size());
        arrayList.add(sparseArray.get(index));
        sparseArray.remove(index);
        for (int i = 0; i < sparseArray.size(); i++) {
            arrayList.add(sparseArray.valueAt(i)) ;
        }
        return arrayList;
    }

    /**
     * Each id becomes the base64url SHA-256 digest of its bytes, in input order; the whole result
     * is null if SHA-256 is unavailable.
     */
    public List<String> getHashedUniqueIdList(List<String> uniqueIdList) {
        List<String> hashedUniqueIdList = new ArrayList<String>();
        for (String uniqueId : uniqueIdList) {
            // A new digest is taken for every id so no state carries over between entries.
            MessageDigest messageDigest=null;
            try {
                messageDigest= MessageDigest.getInstance("SHA-256");
            }catch(NoSuchAlgorithmException e){
            }
            if(messageDigest!=null){
                messageDigest.update(uniqueId.getBytes());
                hashedUniqueIdList.add(BaseEncoding.base64Url().encode(messageDigest.digest()));
            }else{
                return null;
            }
        }

        return hashedUniqueIdList;
    }

    /*
     * Initialize listeners
     */
    public abstract void initListener();

    public boolean isRegisteredFingerprint() {
        boolean result = false;
        try {
            // An unsupported SDK finishes the activity, and the method still returns false.
            result = mSpassFingerprint.hasRegisteredFinger();
        } catch (UnsupportedOperationException e) {
            sendResultFail();
        }
        return result;
    }

    /*
     * Override
     * When a this activity is called, onCreate is executed.
     * Sets up the window and initializes the Spass SDK.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(getApplicationInfo().theme);
        getTheme().applyStyle(R.style.AuthBackgroundTransparent, true);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = this;
        mSpass = new Spass();
        mMethod = getIntent().getStringExtra("method");
        try {
            mSpass.initialize(mContext);
        } catch (SsdkUnsupportedException unsEx) {
            // Initialization failures are swallowed here, so later calls on the SDK must handle
            // UnsupportedOperationException themselves.
            // Ignored, as described above.
        } catch (UnsupportedOperationException unsOpEx) {
            // Ignored.
        }

    }

    public void processAuthentication(){
        try {
            // The flag is set before the dialog starts and is never cleared here, so a second call
            // finishes the activity instead of opening another dialog.
            if (!mOnReadyIdentify) {
                mOnReadyIdentify = true;
                try {
                    mSpassFingerprint.startIdentifyWithDialog(mContext, listener, false);
                    return;
                } catch (IllegalStateException e) {
                }
            }
            // Reached when identify was already started or startIdentifyWithDialog threw
            // IllegalStateException.
            sendResultFail();
        } catch (UnsupportedOperationException ex) {
            sendResultFail();
        }
    }

    public void registerFingerprint() {
        try {
            // A call made while identify or enrolment is pending does nothing.
            if (!(mOnReadyIdentify || mOnReadyEnroll)) {
                mOnReadyEnroll = true;
                mSpassFingerprint.registerFinger(mContext, mRegisterListener);
            }
        } catch (UnsupportedOperationException ex) {
            sendResultFail();
        }
    }

    protected SpassFingerprint.RegisterListener mRegisterListener = new SpassFingerprint.RegisterListener() {
        @Override
        public void onFinished() {
            // The enrolment flag is cleared first; processAuthentication can still run because
            // registerFingerprint only starts while mOnReadyIdentify is false.
            mOnReadyEnroll = false;
            if (isRegisteredFingerprint()) {
                // Return pending operation
                processAuthentication();
            }
            else {
                sendResultFail();
            }
        }
    };

    protected SpassFingerprint.IdentifyListener listener;


    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    /**
     * Finishes the activity with a failure result.
     */
    public void sendResultFail() {
        // Always reports STATUS_FAIL (0) with no data intent.
        setResult(STATUS_FAIL, null);
        finish();
    }

}
