package webview.compat;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

/**
 * Wrapper interface for WebViewProviderFactoryBoundaryInterface. Used to avoid needing to refer
 * to boundary interfaces everywhere.
 */
public interface WebViewProvider {
    String[] getSupportedFeatures();

    StaticsBoundaryInterface getStatics();

    /**
     * Returns the converter that maps framework webkit objects to and from boundary handlers.
     */
    WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter();
}
