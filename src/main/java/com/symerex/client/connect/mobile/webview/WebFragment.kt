package com.symerex.client.connect.mobile.webview

import android.os.Bundle

/** The page of [WebViewActivity]: its URL, title and buttons come in the arguments the activity sets. */
class WebFragment : BaseWebFragment() {
    override fun getFragmentArgs(): Bundle = arguments ?: Bundle()

    override fun getPageName(): String = arguments?.getString("webViewTitleText") ?: "WebFragment"

    override fun onNavigateTo(link: String?) {}
}
