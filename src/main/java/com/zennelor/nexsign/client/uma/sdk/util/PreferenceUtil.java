/*
 * Stores and reads simple values in the private SharedPreferences file "authAppPref". Each setter
 * gets a new Editor from getEditor, writes one key and commits it synchronously, then returns
 * commit's success flag. Each getter reads the same file and falls back to a fixed default.
 */
package com.zennelor.nexsign.client.uma.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferenceUtil {

	/**
	 * Key names for this store, though the methods accept any string as a key.
	 */
	public static final String USER_ID_SINGLE = "userIdSingle";
	
	public static final String TERMS_AGREEMENT_STATUS_SINGLE = "termsAgreementStatusSingle";

    public static final String USER_ID_SVPN = "userIdSvpn";

	public static final String TERMS_AGREEMENT_STATUS_SVPN= "termsAgreementStatusSvpn";
		
	public static final String SAMSUNG_PASS_SUPPORT = "samsungPassSupport";
	
	public static final String PUSH_REGISTRATION_ID = "regId";
			
	/**
	 * 
	 * PreferenceUtil에 저장된 데이터에 대하여 editor 객체를 리턴한다.
	 *  
	 * @param context
	 * @return 입력된 Preference ID와 연관된 Editor 객체
	 */
	public static Editor getEditor(Context context) {
		// Every setter and clearValue gets its editor here, so writes go to the same file the
		// getters read.
		SharedPreferences pref = context.getSharedPreferences("authAppPref", Context.MODE_PRIVATE);
		return pref.edit();
	}

	public static boolean setValue(Context context, String key, String value) {
		Editor edit = getEditor(context);
		edit.putString(key, value);
		// commit writes before returning, unlike apply, and returns false if the write fails.
		return edit.commit();
	}

	public static boolean setValue(Context context, String key, long value) {
		Editor edit = getEditor(context);
		edit.putLong(key, value);
		return edit.commit();
	}

	public static boolean setValue(Context context, String key, int value) {
		Editor edit = getEditor(context);
		edit.putInt(key, value);
		return edit.commit();
	}

	public static boolean setValue(Context context, String key, boolean value) {
		Editor edit = getEditor(context);
		edit.putBoolean(key, value);
		return edit.commit();
	}

	/**
	 * A missing key returns "", which cannot be told apart from a stored empty string, and reading
	 * a key stored as another type throws ClassCastException.
	 */
	public static String getStringValue(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences("authAppPref", Context.MODE_PRIVATE);
		return pref.getString(key, "");
	}

	/**
	 * A missing key reads as 0, just as the int and boolean getters fall back to 0 and false.
	 */
	public static long getLongValue(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences("authAppPref", Context.MODE_PRIVATE);
		return pref.getLong(key, 0);
	}

	public static int getIntValue(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences("authAppPref", Context.MODE_PRIVATE);
		return pref.getInt(key, 0);
	}

	public static boolean getBooleanValue(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences("authAppPref", Context.MODE_PRIVATE);
		return pref.getBoolean(key, false);
	}

	
	/**
	 * Removes every key in the file, not only the constants above.
	 */
	public static boolean clearValue(Context context) {
		Editor edit = getEditor(context);
		edit.clear();
		return edit.commit();
	}
}
