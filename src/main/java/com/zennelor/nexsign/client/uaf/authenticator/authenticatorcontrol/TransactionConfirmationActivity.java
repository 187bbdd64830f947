/*
 * Shows transaction content to the user, as a PNG image or as text, with confirm and cancel
 * buttons, and returns the choice to the caller. Confirm replies RESULT_OK with status 1; cancel
 * and the back key reply RESULT_CANCELED with status 2, each with an encoded extended code. An
 * optional asset, custom_transaction_confirmation.json, can override colors, texts and button
 * borders. When that file cannot be read, the layout's own look is kept.
 */
package com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennelor.nexsign.client.uaf.authenticator.R;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagNexsignErrorCode;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagNexsignErrorCodeResponse;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionConfirmationActivity extends Activity {
    private static final String TAG = TransactionConfirmationActivity.class.getSimpleName();

    private TextView titleTextView;
    private Button confirmBtn;
    private Button cancelBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme and the no-title feature are applied before setContentView, which Android
        // requires for requestWindowFeature.
        setTheme(getApplicationInfo().theme);
        getTheme().applyStyle(R.style.AuthBackgroundTransparent, true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(0,0);

        setContentView(R.layout.abd_auth_activity_transactionconfirmation_main);

        // Only the exact type "image/png" counts as an image; any other or missing type shows the
        // content as text.
        boolean isImage = "image/png".equals(getIntent().getStringExtra("type"));
        byte[] data = getIntent().getByteArrayExtra("content");

        initView(isImage, data);
        initCustomView();
    }

    private void initView(boolean isImage, byte[] data) {
        if (isImage) {
            // With image type and no content, the image view stays empty but is still shown.
            if (data != null) {
                ((ImageView)findViewById(R.id.image_view)).setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
                ((ImageView)findViewById(R.id.image_view)).setScaleType(ImageView.ScaleType.FIT_XY);
            }
        } else {
            // Swaps the visible view to text; the text is decoded from the bytes with the platform
            // default charset.
            findViewById(R.id.image_view).setVisibility(View.GONE);
            findViewById(R.id.text_view).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.text_view)).setText(new String(data));
        }

        // These fields are read later by initCustomView, so initView must run first.
        titleTextView = (TextView)findViewById(R.id.transactionConfirmationTitle);
        confirmBtn = (Button)findViewById(R.id.confirm_button);
        cancelBtn = (Button)findViewById(R.id.cancel_button);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm and cancel both end through responseResult, which finishes the activity.
                responseResult(RESULT_OK, 1);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                responseResult(RESULT_CANCELED, 2);
            }
        });
    }

    /**
     * Sizes the buffer by available() and fills it with a single read, then decodes it with the
     * default charset; any IOException, such as a missing asset, returns null.
     */
    public String loadJsonFile(Context context, String fileName) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            json = new String(buffer);

        } catch (IOException e) {
            // json stays null.
        }
        return json;
    }

    /**
     * Parses the whole JSON again on each call and returns null when parsing fails or the key is
     * absent, since getString throws JSONException for a missing key.
     */
    private String getJsonValue(String json, String value) {
        String ret = null;

        try {
            JSONObject jsonObj = new JSONObject(json);
            ret = jsonObj.getString(value);
        } catch (JSONException e) {
            // ret stays null.
        }

        return ret;
    }

    private void initCustomView() {
        String jsonData = loadJsonFile(this, "custom_transaction_confirmation.json");
        // Without the asset, every view keeps the look from the layout.
        if(jsonData == null) return;

        String value;

        // TransactionConfirmation BG Color
        value = getJsonValue(jsonData, "transactionConfirmationBgColor");
        // Colors are stored as hex without the '#', so "FF0000" becomes "#FF0000", red; parseColor
        // accepts six or eight hex digits.
        if(value != null) findViewById(R.id.transactionConfirmationLayout).setBackgroundColor(Color.parseColor("#" + value));

        // Title Color
        value = getJsonValue(jsonData, "transactionConfirmationTitleStringColor");
        if(value != null) titleTextView.setTextColor(Color.parseColor("#" + value));

        // Title Text
        value = getJsonValue(jsonData, "transactionConfirmationTitleString");
        if(value != null) titleTextView.setText(value);

        // Title Background Color
        value = getJsonValue(jsonData, "transactionConfirmationTitleBgColor");
        if (value != null) titleTextView.setBackgroundColor(Color.parseColor("#" + value));

        // Accept Button Text
        value = getJsonValue(jsonData, "transactionConfirmationAcceptString");
        if (value != null) confirmBtn.setText(value);

        // Accept Button Text Color
        value = getJsonValue(jsonData, "transactionConfirmationAcceptStringColor");
        if (value != null) confirmBtn.setTextColor(Color.parseColor("#" + value));

        // Accept Button Background Color
        String acceptBtnBgColor = getJsonValue(jsonData, "transactionConfirmationAcceptBgColor");
        if (acceptBtnBgColor != null) confirmBtn.setBackgroundColor(Color.parseColor("#" + acceptBtnBgColor));

        // Accept Button Border Color
        String acceptBtnBorderColor = getJsonValue(jsonData, "transactionConfirmationAcceptBorderColor");
        // A border replaces the plain background set just above with a drawable: a 4-pixel stroke
        // in the border color, filled with the background color.
        if (acceptBtnBorderColor != null) confirmBtn.setBackground(generateStateListDrawable(4, Color.parseColor("#"+acceptBtnBorderColor), Color.parseColor("#"+acceptBtnBgColor)));

        // Cancel Button Text
        value = getJsonValue(jsonData, "transactionConfirmationCancelString");
        if(value != null) cancelBtn.setText(value);

        // Cancel Button Text Color
        value = getJsonValue(jsonData, "transactionConfirmationCancelStringColor");
        if(value != null) cancelBtn.setTextColor(Color.parseColor("#" + value));

        // Cancel Button Background Color
        String cancelBtnBgColor = getJsonValue(jsonData, "transactionConfirmationCancelBgColor");
        if(cancelBtnBgColor != null) cancelBtn.setBackgroundColor(Color.parseColor("#" + cancelBtnBgColor));

        // Cancel Button Border Color
        String cancelBtnBorderColor = getJsonValue(jsonData, "transactionConfirmationCancelBorderColor");
        // Same border rule as the accept button, using the cancel colors.
        if (cancelBtnBorderColor != null) cancelBtn.setBackground(generateStateListDrawable(4, Color.parseColor("#"+cancelBtnBorderColor), Color.parseColor("#"+cancelBtnBgColor)));
    }

    /**
     * The width goes straight to setStroke, which takes it in pixels.
     */
    private GradientDrawable generateDrawable(int borderWidthDp, int borderColor, int bgColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // 外框線粗細及顏色
        gradientDrawable.setStroke(borderWidthDp, borderColor);
        // Background 顏色
        gradientDrawable.setColor(bgColor);
        return gradientDrawable;
    }

    /**
     * A single entry with an empty state set matches every state, so the button looks the same
     * pressed or not.
     */
    private StateListDrawable generateStateListDrawable(int borderWidthDp, int borderColor, int bgColor) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // default狀態
        stateListDrawable.addState(new int[] {}, generateDrawable(borderWidthDp, borderColor, bgColor));

        return stateListDrawable;
    }

    @Override
    public void onBackPressed() {
        responseResult(RESULT_CANCELED, 2);

        super.onBackPressed();
    }

    /**
     * Sets the reply intent as the result and finishes, so the caller receives it at once.
     */
    private void responseResult(int result, int resultCode) {
        Intent intent = new Intent();
        intent.putExtra("statusCode", resultCode);
        intent.putExtra("nexsignStatusCode", convertExtendedErrorCode(resultCode)); // Client extended error code

        setResult(result, intent);
        finish();
    }

    /**
     * Status 0 encodes 0x10002, status 2 encodes 0x10003, and any other status, including 1 from
     * confirm, encodes 0x10000.
     */
    private byte[] convertExtendedErrorCode(int resultCode) {
        TagNexsignErrorCode errorCode;
        if (resultCode == 0) {
            errorCode = new TagNexsignErrorCode(0x10002);
        } else if (2 == resultCode){
            errorCode = new TagNexsignErrorCode(0x10003);
        } else {
            errorCode = new TagNexsignErrorCode(0x10000);
        }
        return TagNexsignErrorCodeResponse.newBuilder(errorCode).encode();
    }
}
