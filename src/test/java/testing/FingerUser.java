package testing;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.TextView;

import com.zennelor.nexsign.client.uaf.authenticator.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * The user at a fingerprint prompt (the app's fingerprint dialog or bottom sheet, or the phone's
 * biometric prompt): each time one is up, makes the next of their moves.
 */
public class FingerUser implements Phone.User {
    public enum Move {
        /** Touches the sensor with an enrolled finger. */
        ENROLLED,
        /** Touches the sensor with a finger that is not enrolled. */
        OTHER,
        /** Presses the prompt's cancel button (or dismisses the phone's prompt). */
        CANCEL
    }

    private final Deque<Move> moves;
    /** What the prompt said after each move of a finger that did not match. */
    public final List<String> shown = new ArrayList<>();
    /**
     * Counts moves made, one for each act that returned true.
     */
    public int moved;

    /**
     * Moves are used in the order given, one for each act that finds a prompt up.
     */
    public FingerUser(Move... moves) {
        this.moves = new ArrayDeque<>(Arrays.asList(moves));
    }

    @Override
    public boolean act(Activity screen) {
        // Once every move is used, this user does nothing and reports no progress.
        if (moves.isEmpty()) {
            return false;
        }
        // The phone's biometric prompt is checked first; while it is up, the app's dialog is not
        // looked at.
        if (ShadowBiometricPrompt.getCurrentPrompt() != null) {
            Move move = moves.poll();
            if (move == Move.ENROLLED) {
                ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            } else if (move == Move.OTHER) {
                ShadowBiometricPrompt.failCurrentSessionOnce();
            } else {
                // On the phone's prompt, a cancel arrives as the user-canceled error.
                ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancelled");
            }
            moved++;
            return true;
        }
        // Only the latest dialog counts, and a dismissed one means no prompt is up.
        Dialog prompt = ShadowDialog.getLatestDialog();
        if (prompt == null || !prompt.isShowing()) {
            return false;
        }
        Move move = moves.poll();
        FingerprintManager sensor = screen.getSystemService(FingerprintManager.class);
        if (move == Move.ENROLLED) {
            ((ShadowFingerprintManager) Shadow.extract(sensor)).authenticationSucceeds();
        } else if (move == Move.OTHER) {
            ((ShadowFingerprintManager) Shadow.extract(sensor)).authenticationFails();
            // Only a finger that does not match records text; an enrolled finger or a cancel adds
            // nothing to shown.
            shown.add(((TextView) view(prompt, R.id.popup_message, R.id.bottom_popup_message)).getText().toString());
        } else {
            // Cancel presses the prompt's own button rather than sending a sensor error.
            view(prompt, R.id.button_nagative, R.id.bottom_button_cancel).performClick();
        }
        moved++;
        return true;
    }

    /** The view of the dialog or of the bottom sheet. */
    private static View view(Dialog prompt, int dialogId, int bottomSheetId) {
        // The dialog's id is tried first, then the bottom sheet's; null comes back when neither is
        // found.
        View view = prompt.findViewById(dialogId);
        return view != null ? view : prompt.findViewById(bottomSheetId);
    }
}
