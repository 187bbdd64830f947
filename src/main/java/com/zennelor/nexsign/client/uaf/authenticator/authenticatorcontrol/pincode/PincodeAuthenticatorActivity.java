/*
 * Shows a six-digit PIN pad with shuffled digit labels and returns the outcome to the calling
 * activity through setResult. onCreate reads the method, caller app id and key id extras, then
 * initView wires the keys and applies optional resource overrides. Each key press goes through
 * onClick, which collects digits and, once six are in, calls checkPinAuthentication after a short
 * delay. In registration mode the PIN is entered twice, checked against simple patterns and, when
 * both entries match, bound to 32 random bytes in secure storage; in any other mode the PIN is
 * looked up in that storage and the stored bytes are returned. Success, lockout, cancel, back and
 * leaving the screen all end in responseResult, which packs the extras and finishes the activity.
 */
package com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.pincode;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;
import com.zennelor.nexsign.client.uaf.authenticator.R;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagNexsignErrorCode;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagNexsignErrorCodeResponse;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.ResourceUtils;

/**
 * Acts as the click listener for every digit key, the back and cancel keys and the header back
 * image, so all input funnels through onClick.
 */
public class PincodeAuthenticatorActivity extends Activity
        implements View.OnClickListener
{
    private static final String TAG = "PincodeAuthenticatorActivity";

    /**
     * Length of every PIN and the number of dot views; onClick stops accepting keys once the list
     * holds this many digits.
     */
    private static final int MAX_PIN_SIZE = 6;
    private static final int CHECK_PIN_SIZE = 4;

    /**
     * Mode taken from the "method" extra; only "verify_for_register" selects the two-entry
     * registration flow, and any other value means verification.
     */
    private String mMethod;
    /**
     * True while the first registration entry is being typed and false during the confirmation
     * entry; set back to true after a mismatch so the user starts over.
     */
    private boolean mIsCreatePin = false;
    /**
     * Digits typed so far, in order, taken from the labels of the pressed keys; its toString form,
     * such as "[1, 2, 3, 4, 5, 6]", is what gets compared and hashed.
     */
    private List<Character> mPinNumber;
    /**
     * First registration entry in the same list-string form, compared with the confirmation entry.
     */
    private String mTempPin;
    private ImageView[] mNumberView;
    private boolean mIsOnClick = false;
    /**
     * Remaining verification attempts; each failed lookup takes one, and reaching zero ends the
     * activity with a lockout result. Starting at 5, the fifth wrong PIN brings it to 0.
     */
    private short mLimitCount = 5;
    /**
     * The caller app id is decoded from base64url text and the key id is kept as received; both
     * are mixed into the storage key, so the same PIN under another app or key maps to a different
     * entry.
     */
    private String mAppId;
    private String mEncodedKeyId;
    /**
     * Updated by onWindowFocusChanged; onPause reads it to tell a pause after focus loss from one
     * while focus is still held.
     */
    private boolean mIsWindowFocused = true;
    /**
     * Set by showInvalidPinFeedback for two seconds; while true, digit keys add nothing and the
     * pattern check is not rerun.
     */
    private boolean isInputLocked = false;
    /**
     * Reset on each click and set when the pattern check fails, so the six-digit authentication
     * step in onClick is skipped for that click.
     */
    private boolean invalidPin = false;

    private TextView mTitleTextView;
    private TextView incorrectTextView;

    private String mTextTitileEnter = null;
    private String mTextTitileConfirm = null;

    /**
     * Dot drawables built in initializeCustomUI from optional colors; the error one is what
     * updateIncorrectView paints on all six dots.
     */
    private GradientDrawable mPinCircleFill = null;
    private GradientDrawable mPinCircleEmpty = null;
    private GradientDrawable mPinCircleError = null;

    /**
     * Main-thread handler used for the delayed reset after invalid-pattern feedback.
     */
    private Handler mHandler = new Handler();

    /**
     * Runs once six digits are entered, posted 200 ms after the last key press by onClick, and
     * branches on the mode.
     */
    private void checkPinAuthentication()
    {
        // Registration: the first pass saves the entry and clears the pad for confirmation; the
        // second pass either stores the PIN or shows an error and restarts from the first pass.
        if (mMethod.equals("verify_for_register")) {
            if (mIsCreatePin) {
                mIsCreatePin = false;
                // Clearing also reshuffles the keys, so the confirmation is typed on a new layout,
                // and updatePinView switches the title to the confirm text because mIsCreatePin is
                // now false.
                mTempPin = mPinNumber.toString();
                clearNum();
            } else {
                if (mPinNumber.toString().equals(mTempPin)) {
                    // storePin returns null if the storage write fails; responseResult then sends
                    // RESULT_OK with no uniqueIdList extra.
                    byte[] value = storePin();
                    responseResult(Activity.RESULT_OK, 1, value);
                } else {
                    // The list still holds six digits here, so onClick ignores presses until the
                    // delayed clearNum empties it; updateIncorrectView also disables the keys.
                    updateIncorrectView();
                    mIsCreatePin = true;
                    mIsOnClick = false;
                    // After two seconds the pad is cleared, reshuffled and re-enabled, unless
                    // mIsOnClick shows a key was pressed in the meantime.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mIsOnClick)
                                return;
                            clearNum();
                            enableClickListener();
                        }
                    }, 2000);
                }
            }
        } else {
            // Verification: a null result means no storage entry exists for this combination of
            // PIN, app id and key id.
            byte[] pinAuthenticator = checkPin();

            if (pinAuthenticator != null) {
                responseResult(Activity.RESULT_OK, 1, pinAuthenticator);
            } else {
                --mLimitCount;
                // With mLimitCount at 1, this wrong entry makes it 0 and the activity finishes
                // with RESULT_CANCELED, status code 0 and an encoded error response built from
                // 65538.
                if (mLimitCount <= 0) {
                    byte[] nexsignErrorCodeValue = TagNexsignErrorCodeResponse
                            .newBuilder(new TagNexsignErrorCode(65538))
                            .encode();
                    responseResult(Activity.RESULT_CANCELED, 0,
                            nexsignErrorCodeValue);
                } else {
                    // Digits are dropped at once so the full-entry guard in onClick no longer
                    // blocks input, while the dots still show the error state until the delayed
                    // clearNum.
                    mPinNumber.clear();
                    updateIncorrectView();
                    mIsOnClick = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mIsOnClick)
                                return;
                            clearNum();
                            enableClickListener();
                        }
                    }, 2000);
                }
            }
        }
    }

    /**
     * Recomputes the storage key the same way storePin does and returns the decoded stored bytes,
     * or null when the key is absent.
     */
    private byte[] checkPin()
    {
        SecureStorage storage = SecureStorageManager.newSecureStorage(this);

        // Key material is the list-string PIN followed by the app id and key id, hashed with
        // SHA-256 and base64url encoded without padding, giving 43 characters for the 32-byte
        // digest. Digits 1,3,5,7,9,0 contribute "[1, 3, 5, 7, 9, 0]" before the two ids.
        byte[] pinDataKey = getSha256HashedValue(mPinNumber.toString().concat(mAppId).concat(mEncodedKeyId).getBytes());
        pinDataKey = Base64.encode(pinDataKey, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);

        byte[] pinDataValue = null;
        // Only the registered PIN with the same app id and key id reproduces the key, so a wrong
        // PIN simply finds no entry.
        if (storage.isExist(pinDataKey))
            pinDataValue = storage.getData(pinDataKey);

        // Stored values are base64url text; decoding gives back the raw 32 bytes written by
        // storePin.
        return (pinDataValue != null)
                ? Base64.decode(pinDataValue, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP)
                : null;
    }

    /**
     * Empties the entry, gives the keys a new digit layout, resets the dots and title, and hides
     * the error message.
     */
    private void clearNum()
    {
        mPinNumber.clear();
        shuffleNumber();
        updatePinView();

        findViewById(R.id.text_view_incorrect_message).setVisibility(View.INVISIBLE);
    }

    private void deleteNum()
    {
        // Back on an empty entry does nothing.
        if (mPinNumber.size() <= 0)
            return;

        mPinNumber.remove(mPinNumber.size() - 1);
        updatePinView();
    }

    /**
     * Disables every key, cancel and back included, while the error state is shown; the header
     * back image is not in this list and stays active.
     */
    private void disableClickListener()
    {
        findViewById(R.id.button0).setEnabled(false);
        findViewById(R.id.button1).setEnabled(false);
        findViewById(R.id.button2).setEnabled(false);
        findViewById(R.id.button3).setEnabled(false);
        findViewById(R.id.button4).setEnabled(false);
        findViewById(R.id.button5).setEnabled(false);
        findViewById(R.id.button6).setEnabled(false);
        findViewById(R.id.button7).setEnabled(false);
        findViewById(R.id.button8).setEnabled(false);
        findViewById(R.id.button9).setEnabled(false);
        findViewById(R.id.forBugFix).setEnabled(false);
        findViewById(R.id.button_cancel).setEnabled(false);
        findViewById(R.id.button_back).setEnabled(false);
    }

    /**
     * Re-enables the keys disabled by disableClickListener; called from the delayed resets in
     * checkPinAuthentication.
     */
    private void enableClickListener()
    {
        findViewById(R.id.button0).setEnabled(true);
        findViewById(R.id.button1).setEnabled(true);
        findViewById(R.id.button2).setEnabled(true);
        findViewById(R.id.button3).setEnabled(true);
        findViewById(R.id.button4).setEnabled(true);
        findViewById(R.id.button5).setEnabled(true);
        findViewById(R.id.button6).setEnabled(true);
        findViewById(R.id.button7).setEnabled(true);
        findViewById(R.id.button8).setEnabled(true);
        findViewById(R.id.button9).setEnabled(true);
        findViewById(R.id.forBugFix).setEnabled(true);
        findViewById(R.id.button_cancel).setEnabled(true);
        findViewById(R.id.button_back).setEnabled(true);
    }

    /**
     * Returns the 32-byte SHA-256 digest of data, or null if the algorithm is unavailable.
     */
    private byte[] getSha256HashedValue(byte[] data)
    {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(data);

            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Must run after setContentView and after mMethod is set, since it looks up views and reads
     * the mode.
     */
    private void initView()
    {
        mPinNumber = new ArrayList<Character>();

        // Index i holds the dot for the digit at position i of mPinNumber; updatePinView and
        // updateIncorrectView walk all six.
        mNumberView = new ImageView[MAX_PIN_SIZE];

        mNumberView[0] = (ImageView) findViewById(R.id.pincode_first);
        mNumberView[1] = (ImageView) findViewById(R.id.pincode_second);
        mNumberView[2] = (ImageView) findViewById(R.id.pincode_third);
        mNumberView[3] = (ImageView) findViewById(R.id.pincode_fourth);
        mNumberView[4] = (ImageView) findViewById(R.id.pincode_fifth);
        mNumberView[5] = (ImageView) findViewById(R.id.pincode_sixth);

        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
        findViewById(R.id.button3).setOnClickListener(this);
        findViewById(R.id.button4).setOnClickListener(this);
        findViewById(R.id.button5).setOnClickListener(this);
        findViewById(R.id.button6).setOnClickListener(this);
        findViewById(R.id.button7).setOnClickListener(this);
        findViewById(R.id.button8).setOnClickListener(this);
        findViewById(R.id.button9).setOnClickListener(this);
        findViewById(R.id.button0).setOnClickListener(this);
        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);
        findViewById(R.id.image_view_header_back_button).setOnClickListener(this);

        mTitleTextView = (TextView) findViewById(R.id.textview_pincode_title);
        incorrectTextView = (TextView) findViewById(R.id.text_view_incorrect_message);

        // Custom colors and texts are applied before the first shuffle and dot refresh.
        initializeCustomUI();

        // Registration starts in the first-entry phase; in verification the flag stays false.
        if (mMethod.equals("verify_for_register")) {
            mIsCreatePin = true;
        }

        shuffleNumber();
        updatePinView();
    }

    /**
     * Looks up optional resources by name in the host app's package; getIdentifier returns 0 when
     * a name is not defined, and in that case the library default is used or the view is left
     * unchanged.
     */
    private void initializeCustomUI()
    {
        int identifier = getResources()
                .getIdentifier("abd_custom_auth_pincode_title_enter", "string", getPackageName());
        // Titles fall back to the library's own strings when no custom string exists.
        mTextTitileEnter = getString((identifier == 0) ? R.string.abd_auth_pincode_title_enter : identifier);

        identifier = getResources()
                .getIdentifier("abd_custom_auth_pincode_title_confirm", "string", getPackageName());
        mTextTitileConfirm = getString((identifier == 0) ? R.string.abd_auth_pincode_title_confirm : identifier);

        //Cancel, Back
        identifier = getResources()
                .getIdentifier("abd_auth_pincode_button_small_cancel", "string", getPackageName());
        // Cancel and back labels change only when the override string exists.
        if (identifier != 0) {
            TextView cancel = (TextView) findViewById(R.id.button_cancel);
            cancel.setText(getString(identifier));
        }
        identifier = getResources()
                .getIdentifier("abd_auth_pincode_button_back", "string", getPackageName());
        if (identifier != 0) {
            TextView back = (TextView) findViewById(R.id.button_back);
            back.setText(getString(identifier));
        }
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},  // pressed
                new int[]{-android.R.attr.state_pressed}  // unpressed
        };

        // When both colors exist, colors[0] receives the pressed color and colors[1] the unpressed
        // one, matching the order of states.
        int[] colors = new int[2];
        int colorId = 0;

        boolean isPressedCustomColorDefined = false;
        identifier = getResources()
                .getIdentifier("abd_custom_auth_pincode_button_clear_delete_pressed_color", "color",
                        getPackageName());
        if (identifier != 0) {
            colors[colorId++] = ResourceUtils.getColor2(this, identifier);
            isPressedCustomColorDefined = true;
        }

        boolean isUnpressedCustomColorDefined = false;
        identifier = getResources()
                .getIdentifier("abd_custom_auth_pincode_button_clear_delete_color", "color", getPackageName());
        if (identifier != 0) {
            colors[colorId] = ResourceUtils.getColor2(this, identifier);
            isUnpressedCustomColorDefined = true;
        }

        // The color list is applied only when both colors exist, so each state has a defined
        // color.
        if (isPressedCustomColorDefined && isUnpressedCustomColorDefined) {
            ColorStateList colorStateList = new ColorStateList(states, colors);
            ((TextView) findViewById(R.id.button_cancel)).setTextColor(colorStateList);
            ((TextView) findViewById(R.id.button_back)).setTextColor(colorStateList);
        }

        //Title Text Color
        identifier = getResources()
                .getIdentifier("abd_custom_auth_pincode_title_text_color", "color", getPackageName());
        if (identifier != 0) {
            mTitleTextView.setTextColor(ResourceUtils.getColor2(this, identifier));
        }

        // Number button background

        int normalStrokeColorId = 0;
        ColorStateList textColorStateList;

        StateListDrawable backDrawable = new StateListDrawable();
        isPressedCustomColorDefined = false;

        identifier = getResources()
                .getIdentifier("abd_custom_auth_pincode_button_pressed_color", "color", getPackageName());
        // The pressed shape gets a 1-pixel stroke only if a stroke color is also defined.
        if (identifier != 0) {
            int pressedStrokeColorId = getResources()
                    .getIdentifier("abd_custom_auth_pincode_button_stroke_color", "color", getPackageName());
            final GradientDrawable shape = (GradientDrawable) ResourceUtils
                    .getDrawable(this, R.drawable.abd_auth_pin_button_oval_pressed);
            shape.setColor(ResourceUtils.getColor2(this, identifier));
            if (pressedStrokeColorId != 0) {
                shape.setStroke(1, ResourceUtils.getColor2(this, pressedStrokeColorId));
            }
            backDrawable.addState(new int[]{android.R.attr.state_pressed}, shape);
            isPressedCustomColorDefined = true;
        }

        // The unpressed shape is added only when a normal color is defined; otherwise the drawable
        // has no entry for that state.
        int normalColorId = getResources()
                .getIdentifier("abd_custom_auth_pincode_button_normal_color", "color", getPackageName());
        if (normalColorId != 0) {
            normalStrokeColorId = getResources()
                    .getIdentifier("abd_custom_auth_pincode_button_stroke_color", "color", getPackageName());
            final GradientDrawable shape = (GradientDrawable) ResourceUtils
                    .getDrawable(this, R.drawable.abd_auth_pin_button_oval_normal);
            shape.setColor(ResourceUtils.getColor2(this, normalColorId));
            if (normalStrokeColorId != 0) {
                shape.setStroke(1, ResourceUtils.getColor2(this, normalStrokeColorId));
            }
            backDrawable.addState(new int[]{-android.R.attr.state_pressed}, shape);
        }

        // the background is applied only when a pressed color is defined
        if (isPressedCustomColorDefined) {
            findViewById(R.id.button0).setBackground(backDrawable);
            findViewById(R.id.button1).setBackground(backDrawable);
            findViewById(R.id.button2).setBackground(backDrawable);
            findViewById(R.id.button3).setBackground(backDrawable);
            findViewById(R.id.button4).setBackground(backDrawable);
            findViewById(R.id.button5).setBackground(backDrawable);
            findViewById(R.id.button6).setBackground(backDrawable);
            findViewById(R.id.button7).setBackground(backDrawable);
            findViewById(R.id.button8).setBackground(backDrawable);
            findViewById(R.id.button9).setBackground(backDrawable);
            findViewById(R.id.forBugFix).setBackground(backDrawable);
        }

        // Number button text color
        final int[][] textStates = new int[][]{
                new int[]{android.R.attr.state_pressed},  // pressed
                new int[]{-android.R.attr.state_pressed}  // unpressed
        };

        // Filled in order pressed then unpressed; if only the unpressed color exists it lands at
        // index 0, but the list is then not applied.
        final int[] textColors = new int[2];
        int textColorIndex = 0;

        isPressedCustomColorDefined = false;
        identifier = getResources()
                .getIdentifier("abd_custom_auth_pincode_button_text_pressed_color", "color", getPackageName());
        if (identifier != 0) {
            textColors[textColorIndex++] = ResourceUtils.getColor2(this, identifier);
            isPressedCustomColorDefined = true;
        }

        identifier = getResources()
                .getIdentifier("abd_custom_auth_pincode_button_text_color", "color", getPackageName());
        if (identifier != 0) {
            textColors[textColorIndex++] = ResourceUtils.getColor2(this, identifier);
        }

        if (isPressedCustomColorDefined) {
            textColorStateList = new ColorStateList(textStates, textColors);
            ((Button) findViewById(R.id.button0)).setTextColor(textColorStateList);
            ((Button) findViewById(R.id.button1)).setTextColor(textColorStateList);
            ((Button) findViewById(R.id.button2)).setTextColor(textColorStateList);
            ((Button) findViewById(R.id.button3)).setTextColor(textColorStateList);
            ((Button) findViewById(R.id.button4)).setTextColor(textColorStateList);
            ((Button) findViewById(R.id.button5)).setTextColor(textColorStateList);
            ((Button) findViewById(R.id.button6)).setTextColor(textColorStateList);
            ((Button) findViewById(R.id.button7)).setTextColor(textColorStateList);
            ((Button) findViewById(R.id.button8)).setTextColor(textColorStateList);
            ((Button) findViewById(R.id.button9)).setTextColor(textColorStateList);
            // Clearing each button's state list animator removes its pressed-state elevation
            // change.
            removeButtonShadow();
        }
        //Pin Circle Fill
        identifier = getResources()
                .getIdentifier("abd_custom_auth_pincode_circle_fill_color", "color", getPackageName());
        if (identifier != 0) {
            // A custom fill color yields a plain oval with a 1-pixel stroke in the sub-button
            // color; without it the library drawable is used.
            mPinCircleFill = new GradientDrawable();
            mPinCircleFill.setShape(GradientDrawable.OVAL);
            mPinCircleFill.setColor(ResourceUtils.getColor2(this, identifier));

            colorId = getResources().getIdentifier("abd_auth_pincode_sub_btn_color", "color", getPackageName());
            mPinCircleFill.setStroke(1, ResourceUtils.getColor2(this, colorId));

        } else {
            mPinCircleFill = (GradientDrawable) ResourceUtils.getDrawable(this, R.drawable.abd_auth_pin_circle_fill);
        }

        //Pin Circle Empty
        identifier = getResources()
                .getIdentifier("abd_custom_auth_pincode_circle_empty_color", "color", getPackageName());
        if (identifier != 0) {
            mPinCircleEmpty = new GradientDrawable();
            mPinCircleEmpty.setShape(GradientDrawable.OVAL);
            mPinCircleEmpty.setColor(ResourceUtils.getColor2(this, identifier));

            identifier = getResources()
                    .getIdentifier("abd_auth_pincode_sub_btn_color", "color", getPackageName());
            mPinCircleEmpty.setStroke(1, ResourceUtils.getColor2(this, identifier));
        } else {
            mPinCircleEmpty = (GradientDrawable) ResourceUtils.getDrawable(this, R.drawable.abd_auth_pin_circle_empty);
        }

        //Pin Circle Error
        identifier = getResources()
                .getIdentifier("abd_custom_auth_pincode_circle_error_color", "color", getPackageName());
        if (identifier != 0) {
            // The error dot uses its custom color for both fill and stroke.
            mPinCircleError = new GradientDrawable();
            mPinCircleError.setShape(GradientDrawable.OVAL);
            mPinCircleError.setColor(ResourceUtils.getColor2(this, identifier));
            mPinCircleError.setStroke(1, ResourceUtils.getColor2(this, identifier));
        } else {
            mPinCircleError = (GradientDrawable) ResourceUtils.getDrawable(this, R.drawable.abd_auth_pin_circle_error);
        }

        // background color
        identifier = getResources()
                .getIdentifier("abd_custom_auth_pincode_background_color", "color", getPackageName());
        // The background override targets the root layout view.
        if (identifier != 0) {
            findViewById(R.id.relativeLayoutView).setBackgroundColor(ResourceUtils.getColor2(this, identifier));
        }
    }

    /**
     * Returns true if any four adjacent digits ascend by exactly one each; 7,1,2,3,4 matches on
     * 1,2,3,4, while 8,9,0,1 does not because 0 minus 9 is not 1.
     */
    private boolean isConsecutiveNumber()
    {
        if (mPinNumber.size() < 4) {
            return false;
        }
        // Window starts run from 0 to size minus 4, so a six-digit entry has three windows, each
        // with three steps checked.
        for (int i = 0; i <= mPinNumber.size() - 4; i++) {
            boolean consecutive = true;
            for (int j = i; j < i + 4 - 1; j++) {
                int currentNum = Character.getNumericValue(mPinNumber.get(j));
                int nextNum = Character.getNumericValue(mPinNumber.get(j + 1));
                if (nextNum - currentNum != 1) {
                    consecutive = false;
                    break;
                }
            }
            if (consecutive) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror of isConsecutiveNumber for descending runs, such as 9,8,7,6.
     */
    private boolean isReverseConsecutiveNumber()
    {
        if (mPinNumber.size() < 4) {
            return false;
        }
        for (int i = 0; i <= mPinNumber.size() - 4; i++) {
            boolean reverseConsecutive = true;
            for (int j = i; j < i + 4 - 1; j++) {
                int currentNum = Character.getNumericValue(mPinNumber.get(j));
                int nextNum = Character.getNumericValue(mPinNumber.get(j + 1));
                if (currentNum - nextNum != 1) {
                    reverseConsecutive = false;
                    break;
                }
            }
            if (reverseConsecutive) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if any four adjacent digits are identical, for example 5,2,2,2,2.
     */
    private boolean isSameNumber()
    {
        if (mPinNumber.size() < 4) {
            return false;
        }
        for (int i = 0; i <= mPinNumber.size() - 4; i++) {
            char firstNum = mPinNumber.get(i);
            boolean sameNumber = true;
            for (int j = 1; j < 4; j++) {
                if (mPinNumber.get(i + j) != firstNum) {
                    sameNumber = false;
                    break;
                }
            }
            if (sameNumber) {
                return true;
            }
        }
        return false;
    }

    private void removeButtonShadow()
    {
        findViewById(R.id.button0).setStateListAnimator(null);
        findViewById(R.id.button1).setStateListAnimator(null);
        findViewById(R.id.button2).setStateListAnimator(null);
        findViewById(R.id.button3).setStateListAnimator(null);
        findViewById(R.id.button4).setStateListAnimator(null);
        findViewById(R.id.button5).setStateListAnimator(null);
        findViewById(R.id.button6).setStateListAnimator(null);
        findViewById(R.id.button7).setStateListAnimator(null);
        findViewById(R.id.button8).setStateListAnimator(null);
        findViewById(R.id.button9).setStateListAnimator(null);
        findViewById(R.id.forBugFix).setStateListAnimator(null);
    }

    /**
     * Builds the result intent and finishes the activity. statusCode is 1 on success, 0 after
     * lockout and 2 on cancel or leaving.
     */
    private void responseResult(int resultCode, int statusCode, byte[] pinAuthenticator)
    {
        Intent returnIntent = new Intent();

        returnIntent.putExtra("statusCode", statusCode);

        if (resultCode == Activity.RESULT_OK) {
            if (pinAuthenticator != null) {
                ArrayList<String> uniqueIdList = new ArrayList<>();
                // The authenticator bytes go out as Guava base64url with padding, so 32 bytes
                // become 44 characters ending in one '='.
                uniqueIdList.add(BaseEncoding.base64Url().encode(pinAuthenticator));
                returnIntent.putStringArrayListExtra("uniqueIdList", uniqueIdList);
            }
        } else {
            // On failure the same parameter carries an encoded error response, passed as raw
            // bytes.
            if (pinAuthenticator != null)
                returnIntent.putExtra("nexsignStatusCode", pinAuthenticator);
        }

        // setResult must come before finish for the caller to receive these extras.
        setResult(resultCode, returnIntent);
        finish();
    }

    /**
     * Shows a long toast near the bottom of the screen using the custom toast layout and the given
     * message.
     */
    private void showCustomToast(String str)
    {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater
                .inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_container));

        TextView text = (TextView) layout.findViewById(R.id.custom_toast_message);
        text.setText(str);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Display invalid pin error and reset
     */
    private void showInvalidPinFeedback()
    {
        // While locked, onClick adds no digits and skips the pattern check.
        isInputLocked = true;

        // Display error state
        for (int i = 0; i < mPinNumber.size(); i++) {
            // Only the dots for entered digits are repainted.
            mNumberView[i].setImageResource(R.drawable.abd_auth_pin_circle_fill);
        }

        incorrectTextView.setText(getString(R.string.abd_auth_pincode_validation_failed));
        incorrectTextView.setVisibility(View.VISIBLE);

        // Reset after 2 seconds
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clearNum();
                isInputLocked = false;
            }
        }, 2000);
    }

    /**
     * Builds a permutation of 0 through 9 by swapping each position with an index drawn from
     * SecureRandom, then writes it onto the ten digit keys.
     */
    private void shuffleNumber()
    {
        byte[] shuffleArray = new byte[10];
        for (int i = 0; i < 10; ++i) {
            shuffleArray[i] = (byte) i;
        }
        Random shuffleRandom = new SecureRandom();
        // Swaps only exchange elements, so every digit appears exactly once on the pad.
        for (int i = 0; i < 10; ++i) {
            int shuffleIndex = shuffleRandom.nextInt(10);
            byte tmp = shuffleArray[i];
            shuffleArray[i] = shuffleArray[shuffleIndex];
            shuffleArray[shuffleIndex] = tmp;
        }
        ((Button) findViewById(R.id.button1)).setText(Byte.toString(shuffleArray[0]));
        ((Button) findViewById(R.id.button2)).setText(Byte.toString(shuffleArray[1]));
        ((Button) findViewById(R.id.button3)).setText(Byte.toString(shuffleArray[2]));
        ((Button) findViewById(R.id.button4)).setText(Byte.toString(shuffleArray[3]));
        ((Button) findViewById(R.id.button5)).setText(Byte.toString(shuffleArray[4]));
        ((Button) findViewById(R.id.button6)).setText(Byte.toString(shuffleArray[5]));
        ((Button) findViewById(R.id.button7)).setText(Byte.toString(shuffleArray[6]));
        ((Button) findViewById(R.id.button8)).setText(Byte.toString(shuffleArray[7]));
        ((Button) findViewById(R.id.button9)).setText(Byte.toString(shuffleArray[8]));
        ((Button) findViewById(R.id.button0)).setText(Byte.toString(shuffleArray[9]));
    }

    /**
     * Binds the confirmed PIN to 32 fresh random bytes: the bytes are stored under the PIN-derived
     * key and returned as the authenticator.
     */
    private byte[] storePin()
    {
        SecureStorage storage = SecureStorageManager.newSecureStorage(this);

        byte[] pinAuthenticator = new byte[32];
        SecureRandom random = new SecureRandom();
        random.nextBytes(pinAuthenticator);

        byte[] pinDataKey = getSha256HashedValue(mPinNumber.toString().concat(mAppId).concat(mEncodedKeyId).getBytes());
        pinDataKey = Base64.encode(pinDataKey, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);

        // An earlier entry under the same key is removed first, so registering the same PIN again
        // for the same app and key replaces its bytes.
        if (storage.isExist(pinDataKey))
            storage.remove(pinDataKey);

        // A failed write removes the key so no partial entry remains, and null is returned.
        if (!storage.store(pinDataKey,
                Base64.encode(pinAuthenticator, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP))) {
            storage.remove(pinDataKey);
            return null;
        }

        return pinAuthenticator;
    }

    /**
     * Shows the failure state: keys disabled, all six dots painted with the error drawable and the
     * incorrect-PIN text visible.
     */
    private void updateIncorrectView()
    {
        disableClickListener();

        for (int i = 0; i < MAX_PIN_SIZE; i++) {
            mNumberView[i].setImageDrawable(mPinCircleError);
        }

        incorrectTextView.setText(getString(R.string.abd_auth_pincode_is_incorrect));
        incorrectTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Fills one dot per entered digit and empties the rest, then picks the title.
     */
    private void updatePinView()
    {
        int i = 0;
        int pinSize = mPinNumber.size();

        for (i = 0; i < MAX_PIN_SIZE; ++i) {
            if (i < pinSize) {
                mNumberView[i].setImageResource(R.drawable.abd_auth_pin_circle_fill);
            } else {
                mNumberView[i].setImageResource(R.drawable.abd_auth_pin_circle_empty);
            }
        }

        // The confirm title appears only in registration after the first entry; verification and
        // the first registration pass show the enter title.
        if ((mMethod.equals("verify_for_register") && !mIsCreatePin) == false) {
            mTitleTextView.setText(mTextTitileEnter);
        } else {
            mTitleTextView.setText(mTextTitileConfirm);
        }
    }

    /**
     * Reports a cancel with status code 2 and an encoded error response built from 65539 before
     * the default back handling.
     */
    @Override
    public void onBackPressed()
    {
        byte[] nexsignErrorCodeValue = TagNexsignErrorCodeResponse
                .newBuilder(new TagNexsignErrorCode(65539)).encode();
        responseResult(Activity.RESULT_CANCELED, 2, nexsignErrorCodeValue);

        super.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        // The delayed resets in checkPinAuthentication read this flag and skip clearing if the
        // user tapped a key in the meantime; the header back image does not count.
        int id = v.getId();
        if (R.id.image_view_header_back_button != id)
            mIsOnClick = true;

        // A full entry ignores every click, back and cancel included, until a reset clears it.
        if (mPinNumber.size() == MAX_PIN_SIZE) {
            return;
        }
        if (R.id.button_back == id) {
            deleteNum();
        } else if (R.id.button_cancel == id) {
            // Cancel is handled like system back and returns without touching the dots.
            onBackPressed();
            return;
        } else if (v instanceof Button) {
            // Ignore click if input is locked (during feedback)
            if (!isInputLocked) {
                Button button = (Button) v;

                if (mPinNumber.size() < MAX_PIN_SIZE) {
                    // The digit comes from the key's current label, not its id, because the labels
                    // are shuffled.
                    mPinNumber.add(button.getText().charAt(0));
                }
            }
        }

        // Clicks from views that are not digit, back or cancel keys still refresh the dots and
        // title.
        updatePinView();

        // Validate if 4-digit pin is eligible
        invalidPin = false;
        // Pattern checks run on every click from the fourth digit on, in both registration passes,
        // so a weak run is caught as soon as it appears.
        if (mMethod.equals("verify_for_register") && mPinNumber.size() >= 4) {
            // Skip if already showing error (prevent modification attempts)
            if (!isInputLocked) {
                if (isSameNumber() ||
                        isConsecutiveNumber() ||
                        isReverseConsecutiveNumber()) {
                    showInvalidPinFeedback();
                    invalidPin = true;
                }
            }
        }

        // Only proceed with authentication if pin is valid
        if (!invalidPin && mPinNumber.size() == MAX_PIN_SIZE) {
            // The 200 ms delay lets the sixth dot draw before the PIN is checked.
            mTitleTextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPinAuthentication();
                }
            }, 200);
        }
    }

    /**
     * Any configuration change delivered here ends the activity as a cancel.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // apply the app's theme with a transparent background
        setTheme(getApplicationInfo().theme);
        // The host app's theme is set, then a transparent background style is layered on top with
        // force set so it overrides matching theme attributes.
        getTheme().applyStyle(R.style.AuthBackgroundTransparent, true);

        // Must precede setContentView, since Android requires window features before content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Passing 0 for both animations suppresses the transition.
        overridePendingTransition(0, 0);

        setContentView(R.layout.abd_auth_activity_pincode_main);

        Intent intent = getIntent();

        // The method and callingAppId extras are required: mMethod is dereferenced in initView,
        // and callingAppId must be valid base64url text for decoding.
        mMethod = intent.getStringExtra("method");
        mAppId = new String(BaseEncoding.base64Url().decode(intent.getStringExtra("callingAppId")));
        mEncodedKeyId = intent.getStringExtra("Id");

        initView();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // A pause that follows a loss of window focus ends the activity as a cancel with status
        // code 2; a pause while focus is still held leaves it running.
        if (mIsWindowFocused == false) {
            byte[] nexsignErrorCodeValue = TagNexsignErrorCodeResponse
                    .newBuilder(new TagNexsignErrorCode(65539)).encode();
            responseResult(Activity.RESULT_CANCELED, 2, nexsignErrorCodeValue);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Only stored here; onPause acts on it.
        this.mIsWindowFocused = hasFocus;
    }
}
