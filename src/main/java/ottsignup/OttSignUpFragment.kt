package ottsignup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import app.mainmenu.TvBaseFragment
import app.tasks2.Task
import app.ui.dispatch.ActionRunnable
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.CallbackDispatcher
import com.symerex.client.connect.core.ui.ToastHelper

/**
 * Shows the operator's OTT sign-up web page. The page must load within the model's timeout, else
 * the screen is left with an error. Leaving the screen finishes the sign-up step of the listener.
 */
class OttSignUpFragment : TvBaseFragment() {
    lateinit var model: OttSignUpModel
    lateinit var webView: WebView
    private val timeout = ActionRunnable(this, 18)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        webView = WebView(inflater.context)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                view.removeCallbacks(timeout)
                model.setLoaded(true)
            }
        }
        webView.loadUrl(model.pageUrl)
        webView.postDelayed(timeout, model.timeoutSeconds * 1000L)
        return webView
    }

    override fun onDestroyView() {
        webView.removeCallbacks(timeout)
        super.onDestroyView()
        // The sign-up step waiting on this screen is done once the screen is left.
        val step = listener?.target as Task?
        listener = null
        step?.finish()
    }

    fun showLoadError() {
        val dictionary = AppManager.getDependencyProvider().networkConfig
        ToastHelper.showToast(AppManager.appContext, dictionary.getResolvedString(R.string.network_timeout_error_message))
    }

    companion object {
        /** Dispatcher of the login sequence step that opened the screen. */
        @JvmField
        var listener: CallbackDispatcher? = null
    }
}
