package viewership

import android.os.Bundle
import android.view.View
import app.connect.component.ConnectComponentImpl
import app.legal.LegalAgreement
import app.legal.ViewershipDataManager
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.tv.settings.TvAgreementFragment

/**
 * TV screen of the viewership data agreement; the answer is stored for the account the same way
 * the phone's ViewershipDataAgreementFragment stores it.
 */
class TermsFragment : TvAgreementFragment() {
    lateinit var model: ViewershipDataManager

    override fun onCreate(savedInstanceState: Bundle?) {
        // model is lateinit and must be assigned before onCreate, or this throws.
        val networkConfig = (AppManager.getAppDependencies() as ConnectComponentImpl).networkConfig
        agreementViewModel = LegalAgreement(!model.needsAgreement(), "viewership_data_sharing", "viewership_data_sharing_text", networkConfig)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // As on the phone, the answer (declined: false for Allow) is stored before the global
        // listener, if any, is told.
        agreementViewModel.listener = object : LegalAgreement.AgreementListener {
            override fun onAccepted() {
                model.saveSettings(model.getAccountId(), false)
                ViewershipDataManager.listener?.onAccepted()
            }

            override fun onDeclined() {
                model.saveSettings(model.getAccountId(), true)
                ViewershipDataManager.listener?.onDeclined()
            }
        }
    }
}
