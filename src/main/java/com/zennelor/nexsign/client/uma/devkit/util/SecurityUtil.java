package com.zennelor.nexsign.client.uma.devkit.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 *  Debug 환경 및 Rooting 여부를 확인하기 위한 클래스입니다.
 */
public class SecurityUtil {

    public static final String TAG = "SecurityUtil";

    // 시스템 프로파티 값을 가져오는 method
    public static String getSystemProperty(Class clazz, String key) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // The static get(String) is called by reflection. A non-String result throws
        // ClassCastException, and a missing property comes back as "" rather than null.
        Method method = clazz.getMethod("get", String.class);
        return (String) method.invoke(clazz, key);
    }

    // su 관련 파일 존재 여부를 통해 루팅 여부 판별
    public static boolean checkSuFilesExist() {
        File su;
        String[] paths = {
                "/system/bin/su",
                "/system/xbin/su",
                "/system/app/Superuser.apk",
                "/data/data/com.noshufou.android.su"
        };
        for (String s : paths) {
            su = new File(s);
            if (su.exists()) {
                LogUtil.d(TAG,"Rooting....");
                return true;
            }
        }
        return false;
    }

    // USB 디버깅(ADB) 활성화 여부를 확인하는 method
    public static boolean isAdbEnabled(Context context) {
        // Reads the ADB flag with a default of 0, so the setting being absent counts as disabled.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED , 0) == 1;
    }

    /**
     * 여러 경로에 su 바이너리가 있는지 확인하여 루팅 여부를 판별하는 method
     * @return boolean 루팅 여부 판별
     */
    public static boolean checkSuInDirectories() {
        // Checks "<path>su" in each directory. The first one found returns true.
        String[] paths = {
                "/sbin/",
                "/system/bin/",
                "/system/xbin/",
                "/data/local/xbin/",
                "/data/local/bin/",
                "/system/sd/xbin/",
                "/system/bin/failsafe/",
                "/data/local/"
        };

        for (String path : paths) {
            if (new File(path + "su").exists()) {
                LogUtil.d(TAG, "found binary.. rooting..");
                return true;
            }
        }
        return false;
    }

    /**
     * manifest에 작성된 Debug 여부를 받아오는 method
     * @return boolean 디버깅 여부 판별
     */
    public static boolean isAppDebuggable(Context context) {
        return  0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    /**
     *  product, hardware, kernel.qemu 속성으로 에뮬레이터 여부를 판별하는 method
     * @return boolean 에뮬레이터 여부 판별
     */
    public static boolean isEmulator() {
        // Any reflection failure reports the device as not an emulator.
        try {
            Class<?> aClass = Class.forName("android.os.SystemProperties");
            LogUtil.d(TAG, "ro.kernel.qemu : " + getSystemProperty(aClass, "ro.kernel.qemu"));
            boolean isQemu = getSystemProperty(aClass, "ro.kernel.qemu").equals("1");
            boolean isGoldfish = getSystemProperty(aClass, "ro.hardware").equals("goldfish");
            boolean isSdkModel = getSystemProperty(aClass, "ro.product.model").equals("sdk");
            LogUtil.d(TAG, "" + isQemu + isGoldfish + isSdkModel);
            // Any one of the three properties matching is enough.
            return isQemu || isGoldfish || isSdkModel;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * exec("su"); 직접 명령어를 수행하여 없는 명령어에 의해 예외를 발생 시키는 것을 이용해 루팅 여부를 판별할 수 있다.
     * @return boolean 루팅 여부 판별
     */
    public static boolean canExecuteSu() {
        try {
            // Any started process counts as success. A missing binary throws IOException. The
            // returned process is neither waited on nor destroyed.
            Runtime.getRuntime().exec("su");
            LogUtil.d(TAG, "exec su command successfully");
            return true;
        } catch (IOException e) {
            LogUtil.d(TAG, "fail to exec su command ");
            return false;
        }
    }

    // OS 인증 정보를 검증하여 루팅 여부 판별
    public static boolean hasTestKeys() {
        String buildTags = Build.TAGS;
        // A null TAGS value counts as no test keys.
        if (buildTags != null && buildTags.contains("test-keys")) {
            LogUtil.d(TAG, "check build key... test-keys...");
            return true;
        }
        LogUtil.d(TAG, "no test keys");
        return false;
    }

    /**
     * @param context 본 클래스를 사용하는 Activity의 Context 값입니다.
     * @return 디버깅 가능 여부를 리턴합니다.
     */
    public static boolean isDebuggable(Context context) {
        // True if any one condition holds, evaluated in order with short-circuit.
        return SecurityUtil.isAdbEnabled(context) || SecurityUtil.isAppDebuggable(context) || SecurityUtil.isEmulator();
    }

    /**
     * @return test build, su 명령어 접근 가능 여부 등을 수행하여 루팅 여부를 판별할 수 있다.
     */
    public static boolean isRoot() {
        // The su exec runs first. The file checks run only if it fails.
        return canExecuteSu() || checkSuFilesExist() || hasTestKeys() || SecurityUtil.checkSuInDirectories();
    }
}
