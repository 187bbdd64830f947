package webview.compat;

import android.os.Build;
import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

/**
 * Loads the correct implementation of WebViewProvider reflectively.
 */
public class WebViewProviderLoader {

    /**
     * Holder class: the converter is built on first getConverter() call, once, under JVM
     * class-initialization locking. Building it also forces the provider to load.
     */
    public static class ConverterHolder {
        public static final WebkitConverter converter =
                new WebkitConverter(WebViewProviderLoader.getProvider().getWebkitToCompatConverter());
    }

    public static WebkitConverter getConverter() {
        return ConverterHolder.converter;
    }

    /**
     * Holder class: createProvider() runs once, on the first getProvider() call. A failure there
     * surfaces as ExceptionInInitializerError.
     */
    public static class ProviderHolder {
        public static final WebViewProvider provider = WebViewProviderLoader.createProvider();
    }

    public static WebViewProvider getProvider() {
        return ProviderHolder.provider;
    }

    /**
     * Retrieves the system WebView factory via reflection, then uses that to create the provider.
     */
    public static WebViewProvider createProvider() {
        InvocationHandler wpfImpl;
        try {
            wpfImpl = createFactoryHandler();
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            // Any reflection failure other than a missing glue class is rethrown unchecked instead
            // of falling back.
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            // Glue layer not present - use fallback implementation
            return new FallbackWebViewProvider();
        }
        return new WebViewProviderAdapter(BoundaryInterfaceReflectionUtil.castToSuppLibClass(
                WebViewProviderFactoryBoundaryInterface.class, wpfImpl));
    }

    public static InvocationHandler createFactoryHandler()
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        ClassLoader loader = getGlueClassLoader();
        // The lookup does not initialize the class, but invoking its static method below does.
        Class<?> factoryClass = Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false, loader);
        Object result = factoryClass.getDeclaredMethod("createWebViewProviderFactory").invoke(null);
        return (InvocationHandler) result;
    }

    public static ClassLoader getGlueClassLoader() {
        // From P on, the glue is looked up in WebView's class loader; older releases use the
        // loader of the WebView factory object.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return WebView.getWebViewClassLoader();
        } else {
            return getWebViewFactory().getClass().getClassLoader();
        }
    }

    /*
     * Retrieves the WebView factory through the hidden static WebView.getFactory() method.
     */
    public static Object getWebViewFactory() {
        try {
            Method getFactoryMethod = WebView.class.getDeclaredMethod("getFactory");
            // getFactory is not public, so access must be enabled before invoking it.
            getFactoryMethod.setAccessible(true);
            return getFactoryMethod.invoke(null);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
