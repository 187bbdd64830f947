/*
 * Shows a bottom-sheet dialog whose title, message, icon and cancel button come from public fields
 * that must be set before the fragment creates its dialog. onCreateDialog inflates the layout,
 * fills the views from those fields, and stores the dialog so that setMessage and dismiss can act
 * on it later. Touches outside the sheet do not cancel it, and every key event is consumed, with
 * the back key finishing the activity held in the activity field.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zennelor.nexsign.client.uaf.authenticator.R;

public class AuthBottomSheetFragment extends BottomSheetDialogFragment
{
    public TextView titleView;
    public TextView messageView;
    public ImageView cancelButton;
    public ImageView iconView;
    public String title;
    public String message;
    /**
     * Zero means no icon: onCreateDialog shows and fills the icon view only for a non-zero
     * resource id.
     */
    public int iconResId = 0;
    public BottomSheetDialog dialog;
    /**
     * Only a non-null listener makes the button row and cancel button visible in onCreateDialog.
     */
    public View.OnClickListener buttonListener;
    public LinearLayout contentLayout;

    public Activity activity;

    public final void setMessage(final String message)
    {
        // The text is always stored, so a later onCreateDialog picks it up; the view is touched
        // only while the dialog is showing, because messageView stays null until onCreateDialog
        // runs.
        this.message = message;

        if (dialog != null)
        {
            if (dialog.isShowing())
            {
                messageView.setText(message);
            }
        }
    }

    @Override
    public final void dismiss()
    {
        // Closes only the stored dialog without calling the superclass dismiss; with no dialog
        // yet, or a hidden one, nothing happens.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), R.style.AuthBottomPopupDialogTheme);
        contentLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.abd_auth_bottom_popup_layout, null);

        titleView = (TextView) contentLayout.findViewById(R.id.bottom_popup_title_text);
        messageView = (TextView) contentLayout.findViewById(R.id.bottom_popup_message);
        iconView = (ImageView) contentLayout.findViewById(R.id.bottom_popup_fingerprint_imageicon);
        cancelButton = (ImageView) contentLayout.findViewById(R.id.bottom_button_cancel);

        dialog.setContentView(contentLayout);

        // A null or empty title leaves the title row as the layout defines it.
        if ((title != null) && !title.isEmpty())
        {
            contentLayout.findViewById(R.id.bottom_popup_title_text_layout).setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        if ((message != null) && !message.isEmpty()) {
            messageView.setText(message);
        }

        if(iconResId != 0)
        {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconResId);
        }

        if(buttonListener != null)
        {
            contentLayout.findViewById(R.id.bottom_popup_button_layout).setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(buttonListener);
            cancelButton.setVisibility(View.VISIBLE);
        }

        // Stored only after the views are filled, so a setMessage call before this point just
        // saves the text for the check above.
        this.dialog = dialog;

        dialog.setCanceledOnTouchOutside(false);
        this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Result 0 is Activity.RESULT_CANCELED, so the caller of this activity sees a
                    // cancellation.
                    activity.setResult(0);
                    activity.finish();
                }
                // Every key event is consumed
                return true;
            }
        });
        return this.dialog;
    }
}
