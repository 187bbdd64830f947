/*
 * getSupportedFeatures returns the factory's result as is. getStatics and
 * getWebkitToCompatConverter pass the factory's results through
 * BoundaryInterfaceReflectionUtil.castToSuppLibClass together with the wanted interface class. The
 * adapter holds only the factory it was built with.
 */
package webview.compat;

import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

/**
 * Converts a WebViewProviderFactoryBoundaryInterface to a WebViewProvider.
 */
public class WebViewProviderAdapter implements WebViewProvider {

    public final WebViewProviderFactoryBoundaryInterface boundaryInterface;

    public WebViewProviderAdapter(WebViewProviderFactoryBoundaryInterface boundaryInterface) {
        this.boundaryInterface = boundaryInterface;
    }

    @Override
    public String[] getSupportedFeatures() {
        return boundaryInterface.getSupportedFeatures();
    }

    @Override
    public StaticsBoundaryInterface getStatics() {
        // The interface class is handed over as well, so the object comes back typed as
        // StaticsBoundaryInterface.
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(StaticsBoundaryInterface.class, boundaryInterface.getStatics());
    }

    @Override
    public WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter() {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebkitToCompatConverterBoundaryInterface.class,
                boundaryInterface.getWebkitToCompatConverter());
    }

}
