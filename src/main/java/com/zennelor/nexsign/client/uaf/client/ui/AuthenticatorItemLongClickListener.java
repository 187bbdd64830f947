/*
 * Shows the long-pressed row's content description (the adapter sets it to the title and
 * description) in a long Toast. It reuses the single Toast kept in
 * AuthenticatorSelector.lastToast, so repeated long presses replace its text instead of stacking
 * new toasts.
 */
package com.zennelor.nexsign.client.uaf.client.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

public final class AuthenticatorItemLongClickListener implements
        AdapterView.OnItemLongClickListener
{
    @Override
    public final boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id )
    {
        AuthenticatorSelector.AuthenticatorListAdapter adapter = ( AuthenticatorSelector.AuthenticatorListAdapter ) parent.getAdapter();
        adapter.notifyDataSetChanged();

        // Print Toast messages
        Context context = view.getContext();

        String text = ( String ) view.getContentDescription();
        // Rows without a description show nothing.
        if ( text == null || text.isEmpty() )
        {
            return false;
        }

        Toast toast = AuthenticatorSelector.lastToast;
        if ( toast != null )
        {
            toast.setText( text );
        }
        else
        {
            AuthenticatorSelector.lastToast = Toast.makeText( context, text, Toast.LENGTH_LONG );
        }
        AuthenticatorSelector.lastToast.show();
        // Reports the long press as not consumed.
        return false;
    }
}
