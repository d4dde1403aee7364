/*
 * Shows the personalized ads agreement and stores the user's choice through
 * PersonalizedAdsManager. onCreate builds the agreement view model from the current consent state
 * before any view exists. onViewCreated then attaches the accept and decline listener after
 * super.onViewCreated has run.
 */
package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import android.view.View
import app.connect.component.ConnectComponentImpl
import app.legal.LegalAgreement
import app.legal.PersonalizedAdsManager
import com.symerex.client.connect.core.AppManager

/**
 * An [AgreementFragment] for the personalized ads agreement legal option.
 */
class PersonalizedAdsAgreementFragment : AgreementFragment() {
    val consent = PersonalizedAdsManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The first argument is the negation of the current consent, so it is true while ads have
        // not been accepted.
        agreementViewModel = LegalAgreement(
            !consent.isAccepted(),
            "personalized_ads",
            "personalized_ads_text",
            (AppManager.component as ConnectComponentImpl).getNetworkConfig()
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        agreement.listener = object : LegalAgreement.AgreementListener {
            override fun onAccepted() {
                // The choice is saved for the current account before the shared static listener,
                // if one is set, is notified.
                consent.saveSettings(consent.getAccountId(), true)
                PersonalizedAdsManager.listener?.onAccepted()
            }

            override fun onDeclined() {
                consent.saveSettings(consent.getAccountId(), false)
                PersonalizedAdsManager.listener?.onDeclined()
            }
        }
    }
}
