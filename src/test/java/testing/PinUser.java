/*
 * Types a PIN on PincodeAuthenticatorActivity one key per call to act. Each call reads how many
 * digits the activity holds, finds the button labelled with the next digit of the PIN and clicks
 * it. It returns true only when that click added a digit, so Phone can tell progress from a stall.
 */
package testing;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.pincode.PincodeAuthenticatorActivity;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The user typing a PIN on the PIN pad, one key at a time, whenever the pad is waiting for a digit.
 */
public class PinUser implements Phone.User {
    private final String pin;
    /**
     * Counts clicks, including any that added no digit.
     */
    public int typed;

    public PinUser(String pin) {
        this.pin = pin;
    }

    @Override
    public boolean act(Activity screen) {
        // Other screens, such as a fingerprint prompt, are left alone.
        if (!(screen instanceof PincodeAuthenticatorActivity)) {
            return false;
        }
        int entered = dots(screen);
        // With PIN "1234" and four digits held, typing stops; an empty PIN never types.
        if (entered >= pin.length()) {
            return false;
        }
        Button key = key(screen.getWindow().getDecorView(), pin.charAt(entered));
        if (key == null || !key.isEnabled() || !key.performClick()) {
            return false;
        }
        typed++;
        // A click the activity ignored still counts in typed but returns false.
        return dots(screen) != entered;
    }

    /** How many dots of the PIN show as filled. */
    private static int dots(Activity screen) {
        try {
            // Reads the activity's private digit list; renaming that field ends every test with an
            // AssertionError.
            Field digits = PincodeAuthenticatorActivity.class.getDeclaredField("mPinNumber");
            digits.setAccessible(true);
            return ((List<?>) digits.get(screen)).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Searches the view tree depth-first in child order and returns the first button whose whole
     * text equals the digit.
     */
    private static Button key(View view, char digit) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(String.valueOf(digit))) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button key = key(group.getChildAt(i), digit);
                if (key != null) {
                    return key;
                }
            }
        }
        return null;
    }
}
