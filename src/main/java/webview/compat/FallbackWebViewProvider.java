/*
 * Reports an empty feature list and throws UnsupportedOperationException from both boundary
 * getters, so a caller that checks features first never reaches either throw.
 */
package webview.compat;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

/**
 * Used when the installed WebView has no support-library glue: it supports no feature.
 */
public class FallbackWebViewProvider implements WebViewProvider {
    @Override
    public String[] getSupportedFeatures() {
        // A new empty array on each call.
        return new String[0];
    }

    @Override
    public StaticsBoundaryInterface getStatics() {
        throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
    }

    @Override
    public WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter() {
        throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
    }
}
