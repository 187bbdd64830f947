/*
 * Callback that a caller completes with one of three outcomes: success or fail, each with a
 * string, or cancel. The default getters return the fixed labels "success", "fail" and "cancel"
 * through the static helpers in DefaultImpls.
 */
package com.zennelor.nexsign.client.flutter.plugin.flutter_uma.callback.common;

public interface UmaCallback {
    void success(String value);

    void fail(String value);

    void cancel();

    /**
     * Each default getter forwards to the matching DefaultImpls helper, so an implementation can
     * override a label without touching the helpers.
     */
    default String getSuccess() { return DefaultImpls.getSuccess(this); }

    default String getFail() { return DefaultImpls.getFail(this); }

    default String getCancel() { return DefaultImpls.getCancel(this); }

    /**
     * The helpers ignore their callback argument and always return the same literal label.
     */
    final class DefaultImpls {
        public static String getSuccess(UmaCallback callback) {
            return "success";
        }

        public static String getFail(UmaCallback callback) {
            return "fail";
        }

        public static String getCancel(UmaCallback callback) {
            return "cancel";
        }
    }
}
