/*
 * Maps a numeric error code to a string resource named uma_error_message_ plus the code, such as
 * uma_error_message_7 for code 7.
 */
package com.zennelor.nexsign.client.uma.devkit.util;

import android.content.Context;
import android.content.res.Resources;

/**
 *  application 레벨에서 message를 쉽게 출력하기 위한 클래스입니다.
 */
public class MessageUtil {
    public static String convertErrorCodeToMessage(Context context, int errorCode) {
        final int resid = context.getResources().getIdentifier("uma_error_message_" + errorCode, "string", context.getPackageName());
        String errorMessage = "not defined error code";

        // getIdentifier yields 0 when no such resource exists; getString then throws
        // NotFoundException and the default text is returned.
        try {
            errorMessage = context.getString(resid);
        } catch (Resources.NotFoundException e) {
        }
        return errorMessage;
    }
}
