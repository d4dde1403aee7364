/*
 * Shows a screen that loads the Nielsen opt-out page into a WebView, with the address taken from
 * NielsenManager.getOptOutUrl().
 */
package about

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.fortcollins.tv.platform.R
import app.mainmenu.TvBaseFragment
import nielsen.bridge.NielsenManager

class AboutNielsenFragment : TvBaseFragment() {
    override fun getTitle(): String =
        "About Nielsen Measurements"

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Set to false here, before the view exists, so the base fragment does not take key input
        // and the WebView can receive it.
        handlesKeys = false
        return inflater.inflate(R.layout.fragment_about_nielsen, container, false)
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (view.findViewById<View>(R.id.webview_about_nielsen) as WebView).loadUrl(
            NielsenManager.getOptOutUrl())
    }
}
