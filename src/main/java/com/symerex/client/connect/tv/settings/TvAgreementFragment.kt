/*
 * Base screen for a legal agreement whose texts, accepted flag and accept/decline callbacks come
 * from agreementViewModel. It must be assigned before onCreate, because onCreate, getTitle and
 * onViewCreated all read it and a lateinit read before assignment throws. While the agreement is
 * unaccepted, key events, menu and key handling are switched off and focus starts on the option
 * button; once accepted, that button is hidden. Layout and title are final, so subclasses vary
 * behaviour only through the view model and overrides of onCreate or onViewCreated.
 */
package com.symerex.client.connect.tv.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView


import app.legal.LegalAgreement
import app.connect.component.ConnectComponentImpl
import app.ui.OnLayoutLineLimiter
import app.mainmenu.TvBaseFragment
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.ClientUtils

abstract class TvAgreementFragment : TvBaseFragment() {

    companion object {
        const val ZERO = 0
    }

    lateinit var agreementViewModel: LegalAgreement

    lateinit var optionButton: Button
    lateinit var acceptButton: Button
    lateinit var declineButton: Button

    final override fun getTitle(): String = agreementViewModel.title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /**
         * Disable key events and menu interaction while the agreement is not accepted.
         */
        if (!agreementViewModel.accepted) {
            // These flags are only cleared here, never set back, so the fragment keeps whatever
            // the base class set for them when the agreement is already accepted.
            keyEventsEnabled = false
            menuEnabled = false
            handlesKeys = false
        }
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.generic_agreement_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val titleTextview: TextView = view.requireViewById(R.id.agreement_data_title)
        val agreementTextView: TextView = view.requireViewById(R.id.agreement_text)

        // Title text
        titleTextview.text = agreementViewModel.dictionary.getStringByKey(agreementViewModel.agreementText)

        // Legal agreement content
        agreementTextView.text = agreementViewModel.dictionary.getStringByKey(agreementViewModel.agreementKey)
        // Registered on the view tree so OnLayoutLineLimiter runs on each global layout pass of
        // the agreement text.
        agreementTextView.viewTreeObserver.addOnGlobalLayoutListener(OnLayoutLineLimiter(agreementTextView))

        optionButton = view.requireViewById(R.id.agreement_select_option_btn)
        acceptButton = view.requireViewById(R.id.agreement_allow_btn)
        declineButton = view.requireViewById(R.id.agreement_decline_btn)

        // Hide the option button if the agreement is already accepted
        if (agreementViewModel.accepted) {
            optionButton.visibility = View.GONE
        } else {
            optionButton.requestFocus()
        }
        // The listener is nullable, so with no listener set, clicks on accept or decline do
        // nothing.
        acceptButton.setOnClickListener { agreementViewModel.listener?.onAccepted() }

        declineButton.setOnClickListener { agreementViewModel.listener?.onDeclined() }

        // The logo is loaded only when the app reports ready; otherwise the image view is left as
        // inflated.
        if (ClientUtils.isAppReady()) {
            val appLogo: ImageView = view.requireViewById(R.id.terms_app_logo)
            (AppManager.getDependencyProvider() as ConnectComponentImpl).getAnalyticsTracker().imageLoader.loadImage(
                appLogo, "action_icon.png"
            )
        }
    }
}
