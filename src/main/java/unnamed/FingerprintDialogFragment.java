/*
 * Shows a fingerprint prompt dialog. Its title, message, icon and buttons are set through public
 * fields before it is shown. onCreateDialog inflates the popup layout, keeps its views in fields
 * and applies the stored values; after that, setTitle and setMessage can also change the visible
 * text. The owner must set the activity field, because the back key finishes that activity.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zennelor.nexsign.client.uaf.authenticator.R;

public class FingerprintDialogFragment extends DialogFragment {
    /**
     * Must be assigned before the dialog is shown, because the back key handler uses it directly.
     */
    public Activity activity;
    public AlertDialog dialog;
    public View.OnClickListener negativeClickListener;
    public TextView negativeButton;
    public String negativeText;
    public LinearLayout contentLayout;
    public View.OnClickListener positiveClickListener;
    public TextView positiveButton;
    public String messageText;
    public TextView messageView;
    /**
     * 0 means no icon: the icon view is shown only when this holds a drawable resource id.
     */
    public int iconResId = 0;
    public ImageView iconView;
    public String titleText;
    public TextView titleView;

    /**
     * Before showing, only the stored value changes. While showing, the text view changes at once,
     * even to an empty title that onCreateDialog would skip, but the title layout's visibility is
     * left as it is.
     */
    public final void setTitle(String title) {
        this.titleText = title;
        if (this.dialog != null && this.dialog.isShowing()) {
            this.titleView.setText(title);
        }
    }

    public final void setMessage(String message) {
        this.messageText = message;
        if (this.dialog != null && this.dialog.isShowing()) {
            this.messageView.setText(message);
        }
    }

    /**
     * Closes the dialog only while it is showing, so a call before it is shown or after it is
     * closed does nothing.
     */
    @Override
    public final void dismiss() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        this.contentLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.abd_auth_popup_layout, null);
        this.titleView = this.contentLayout.findViewById(R.id.popup_title);
        this.messageView = this.contentLayout.findViewById(R.id.popup_message);
        this.iconView = this.contentLayout.findViewById(R.id.fingerprint_imageicon);
        this.positiveButton = this.contentLayout.findViewById(R.id.button_positive);
        this.negativeButton = this.contentLayout.findViewById(R.id.button_nagative);
        builder.setView(this.contentLayout);

        if (this.titleText != null && !this.titleText.isEmpty()) {
            // The title, icon and button layouts are shown only when their content is set.
            this.contentLayout.findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
            this.titleView.setText(this.titleText);
        }

        if (this.messageText != null && !this.messageText.isEmpty()) {
            this.messageView.setText(this.messageText);
        }

        if (this.iconResId != 0) {
            this.iconView.setVisibility(View.VISIBLE);
            this.iconView.setImageResource(this.iconResId);
        }

        // The positive button keeps the text from its layout; only the negative button can take
        // custom text.
        if (this.positiveClickListener != null) {
            this.contentLayout.findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
            this.positiveButton.setVisibility(View.VISIBLE);
            this.positiveButton.setOnClickListener(this.positiveClickListener);
        }

        if (this.negativeClickListener != null) {
            this.contentLayout.findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
            this.negativeButton.setOnClickListener(this.negativeClickListener);
            this.negativeButton.setVisibility(View.VISIBLE);
            if (this.negativeText != null && !this.negativeText.isEmpty()) {
                this.negativeButton.setText(this.negativeText);
            }
        }

        this.dialog = builder.create();
        // Touches outside do not cancel the dialog, so it closes only through its buttons,
        // dismiss, or the back key finishing the activity.
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 0 equals Activity.RESULT_CANCELED. The listener returns true for every key, so
                // all keys, not only back, are consumed and never reach the dialog's default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    FingerprintDialogFragment.this.activity.setResult(0);
                    FingerprintDialogFragment.this.activity.finish();
                }
                return true;
            }
        });

        return this.dialog;
    }
}
