/*
 * Do-not-sell web page. getFragmentArgs gives BaseWebFragment a bundle whose webViewUrl is the
 * dns_learn_more_link string, resolved through networkConfig each time the bundle is built.
 */
package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import app.connect.component.ConnectComponentImpl
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.mobile.webview.BaseWebFragment

class DnsWebFragment : BaseWebFragment() {
    override fun getPageName() = "Do Not Sell"

    override fun getFragmentArgs(): Bundle {
            val b = Bundle()
            val c = AppManager.getDependencyProvider()
            val dictionary = c.networkConfig
            b.putString("webViewUrl", dictionary.getResolvedString(R.string.dns_learn_more_link))
            return b
        }

    override fun onNavigateTo(tag: String?) {}


}
