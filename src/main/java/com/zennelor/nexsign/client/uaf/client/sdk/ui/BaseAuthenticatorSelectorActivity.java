/*
 * Base activity for the selector. onCreate parses each JSON string in the intent's
 * "AuthenticatorInfoList" extra into mAuthInfoList. Subclasses read that list and report the
 * outcome with sendConfirmMessage or sendCancelMessage, which set the activity result with the
 * "IsSelected" and "AuthenticatorInfoSelectedIndex" extras.
 */
package com.zennelor.nexsign.client.uaf.client.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.zennelor.nexsign.client.uaf.client.common.Log;

import java.util.ArrayList;
import java.util.List;

public class BaseAuthenticatorSelectorActivity extends Activity {

    private final static String TAG = "BaseAuthenticatorSelectorActivity";

    public static final String INTENT_AUTHENTICATOR_SELECTOR_ACTION
            = "com.zennelor.nexsign.client.uaf.FIDO_AUTHENTICATOR_SELECTOR";

    protected static final Integer UNSELECTED = -1;

    /**
     * Entries that fail to parse or validate are skipped, so an index here can be smaller than the
     * entry's position in the intent's list. For example, if the second of three strings fails,
     * the third becomes index 1.
     */
    protected final List<AuthenticatorInfoMessage> mAuthInfoList = new ArrayList<>();

    private void initializeAuthenticatorInfo(Intent intent) {
        final ArrayList<String> jsonList
                = intent.getStringArrayListExtra("AuthenticatorInfoList");

        for (final String json : jsonList) {
            try {
                AuthenticatorInfoMessage authInfo
                        = AuthenticatorInfoMessage.fromJson(json);
                mAuthInfoList.add(authInfo);
            } catch (IllegalArgumentException | IllegalStateException e) {
                Log.w(TAG, "AuthenticatorInfoMessage.fromJson(authenticatorInfo=" + json + ") occurred Exception.");
            }
        }
    }

    /**
     * Out-of-range indexes, including UNSELECTED (-1), return null instead of throwing.
     */
    public AuthenticatorInfoMessage getAuthenticatorInfoAtIndex(int index) {
        try {
            return mAuthInfoList.get(index);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Returns the list itself, so changes made through the returned list change mAuthInfoList.
     */
    public List<AuthenticatorInfoMessage> getAuthenticatorInfoList() {
        return mAuthInfoList;
    }

    public int getAuthenticatorInfoListSize() {
        return mAuthInfoList.size();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        initializeAuthenticatorInfo(getIntent());
    }

    /**
     * Reports IsSelected false with index UNSELECTED under RESULT_CANCELED; the caller receives it
     * once the activity finishes.
     */
    public void sendCancelMessage() {
        Intent intent = new Intent();
        intent.putExtra("IsSelected", false);
        intent.putExtra("AuthenticatorInfoSelectedIndex", UNSELECTED);
        setResult(RESULT_CANCELED, intent);
    }

    /**
     * The index refers to mAuthInfoList, after any failed entries were skipped, and is sent under
     * RESULT_OK.
     */
    public void sendConfirmMessage(int selectedIndex) {
        Intent intent = new Intent();
        intent.putExtra("IsSelected", true);
        intent.putExtra("AuthenticatorInfoSelectedIndex", selectedIndex);
        setResult(RESULT_OK, intent);
    }
}
