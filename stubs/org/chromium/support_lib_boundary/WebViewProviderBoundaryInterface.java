// Stand-in for the androidx.webkit boundary interfaces (org.chromium.support_lib_boundary, not served): the WebView APK's provider for one
// WebView; the code only passes it on.
package org.chromium.support_lib_boundary;

public interface WebViewProviderBoundaryInterface {
}
