/*
 * Shows the personalized ads consent agreement and saves the answer for each account. onCreate
 * builds the agreement view model before the superclass call, and onViewCreated focuses a button
 * that matches the saved choice. It then registers a listener that saves accept or decline and
 * forwards it to PersonalizedAdsManager's static listener.
 */
package ui.settings

import android.os.Bundle
import android.view.View
import app.connect.component.ConnectComponentImpl
import app.legal.LegalAgreement
import app.legal.PersonalizedAdsManager
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.tv.settings.TvAgreementFragment

class PersonalizedAdsFragment : TvAgreementFragment() {
    /**
     * This must be assigned before onCreate, which reads it first; otherwise it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var model: PersonalizedAdsManager

    override fun onCreate(savedInstanceState: Bundle?) {
        // The agreement can be skipped only when no consent is needed, and the view model is
        // assigned before super.onCreate runs.
        val canSkipLegalAgreement = !model.needsConsent()
        val networkConfig = (AppManager.getAppDependencies() as ConnectComponentImpl).networkConfig
        agreementViewModel = LegalAgreement(canSkipLegalAgreement, "personalized_ads", "personalized_ads_text", networkConfig)

        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val settings = model.loadSettings(model.getAccountId())
        // With no saved settings, focus goes to the option button; otherwise focus follows the
        // saved accept or decline.
        if (settings == null) {
            optionButton.requestFocus()
        } else if (model.isAccepted()) {
            acceptButton.requestFocus()
        } else {
            declineButton.requestFocus()
        }

        agreementViewModel.listener = object : LegalAgreement.AgreementListener {
            override fun onAccepted() {
                model.saveSettings(model.getAccountId(), true)
                PersonalizedAdsManager.listener?.onAccepted()
            }

            override fun onDeclined() {
                model.saveSettings(model.getAccountId(), false)
                PersonalizedAdsManager.listener?.onDeclined()
            }
        }
    }
}
