// Stand-in for the androidx.webkit boundary interfaces (org.chromium.support_lib_boundary, not served): the factory the WebView APK
// exposes; each object it returns is an InvocationHandler to be cast with BoundaryInterfaceReflectionUtil.
package org.chromium.support_lib_boundary;

import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;

public interface WebViewProviderFactoryBoundaryInterface {
    InvocationHandler createWebView(WebView webview);

    InvocationHandler getDropDataProvider();

    String[] getSupportedFeatures();
}
