/*
 * Keeps one process-wide log level in a static field that setLogLevel overwrites; the level
 * constants run from verbose at 0 to error at 4.
 */
package com.zennelor.nexsign.client.uma.devkit.util;

/**
 *  로그 출력하는 클래스입니다.
 */
public class LogUtil {
    public static final int LEVEL_V = 0;
    public static final int LEVEL_D = 1;
    public static final int LEVEL_I = 2;
    public static final int LEVEL_W = 3;
    public static final int LEVEL_E = 4;

    /**
     * Shared by all callers and starts at 0 until setLogLevel is called.
     */
    public static int level;

    public static void d(String TAG, String message) {
    }

    public static void i(String TAG, String message) {
    }

    public static void w(String TAG, String message) {
    }

    public static void e(String TAG, String message ) {
    }

    public static void v(String TAG, String message) {
    }

    public static void setLogLevel(int level) {
        LogUtil.level = level;
    }
}
