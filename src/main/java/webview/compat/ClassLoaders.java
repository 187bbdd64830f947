package webview.compat;

import android.annotation.TargetApi;
import android.webkit.WebView;

public final class ClassLoaders {
    /**
     * The class loader of the WebView APK, where its support-library glue lives (API 28).
     */
    @TargetApi(28)
    public static ClassLoader getApplicationClassLoader() {
        // TargetApi only quiets lint, so callers must check that the SDK level is at least 28
        // before calling.
        return WebView.getWebViewClassLoader();
    }
}
