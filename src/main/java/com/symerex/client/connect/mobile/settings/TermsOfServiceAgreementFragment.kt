/*
 * Shows the short terms of use with accept and view-full-text buttons. onViewCreated loads the
 * text, caps its lines on layout, hides the generic option button and wires the two remaining
 * buttons. Accepting notifies the static TermsOfServiceManager listener, if one is set, and then
 * finishes the hosting activity. Viewing passes the terms path to openDeepLink.
 */
package com.symerex.client.connect.mobile.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.mobile.BaseTabFragment
import app.legal.TermsOfServiceManager
import app.ui.OnLayoutLineLimiter

class TermsOfServiceAgreementFragment : BaseTabFragment() {

    val termsPrefs = TermsOfServiceManager()

    override fun onNavigateTo(action: String?) {
        // No related actions.
    }

    override fun getPageName(): String {
        return "Short Terms of Use"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set right after creation, before any view exists.
        isEnabled = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tos_agreement_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val body = view.findViewById<LocalizedTextView>(R.id.terms_of_use_txt)!!
        body.setText(repository.getStringByKey("terms_of_service_text"))

        // The limiter runs on every global layout pass of the body's view tree, after the text has
        // been set.
        val listener = OnLayoutLineLimiter(body)
        body.viewTreeObserver.addOnGlobalLayoutListener(listener)

        // The as cast throws if this id is missing or not an AnimatedButton.
        val tosButton = view.findViewById<View>(R.id.terms_select_option_btn) as AnimatedButton
        tosButton.visibility = View.GONE

        val acceptButton = view.findViewById<AnimatedButton>(R.id.terms_select_option_accept)!!
        val viewTextButton = view.findViewById<AnimatedButton>(R.id.terms_select_option_view)!!

        acceptButton.setOnClickListener(AcceptClickListener())
        viewTextButton.setOnClickListener(SeriesOptionsClickListener())
    }

    inner class AcceptClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

            // The listener is static and may be null; the activity finishes either way, so
            // acceptance is lost if nothing is registered.
            val tosListener = TermsOfServiceManager.listener
            if (tosListener != null) {
                tosListener.onAccepted()
            }

            val fragment = this@TermsOfServiceAgreementFragment
            fragment.activity?.finish()
        }
    }

    inner class SeriesOptionsClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

            val fragment = this@TermsOfServiceAgreementFragment
            // A no-op when the fragment is no longer attached to an activity.
            fragment.activity?.let { androidx.appcompat.widget.j_2.openDeepLink(it, app.deeplink.DeepLinkUrls.termsOfServicePath()) }
        }
    }
}
