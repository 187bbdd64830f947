/*
 * Shows a short toast using a custom layout whose text view displays the given message.
 */
package com.zennelor.nexsign.client.uma.devkit.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zennelor.nexsign.client.uma.devkit.R;

/**
 *  application 레벨에서 토스트 메시지를 쉽게 출력하기 위한 클래스입니다.
 */
public class ToastUtil {

    /**
     *  application 레벨에서 토스트 메시지를 쉽게 출력하는 함수입니다.
     */
    public static void showToast(Context context, String message) {
        // Any non-Activity context shows nothing, because the layout inflater and the toast_root
        // lookup come from the Activity.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            LayoutInflater inflater = activity.getLayoutInflater();

            // Inflate the Layout
            View layout = inflater.inflate(R.layout.toast_msg_layout, (ViewGroup) activity.findViewById(R.id.toast_root));
            // The message view must exist with id toast_message in toast_msg_layout; the cast
            // assumes it is a TextView.
            TextView toastMessage = (TextView) layout.findViewById(R.id.toast_message);
            toastMessage.setText(message);

            Toast toast = new Toast(context);
            // Anchored to the bottom edge, offset 120 pixels upward, with no horizontal offset.
            toast.setGravity(Gravity.BOTTOM, 0, 120);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    }
}
