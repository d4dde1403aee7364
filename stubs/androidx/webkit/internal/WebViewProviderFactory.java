// Stand-in for androidx.webkit (not served): the internal interface through which androidx.webkit reaches the WebView APK's
// provider factory; the app implements it over a WebViewProviderFactoryBoundaryInterface.
package androidx.webkit.internal;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.DropDataContentProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public interface WebViewProviderFactory {
    WebViewProviderBoundaryInterface createWebView(WebView webview);

    DropDataContentProviderBoundaryInterface getDropDataProvider();

    String[] getWebViewFeatures();
}
