package com.zennelor.nexsign.client.uma.devkit.serverbasedauth.security;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.uma.devkit.messages.serverbasedauth.UmaSbaParameters;
import com.zennelor.nexsign.client.uma.sdk.util.CryptoUtil;

/**
 * SBA 데이터 관리 클래스입니다.
 */
public final class SbaLocalDataManager {
    /**
     * Static helpers only; never instantiated.
     */
    private SbaLocalDataManager() {
    }

    /**
     * @param context 본 클래스를 사용하는 Activity의 Context 값입니다.
     * @param parameters SBA Protocol에 대한 Parameter 값입니다.
     * @return 디바이스 키를 반환합니다.
     */
    public static byte[] getDeviceKey(Context context, UmaSbaParameters parameters) {
        // The key is the URL-safe Base64 of the SHA-256 of "SbaDevice" + tenant + app + client ID,
        // so each tenant, app and client triple gets its own storage slot.
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SbaDevice").append(parameters.getTenant()).append(parameters.getApp()).append(parameters.getClientId());
        // Base64.URL_SAFE without NO_WRAP adds a trailing newline. That newline is part of the
        // key, so every caller must derive the key through this method.
        return Base64.encodeToString(CryptoUtil.getSHA256Bytes(context, stringBuilder.toString()), Base64.URL_SAFE).getBytes();
    }

    /**
     * @param context 본 클래스를 사용하는 Activity의 Context 값입니다.
     * @param parameters SBA Protocol에 대한 Parameter 값입니다.
     * @return SBA 대한 비즈니스 유니크한 DeviceName 값을 반환합니다.
     */
    public static String getSbaDeviceName(Activity context, UmaSbaParameters parameters) {
        final byte[] serializedData = SecureStorageManager.newSecureStorage(context).getData(getDeviceKey(context, parameters));
        if (serializedData != null)
            return new String(serializedData);
        // Null means no device name has been saved for these parameters.
        return null;
    }

    /**
     * @param context 본 클래스를 사용하는 Activity의 Context 값입니다.
     * @param parameters SBA Protocol에 대한 Parameter 값입니다.
     * @return 성공 시 true, 실패 시 false를 반환합니다.
     */
    public static boolean removeSbaDeviceName(Activity context, UmaSbaParameters parameters) {
        return SecureStorageManager.newSecureStorage(context).remove(getDeviceKey(context, parameters));
    }

    /**
     * @param context 본 클래스를 사용하는 Activity의 Context 값입니다.
     * @param parameters SBA Protocol에 대한 Parameter 값입니다.
     * @return 성공 시 true, 실패 시 false를 반환합니다.
     */
    public static boolean saveSbaDeviceName(Activity context, UmaSbaParameters parameters) {
        // The device ID from the parameters is the value stored as the device name.
        return SecureStorageManager.newSecureStorage(context).store(getDeviceKey(context, parameters), parameters.getDeviceId().getBytes());
    }
}
