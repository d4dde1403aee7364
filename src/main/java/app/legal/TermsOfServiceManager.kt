/*
 * Stores each account's acceptance of the terms of service and tells whether acceptance is still
 * needed. Acceptance is the raw terms text written to a file named for the account. It counts only
 * while it equals the current dictionary text, so changed terms must be accepted again. After
 * saving, saveAgreement finishes the waiting step through the shared listener.
 */
package app.legal

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.CallbackDispatcher
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.tv.LoginStatusChangeController
import com.symerex.client.util.StringUtils
import app.connect.component.ConnectComponentImpl
import app.screens.dispatch.RecordingSession
import app.storage.FileStorage
import app.storage.FileStore

class TermsOfServiceManager {

    val profileManager = (AppManager.appDependencies as ConnectComponentImpl).getProfileManager()
    val dictionary = (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig()
    val storage: FileStore = FileStorage()
    
    companion object {
        var listener: TermsListener? = null
    }
    
    fun saveAgreement() {
        val accountId = profileManager.accountId
        // Without an account id nothing is written, but the listener is still finished.
        if (StringUtils.hasText(accountId)) {
            val termsText = dictionary.getStringByKey("terms_of_service_text")
            storage.writeFile("terms_agreement_$accountId", termsText)
        }
        listener?.let {
            // The dispatcher's type id selects the step it was registered for
            val dispatcher = it as CallbackDispatcher
            when (dispatcher.caseIndex) {
                8 -> {
                    val step = dispatcher.target as RecordingSession.Step
                    // Cleared before finish, so a listener set during finish is not wiped out
                    // afterwards.
                    listener = null
                    step.finish()
                }
                else -> {
                    val step = dispatcher.target as LoginStatusChangeController.WelcomeStep
                    listener = null
                    step.finish()
                }
            }
        }
    }
    
    fun needsTermsAcceptance(): Boolean {
        return FeatureFlags.enableTermsOfServiceAgreement && 
               dictionary.getStringByKey("terms_of_service_text").isNotEmpty() &&
               !isTermsAccepted()
    }

    private fun isTermsAccepted(): Boolean {
        val accountId = profileManager.accountId
        
        val storedTerms = storage.readFile("terms_agreement_$accountId")
        return StringUtils.hasText(storedTerms) && 
               storedTerms == dictionary.getStringByKey("terms_of_service_text")
    }
    
    interface TermsListener {
        fun onAccepted()
    }
}
