/*
 * Handles a tap on a row of the authenticator list. It cancels and clears the shared pending
 * toast, stores the tapped position as the selector's selection and enables the OK button, which
 * onCreate leaves disabled until then. notifyDataSetChanged makes the list rebuild its rows, and
 * getView reads selectedIndex so that only the selected radio button is checked.
 */
package com.zennelor.nexsign.client.uaf.client.sdk.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.zennelor.nexsign.client.uaf.R;
import com.zennelor.nexsign.client.uaf.client.common.Log;

public final class AuthenticatorItemClickListener implements AdapterView.OnItemClickListener {
    public final AuthenticatorSelector selector;

    public AuthenticatorItemClickListener(AuthenticatorSelector selector) {
        this.selector = selector;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Toast previousToast = AuthenticatorSelector.pendingToast;

        Log.v("AuthenticatorSelector", "Clicked at " + position);
        AuthenticatorSelector.AuthenticatorAdapter adapter = (AuthenticatorSelector.AuthenticatorAdapter) parent.getAdapter();
        // Notify adapter to update isSelected member and set new one.
        adapter.notifyDataSetChanged();

        previousToast = AuthenticatorSelector.pendingToast;
        if (null != previousToast) {
            previousToast.cancel();
            AuthenticatorSelector.pendingToast = null;
        }


        // The position indexes the selector's authenticatorInfos, and the OK handler later returns
        // this same index.
        this.selector.selectedIndex = position;
        Button okButton = (Button) this.selector
                .findViewById(R.id.okButton);
        okButton.setEnabled(true);
    }
}
