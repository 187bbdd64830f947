/*
 * Shows the authenticator selection dialog. onCreate builds the list from the entries that the
 * base activity parsed from the launching intent, and each row takes its label and icon from the
 * entry's user verification value and AAID. Tapping a row through AuthenticatorItemClickListener
 * sets selectedIndex and enables OK. OK returns that index as a confirm result, while Cancel, Back
 * and recreation from saved state return a cancel result. Each of these paths sets the result
 * before the activity finishes, so the caller receives it.
 */
package com.zennelor.nexsign.client.uaf.client.sdk.ui;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Activity class to show an Authenticator selection dialog
 */
public class AuthenticatorSelector extends BaseAuthenticatorSelectorActivity {

    private final static String TAG = "AuthenticatorSelector";

    /**
     * Static, so it is shared across instances and with AuthenticatorItemClickListener, which
     * cancels and clears it on each row click.
     */
    public static Toast pendingToast = null;

    /**
     * Holds UNSELECTED (-1) until a row is tapped and then the tapped row's position. getView
     * reads it to check radio buttons, and the OK handler reads it to report the choice.
     */
    public Integer selectedIndex;
    /**
     * Set in onCreate to the same list object as the base activity's mAuthInfoList, and row
     * positions index into it.
     */
    public List<AuthenticatorInfoMessage> authenticatorInfos;

    @Override
    public final void onBackPressed() {
        Log.v(TAG, "onBackPressed() is clicked");
        // The cancel result is set before super.onBackPressed finishes the activity, because a
        // result set after finishing is not delivered.
        sendCancelMessage();
        super.onBackPressed();

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "Enter onCreate(" + savedInstanceState + ")");
        super.onCreate(savedInstanceState);
        this.getTheme().applyStyle(R.style.SdkBackgroundTransparent, true);
        // requestWindowFeature must run before setContentView, which is called below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A non-null saved state means the activity is being recreated. Instead of restoring the
        // dialog, it reports cancel and closes. The base onCreate has already parsed the intent by
        // this point.
        if (savedInstanceState != null) {
            Log.d(TAG, "Authenticator Selector Activity is finished."
                    + " because it is resumed.");
            this.sendCancelMessage();
            this.finish();
            return;
        }
        setContentView(R.layout.abd_sdk_authenticator_selection_sdk);
        // Must be set before the adapter draws any row, since getView compares each position
        // against it.
        selectedIndex = UNSELECTED;

        ArrayList<String> authenticatorNames = new ArrayList<String>();
        authenticatorInfos = getAuthenticatorInfoList();
        AuthenticatorInfoMessage authenticatorInfo;

        // Names are added in list order, so adapter position i matches authenticatorInfos index i,
        // which getView relies on.
        for (int i = 0; i < authenticatorInfos.size(); i++) {
            authenticatorInfo = authenticatorInfos.get(i);
            String title = authenticatorInfo.getTitle();
            authenticatorNames.add(title);
        }

        AuthenticatorAdapter authenticatorAdapter = new AuthenticatorAdapter(
                this,authenticatorNames);
        ListView listView = (ListView) this
                .findViewById(R.id.listViewAuthSelection);
        listView.setAdapter(authenticatorAdapter);
        listView.setOnItemClickListener(new AuthenticatorItemClickListener(this));

        Button okButton = (Button) this.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                Log.v(TAG, "OK button is clicked");
                sendConfirmMessage(selectedIndex);
                finish();
            }
        });
        // OK stays disabled until the click listener enables it, so it cannot confirm while
        // selectedIndex is still UNSELECTED.
        okButton.setEnabled(false);

        Button cancelButton = (Button) this
                .findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                Log.v(TAG, "Cancel button is clicked");
                sendCancelMessage();
                finish();
            }
        });
        cancelButton.setEnabled(true);
    }

    @Override
    public final void onPause() {
        Log.v(TAG, "Enter onPause()");
        super.onPause();
    }

    /**
     * Row adapter for the selection list. Its String items set the row count, while getView takes
     * the label, icon and description from authenticatorInfos at the same position.
     */
    public final class AuthenticatorAdapter extends ArrayAdapter<String> {

        /**
         * Kept in each row's tag, so a recycled row reuses its child views without calling
         * findViewById again.
         */
        public final class ViewHolder {
            public TextView titleView;
            public ImageView iconView;
            public RadioButton radioButton;
        }

        public AuthenticatorAdapter(Activity activity, ArrayList<String> authenticatorNames) {
            super(activity, R.layout.abd_sdk_list_authenticator_selection_sdk, authenticatorNames);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) AuthenticatorSelector.this.getSystemService(LAYOUT_INFLATER_SERVICE);

            View row = convertView;
            ViewHolder viewHolder;

            // A null convertView means no recycled row is available, so a new row is inflated and
            // its holder attached. Otherwise the holder stored in the tag is reused.
            if(convertView == null){
                row = inflater.inflate(R.layout.abd_sdk_list_authenticator_selection_sdk, null);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView)row.findViewById(R.id.textTitle);
                viewHolder.iconView = (ImageView)row.findViewById(R.id.imageAuthenticator);
                viewHolder.radioButton = (RadioButton)row.findViewById(R.id.radioSelection);
                row.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }

            AuthenticatorInfoMessage authenticatorInfo = authenticatorInfos.get(position);
            // The title view shows the label for the verification method, not the authenticator's
            // title; the title appears only in the content description below.
            viewHolder.titleView.setText(getUserVerificationString(authenticatorInfo.getUserVerification(),authenticatorInfo));
            Bitmap icon = getUserVerificationIcon(authenticatorInfo.getUserVerification(),authenticatorInfo,authenticatorInfos.get(position),row);
            // Falls back to the bundled no-image drawable when neither a method icon nor the
            // entry's own icon could be produced.
            viewHolder.iconView.setImageBitmap(icon == null
                    ? BitmapFactory.decodeResource(row.getResources(), R.drawable.abd_sdk_abd_sdk_noimg) : icon);
            RadioButton radioButton = viewHolder.radioButton;
            // Every row, new or recycled, has its check state set explicitly, so a reused row does
            // not keep an old check.
            boolean isSelected = selectedIndex != null && position == selectedIndex;
            radioButton.setChecked(isSelected);
            // The accessibility text joins title and description; for example, a merged entry
            // gives "[A + B]\ndA\nB: dB".
            row.setContentDescription("[" + authenticatorInfo.getTitle() + "]" + "\n" + authenticatorInfo.getDescription());
            return row;
        }

        // Label for the user verification method, refined by the AAID
        private String getUserVerificationString(int userVerification, AuthenticatorInfoMessage authenticatorInfo){
            // Values with no case of their own fall to default and show the AAID in parentheses.
            // So does 512 when the AAID contains none of the listed substrings, because that case
            // has no return of its own.
            switch(userVerification){
                case 2: // fingerprint
                    return getResources().getString(R.string.abd_sdk_finger_print);
                case 4: // passcode
                    if(authenticatorInfo.getAaID().contains("0024#FE01")){
                        return getResources().getString(R.string.abd_sdk_emvcard);
                    }
                    return getResources().getString(R.string.abd_sdk_passcode);
                case 8: // voice
                    return getResources().getString(R.string.abd_sdk_voice);
                case 16: // face
                    return getResources().getString(R.string.abd_sdk_face_print);
                case 64: // eye
                    return getResources().getString(R.string.abd_sdk_eye_print);
                case 1048: // face + voice
                    return getResources().getString(R.string.abd_sdk_face_print) + " + " + getResources().getString(R.string.abd_sdk_voice);

                // The checks run in order and the first match wins; each branch accepts either of
                // two AAID substrings.
                case 512:
                {
                    if(authenticatorInfo.getAaID().contains("53D5#1460") || authenticatorInfo.getAaID().contains("53D5#1560"))
                    {
                        return getResources().getString(R.string.abd_sdk_otp);
                    }
                    else if(authenticatorInfo.getAaID().contains("53D5#1461") || authenticatorInfo.getAaID().contains("53D5#1561"))
                    {
                        return getResources().getString(R.string.abd_sdk_device);
                    }
                    else if(authenticatorInfo.getAaID().contains("53D5#1462") || authenticatorInfo.getAaID().contains("53D5#1562"))
                    {
                        return getResources().getString(R.string.abd_sdk_userchoice);
                    }
                    else if(authenticatorInfo.getAaID().contains("53D5#1463") || authenticatorInfo.getAaID().contains("53D5#1563"))
                    {
                        return getResources().getString(R.string.abd_sdk_biomprompt);
                    }
                }
                // Example: a value with no case and AAID "X" yields the label "(X)".
                default: {
                    return "(" + authenticatorInfo.getAaID() + ")";
                }
            }
        }

        // Icon for the user verification method; other methods keep the authenticator's own icon
        private Bitmap getUserVerificationIcon(int userVerification, AuthenticatorInfoMessage authenticatorInfo, AuthenticatorInfoMessage authenticatorInfoMessage, View row){
            // Decoded before the switch but returned only by the default case. Every other case
            // returns a bundled drawable, so for those values the entry's own icon is ignored.
            Bitmap returnBitmap = authenticatorInfoMessage.getBitmapIcon();
            switch(userVerification){
                case 2:
                    return BitmapFactory.decodeResource(row
                            .getResources(), R.drawable.abd_sdk_icon_finger);
                case 4:
                    if(authenticatorInfo.getAaID().contains("0024#FE01")){
                        returnBitmap = BitmapFactory.decodeResource(row.getResources(), R.drawable.adb_sdk_icon_emvcard);
                    }else{
                        returnBitmap = BitmapFactory.decodeResource(row.getResources(), R.drawable.abd_sdk_icon_pincode);
                    }
                    return returnBitmap;
                case 16:
                    return BitmapFactory.decodeResource(row.getResources(), R.drawable.abd_sdk_icon_face);
                case 8:
                    return BitmapFactory.decodeResource(row.getResources(), R.drawable.abd_sdk_icon_voice);
                case 64:
                    return BitmapFactory.decodeResource(row.getResources(), R.drawable.abd_sdk_icon_eyeprint);
                case 1048:
                    return BitmapFactory.decodeResource(row.getResources(), R.drawable.abd_sdk_icon_face_voice);

                // Unlike the label method, a 512 value whose AAID matches none of the substrings
                // gets the generic etc icon here and does not fall through to default.
                case 512:
                {
                    if(authenticatorInfo.getAaID().contains("53D5#1460") || authenticatorInfo.getAaID().contains("53D5#1560"))
                    {
                        return BitmapFactory.decodeResource(row.getResources(), R.drawable.abd_sdk_icon_otp);
                    }
                    else if(authenticatorInfo.getAaID().contains("53D5#1461") || authenticatorInfo.getAaID().contains("53D5#1561"))
                    {
                        return BitmapFactory.decodeResource(row.getResources(), R.drawable.abd_sdk_icon_device);
                    }
                    else if(authenticatorInfo.getAaID().contains("53D5#1462") || authenticatorInfo.getAaID().contains("53D5#1562"))
                    {
                        return BitmapFactory.decodeResource(row.getResources(), R.drawable.abd_sdk_icon_userchoice);
                    }
                    else if(authenticatorInfo.getAaID().contains("53D5#1463") || authenticatorInfo.getAaID().contains("53D5#1563"))
                    {
                        return BitmapFactory.decodeResource(row.getResources(), R.drawable.abd_sdk_icon_biomprompt);
                    }
                    return BitmapFactory.decodeResource(row.getResources(), R.drawable.abd_sdk_icon_etc);
                }
                default: {
                    // May be null, and getView then substitutes the no-image drawable.
                    return returnBitmap;
                }
            }
        }

    }

}
