package app.webview;

import w1.WebViewFeatureInternal;

public class WebViewFeatureCompat {

    /**
     * Delegates the feature-name check unchanged.
     */
    public static boolean isFeatureSupported(String str) {
        return WebViewFeatureInternal.isFeatureSupported(str);
    }
}
