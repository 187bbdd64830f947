/*
 * Converts in both directions between WebView API objects and InvocationHandler boundary objects
 * through one converter fixed at construction. For SafeBrowsingResponse and WebResourceError, each
 * to-method casts the converter's result to the API type. Each from-method passes the API object
 * in and returns the handler.
 */
package webview.compat;

import android.webkit.SafeBrowsingResponse;
import android.webkit.WebResourceError;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

/**
 * Wrapper class for WebkitToCompatConverterBoundaryInterface operations. Converts Java boundary
 * objects to their corresponding WebView API objects.
 */
public class WebkitConverter {

    public final WebkitToCompatConverterBoundaryInterface boundaryInterface;


    public WebkitConverter(WebkitToCompatConverterBoundaryInterface boundaryInterface) {
        this.boundaryInterface = boundaryInterface;
    }

    /**
     * The parameter shadows the field, so the body needs this.boundaryInterface to reach the
     * converter. Without it the call would not compile, since an InvocationHandler has no such
     * method.
     */
    public SafeBrowsingResponse toSafeBrowsingResponse(InvocationHandler boundaryInterface) {
        return (SafeBrowsingResponse) this.boundaryInterface
                .convertSafeBrowsingResponse(boundaryInterface);
    }

    public InvocationHandler fromSafeBrowsingResponse(SafeBrowsingResponse safeBrowsingResponse) {
        return this.boundaryInterface.convertSafeBrowsingResponse(safeBrowsingResponse);
    }

    public WebResourceError toWebResourceError(InvocationHandler boundaryInterface) {
        return (WebResourceError) this.boundaryInterface.convertWebResourceError(boundaryInterface);
    }

    public InvocationHandler fromWebResourceError(WebResourceError webResourceError) {
        return boundaryInterface.convertWebResourceError(webResourceError);
    }
}
