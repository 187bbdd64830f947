/*
 * Activity that lists authenticators from the "AuthenticatorInfoList" intent extra of JSON
 * strings, lets the user pick one and returns the choice. Each string goes through
 * AuthenticatorInfoMessage.fromJson, and entries that fail are dropped, so the returned index
 * counts only the parsed entries. OK stays disabled until a row tap sets selectedIndex through
 * AuthenticatorItemClickListener. OK returns RESULT_OK with IsSelected true and the index; Cancel,
 * back, pause and restoration all return RESULT_CANCELED with IsSelected false and a null index.
 * The inner adapter draws each row from authenticatorInfos by position.
 */
package com.zennelor.nexsign.client.uaf.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zennelor.nexsign.client.uaf.R;
import com.zennelor.nexsign.client.uaf.client.common.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class AuthenticatorSelector extends Activity {

    private static final String TAG = AuthenticatorSelector.class.getSimpleName();
    /**
     * Shared by both item listeners: the long-click listener creates and shows it, and a plain tap
     * cancels it and sets it back to null.
     */
    public static Toast lastToast;

    public final ArrayList<AuthenticatorInfoMessage> authenticatorInfos =
            new ArrayList<AuthenticatorInfoMessage>();
    /**
     * Null until the first row tap; AuthenticatorItemClickListener writes it, and getView reads it
     * to check that row's radio button.
     */
    public Integer selectedIndex;

    @Override
    public final void onBackPressed() {
        Log.v(TAG, "onBackPressed() is clicked");

        Intent intent = new Intent();
        intent.putExtra("IsSelected", false);
        // The Serializable cast picks one putExtra overload, since a bare null would match
        // several.
        intent.putExtra("AuthenticatorInfoSelectedIndex", (Serializable) null);
        setResult(RESULT_CANCELED, intent);

        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "Enter onCreate(" + savedInstanceState + ")");
        super.onCreate(savedInstanceState);

        // Apply the application theme with a transparent background
        setTheme(getApplicationInfo().theme);
        getTheme().applyStyle(R.style.CltBackgroundTransparent, true);

        // Initialize
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A restored instance does not rebuild the list; it finishes at once with the same cancel
        // result as the Cancel button.
        if (savedInstanceState != null) {
            // savedInstanceState not null means Activity restoration
            Log.d(TAG, "Authenticator Selector Activity is finished. " +
                    "because it is resumed.");

            Intent intent = new Intent();
            intent.putExtra("IsSelected", false);
            intent.putExtra("AuthenticatorInfoSelectedIndex",
                    (Serializable) null);
            setResult(RESULT_CANCELED, intent);
            finish();
            return;
        }

        // Prepare UI
        setContentView(R.layout.abd_clt_authenticator_selection);

        // Parse Intent's parameters
        Intent thisIntent = getIntent();
        ArrayList<String> authenticatorInfoList =
                thisIntent.getStringArrayListExtra("AuthenticatorInfoList");
        // The caller must supply AuthenticatorInfoList, because getStringArrayListExtra returns
        // null when the extra is absent and the loop would then throw.
        for (String authenticatorInfo : authenticatorInfoList) {
            AuthenticatorInfoMessage authenticatorInfoMessage;
            try {
                authenticatorInfoMessage =
                        AuthenticatorInfoMessage.fromJson(authenticatorInfo);
            } catch (IllegalArgumentException | IllegalStateException e) {
                Log.w(TAG,
                        "AuthenticatorInfoMessage.fromJson" +
                                "(authenticatorInfo=" + authenticatorInfo +
                                ") occurred Exception.");

                // ignore and try next.
                continue;
            }
            authenticatorInfos.add(authenticatorInfoMessage);
        }

        selectedIndex = null;

        // The titles only size the adapter; getView reads everything from authenticatorInfos at
        // the same position, so both lists must stay in step.
        ArrayList<String> titles = new ArrayList<String>();
        for (AuthenticatorInfoMessage aii: authenticatorInfos) {
            titles.add(aii.getTitle());
        }
        final ArrayAdapter<String> adapter =
                new AuthenticatorListAdapter(this, titles);

        final ListView listView = (ListView) findViewById(R.id.listAuthSelection);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(
                new AuthenticatorItemClickListener(this));
        listView.setOnItemLongClickListener(
                new AuthenticatorItemLongClickListener());

        Button okButton = (Button) findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Log.v(TAG, "OK button is clicked");

                // Set success activity output parameters
                Intent intent = new Intent();
                intent.putExtra("IsSelected", true);
                // Never null here, because OK is enabled only after a row tap has set
                // selectedIndex.
                intent.putExtra("AuthenticatorInfoSelectedIndex",
                        selectedIndex);

                // Close and return the result
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // Starts disabled so OK cannot return a null index.
        okButton.setEnabled(false);

        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Log.v(TAG, "Cancel button is clicked");

                // Set cancel activity output parameters
                Intent intent = new Intent();
                intent.putExtra("IsSelected", false);
                intent.putExtra("AuthenticatorInfoSelectedIndex",
                        (Serializable) null);

                // Close and return the result
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });
        cancelButton.setEnabled(true);
    }

    /**
     * Any pause, such as another app coming to the front, ends the selection as cancelled and
     * closes the activity.
     */
    @Override
    public final void onPause() {
        Log.v(TAG, "Enter onPause()");
        super.onPause();

        // Set failed activity output parameters
        Intent intent = new Intent();
        intent.putExtra("IsSelected", false);
        intent.putExtra("AuthenticatorInfoSelectedIndex", (Serializable) null);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    // Sub-classes
    public final class AuthenticatorListAdapter
            extends ArrayAdapter<String> {
        public AuthenticatorListAdapter(
                Activity context, ArrayList<String> authenticatorNames) {

            super(context, R.layout.abd_clt_list_authenticator_selection, authenticatorNames);
        }

        @Override
        public final View getView(final int index, View row, ViewGroup parent) {
            LayoutInflater inflater =
                    (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            ViewHolder viewHolder;
            // Recycled rows keep their ViewHolder in the tag, so the findViewById lookups run once
            // per inflated row.
            if (row == null) {
                row = inflater.inflate(R.layout.abd_clt_list_authenticator_selection, null);

                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) row.findViewById(R.id.textTitle);
                viewHolder.descriptionView = (TextView) row.findViewById(R.id.textDesc);
                viewHolder.iconView = (ImageView) row.findViewById(R.id.imageAuthenticator);
                viewHolder.selectionView = (RadioButton) row.findViewById(R.id.radioSelection);

                row.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) row.getTag();
            }

            AuthenticatorInfoMessage ai = authenticatorInfos.get(index);
            viewHolder.titleView.setText(ai.getTitle());
            viewHolder.descriptionView.setText(ai.getDescription());
            // Falls back to the bundled placeholder when the icon is missing or does not decode,
            // as for a combined entry.
            Bitmap iconBitmap = authenticatorInfos.get(index).getBitmapIcon();
            if (iconBitmap == null) {
                iconBitmap = BitmapFactory.decodeResource(
                        row.getResources(), R.drawable.abd_clt_noimg);
            }
            viewHolder.iconView.setImageBitmap(iconBitmap);

            // The null check must come first, because comparing with the Integer unboxes it and
            // would throw on null.
            if ((selectedIndex != null) && (index == selectedIndex)) {
                viewHolder.selectionView.setChecked(true);
            } else {
                viewHolder.selectionView.setChecked(false);
            }
            // The long-click listener reads this text for its Toast, as "[title]\ndescription".
            row.setContentDescription("[" + ai.getTitle() + "]\n" + ai.getDescription());

            return row;
        }

        public final class ViewHolder {
            public TextView titleView;
            public TextView descriptionView;
            public ImageView iconView;
            public RadioButton selectionView;
        }
    }

}
