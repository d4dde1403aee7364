/*
 * Fills the terms-of-service page with text looked up by the key terms_of_service_text. No
 * navigation actions are handled.
 */
package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.mobile.BaseTabFragment
import app.connect.component.ConnectComponentImpl

class TermsFragment : BaseTabFragment() {

    override fun onNavigateTo(action: String) {

    }

    override fun getPageName(): String {
        return "Terms of Service"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_terms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The config is looked up on each view creation, not stored. The cast throws if the
        // provider is not a ConnectComponentImpl, and the body TextView must exist in
        // fragment_terms.
        val termsOfService = (AppManager.getDependencyProvider() as ConnectComponentImpl).networkConfig
        val body = view.findViewById<TextView>(R.id.terms_of_service_body)!!
        body.text = termsOfService.getStringByKey("terms_of_service_text")
    }

}
