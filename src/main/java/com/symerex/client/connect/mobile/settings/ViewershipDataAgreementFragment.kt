/*
 * Shows the viewership data sharing agreement through the shared AgreementFragment. onCreate
 * builds a LegalAgreement that is already marked as agreed when no agreement is needed.
 * onViewCreated attaches a listener that saves the user's choice for the current account and then
 * forwards it to the static ViewershipDataManager listener, if one is set.
 */
package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import android.view.View
import com.symerex.client.connect.core.AppManager
import app.connect.component.ConnectComponentImpl
import app.legal.LegalAgreement
import app.legal.ViewershipDataManager

class ViewershipDataAgreementFragment : AgreementFragment() {

    val viewershipPrefs: ViewershipDataManager = ViewershipDataManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val repository = (AppManager.getDependencyProvider() as ConnectComponentImpl).networkConfig
        // The first argument is the negation of needsAgreement. The two keys name the title and
        // the body text in the repository.
        agreementViewModel = LegalAgreement(
                !viewershipPrefs.needsAgreement(),
                "viewership_data_sharing",
                "viewership_data_sharing_text",
                repository)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        agreement.listener = object : LegalAgreement.AgreementListener {
            override fun onAccepted() {
                // Accepting passes false and declining true: the manager takes whether the user
                // declined.
                viewershipPrefs.saveSettings(viewershipPrefs.getAccountId(), false)
                // The choice is saved before the static listener is checked, so it persists even
                // if no listener is registered.
                val listener = ViewershipDataManager.listener;
                if (listener != null) {
                    listener.onAccepted()
                }
            }

            override fun onDeclined() {
                viewershipPrefs.saveSettings(viewershipPrefs.getAccountId(), true)
                val listener = ViewershipDataManager.listener;
                if (listener != null) {
                    listener.onDeclined()
                }
            }
        }
    }
}
