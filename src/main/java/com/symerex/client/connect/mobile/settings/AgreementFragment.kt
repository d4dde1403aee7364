/*
 * Base screen for a legal agreement. A subclass must set agreementViewModel before getPageName or
 * onViewCreated runs, since both read that lateinit field through agreement. onViewCreated looks
 * up the title and body text in the agreement's dictionary, hides the select-option button, and
 * wires allow and decline to the agreement's listener. Allow reports acceptance and then finishes
 * the host activity. Decline only reports, and the screen stays open.
 */
package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.legal.LegalAgreement
import app.ui.OnLayoutLineLimiter
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.mobile.BaseTabFragment

abstract class AgreementFragment : BaseTabFragment() {

    lateinit var agreementViewModel: LegalAgreement

    override fun getPageName(): String {
            val eula = agreement
            return eula.title
        }

    /** Set from the agreement when the view is made: an accepted agreement animates on resume. */
    var animateOnResume = false

    /** Acceptance is reported before the screen closes. */
    fun onAllowButtonClicked(agreement: LegalAgreement, button: Button) {
        agreement.listener?.onAccepted()
        // When the fragment is detached, activity is null, so only the listener hears about the
        // acceptance.
        activity?.finish()
    }

    fun onDeclinedButtonClicked(agreement: LegalAgreement, button: Button) {
        agreement.listener?.onDeclined()
    }

    val agreement: LegalAgreement
        get() {
            return agreementViewModel
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.generic_agreement_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        animateOnResume = agreement.accepted
        val titleTv = view.findViewById<TextView>(R.id.agreement_data_title)!!
        val textTV = view.findViewById<TextView>(R.id.agreement_text)!!
        titleTv.text = agreement.dictionary.getStringByKey(agreement.agreementText)
        textTV.text = agreement.dictionary.getStringByKey(agreement.agreementKey)
        // The limiter is registered on the body text's view tree observer, so it runs on every
        // global layout pass of that view.
        textTV.viewTreeObserver.addOnGlobalLayoutListener(OnLayoutLineLimiter(textTV))

        val selectOptionBtn = view.findViewById<Button>(R.id.agreement_select_option_btn)!!
        val allowBtn = view.findViewById<Button>(R.id.agreement_allow_btn)!!
        val declineBtn = view.findViewById<Button>(R.id.agreement_decline_btn)!!

        // Only the allow and decline buttons are offered on this screen.
        selectOptionBtn.visibility = View.GONE;
        allowBtn.setOnClickListener { onAllowButtonClicked(agreement, allowBtn) }
        declineBtn.setOnClickListener { onDeclinedButtonClicked(agreement, declineBtn) }
    }

    override fun onNavigateTo(tag: String?) {}

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
