/*
 * Reports whether a named WebView feature is supported by delegating to the internal feature
 * table.
 */
package app.webview;

import androidx.webkit.internal.WebViewFeatureInternal;

public class WebViewFeatureCompat {

    public static boolean isFeatureSupported(String featureName) {
        return WebViewFeatureInternal.isSupported(featureName);
    }
}
