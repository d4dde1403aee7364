/*
 * Shows a web page chosen by the screen_name_argument_key argument. onCreateView stores the key
 * before handing off to the base view creation. getFragmentArgs turns the key into a dictionary
 * URL for the privacy center, the privacy policy or the terms of service, and getPageName turns it
 * into the matching page name.
 */
package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.connect.component.ConnectComponentImpl
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.mobile.webview.BaseWebFragment

/**
 * This class is used to load webview for to load url from local dictionary entry.
 *
 */
class GenericWebFragment : BaseWebFragment() {

    override fun onNavigateTo(tag: String?) {
    }

    override fun getFragmentArgs(): Bundle {
            val args = Bundle()

            // An unknown or null key adds no webViewUrl, so the base class receives an empty
            // bundle.
            when (screenNameKey) {
                "screen_privacy_center" -> args.putString("webViewUrl", dictionary.getResolvedString(R.string.privacy_center_url))
                "screen_privacy_policy" -> args.putString("webViewUrl", dictionary.getResolvedString(R.string.privacy_policy_link_url))
                "screen_terms_and_condition" -> args.putString("webViewUrl", dictionary.getResolvedString(R.string.terms_of_service_url))
            }
            return args
        }

    override fun getPageName(): String {
            return when (screenNameKey) {
                "screen_privacy_center" -> "Settings/Legal/Privacy Center"
                "screen_privacy_policy" -> "Settings/Legal/Privacy Policy"
                "screen_terms_and_condition" -> "Terms of Service"
                else -> "GenericWebFragment"
            }
        }

    /**
     * networkConfig is looked up again on every access instead of being kept in a field.
     */
    private val dictionary
        get() = AppManager.getDependencyProvider().networkConfig
    var screenNameKey: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments.let {
            // With null arguments, screenNameKey becomes null, which falls to the default branches
            // in both getFragmentArgs and getPageName.
            screenNameKey = it?.getString("screen_name_argument_key")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
