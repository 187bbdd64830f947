package com.zennelor.nexsign.client.uaf.client.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.zennelor.nexsign.client.uaf.R;
import com.zennelor.nexsign.client.uaf.client.common.Log;

/**
 * Choose one authenticator by tapping the Authenticator item.
 * Only one Authenticator can be chosen.
 */
public final class AuthenticatorItemClickListener implements
        AdapterView.OnItemClickListener
{
    public final AuthenticatorSelector selector;

    public AuthenticatorItemClickListener( AuthenticatorSelector selector )
    {
        this.selector = selector;
    }

    @Override
    public final void onItemClick( AdapterView<?> parent, View view, int position, long id )
    {
        Log.v( "AuthenticatorSelector", "Clicked at " + position );

        // Refreshing the list redraws the radio buttons from selectedIndex.
        AuthenticatorSelector.AuthenticatorListAdapter adapter = ( AuthenticatorSelector.AuthenticatorListAdapter ) parent.getAdapter();
        adapter.notifyDataSetChanged();

        // Dismiss the Toast shown by a long click
        if ( AuthenticatorSelector.lastToast != null )
        {
            AuthenticatorSelector.lastToast.cancel();
            AuthenticatorSelector.lastToast = null;
        }

        // Save selected Index
        this.selector.selectedIndex = position;

        // Enable OK button
        Button okButton = ( Button ) this.selector.findViewById( R.id.okButton );
        okButton.setEnabled( true );
    }
}
