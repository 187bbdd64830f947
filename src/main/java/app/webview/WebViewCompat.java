/*
 * Finds the WebView package currently in use and reports the multi-process status of the loaded
 * WebView provider. getCurrentPackageInfo uses the public platform call on API 26 and newer. Below
 * that it falls back to reflection on the hidden factory class and returns null if the reflective
 * lookup throws. isMultiProcessEnabled2 checks the feature flag before asking the provider's
 * statics, so a missing feature raises UnsupportedOperationException instead of reaching the
 * provider.
 */
package app.webview;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;

import android.webkit.WebView;

import androidx.webkit.internal.WebViewFeatureInternal;
import webview.compat.WebViewProvider;
import webview.compat.WebViewProviderLoader;

public class WebViewCompat {
    public static final Uri WILDCARD_URI = Uri.parse("*");
    public static final Uri EMPTY_URI = Uri.parse("");

    public static PackageInfo getCurrentPackageInfo(){
        if (Build.VERSION.SDK_INT >= 26){
            return WebView.getCurrentWebViewPackage();
        }
        try {
            return reflectLoadedPackageInfo();
        }catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e){
            return null;
        }
    }


    public static WebViewProvider getWebViewProvider(){
        return WebViewProviderLoader.getProvider();
    }

    @SuppressLint("PrivateApi")
    public static PackageInfo reflectLoadedPackageInfo() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // The method is static and takes no arguments, so invoke gets a null receiver.
        return (PackageInfo) Class.forName("android.webkit.WebViewFactory").getMethod("getLoadedPackageInfo").invoke(null);
    }

    public static boolean isMultiProcessEnabled2() {
        if (!WebViewFeatureInternal.MULTI_PROCESS.isSupportedByWebView()){
            throw WebViewFeatureInternal.getUnsupportedOperationException();
        }
        return getWebViewProvider().getStatics().isMultiProcessEnabled();
    }


}
