// Stand-in for the androidx.webkit boundary interfaces (org.chromium.support_lib_boundary, not served): the WebView APK's content provider
// for dragged data; the code only passes it on.
package org.chromium.support_lib_boundary;

public interface DropDataContentProviderBoundaryInterface {
}
