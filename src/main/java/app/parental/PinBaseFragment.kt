/*
 * Provides the shared base for the PIN screens that talk to the parental controls use case.
 * initUseCase builds the use case, gives it an AuthRepository made from the REST connector and app
 * components, and registers the fragment as its view. The use case then drives this fragment
 * through the ParentalControlsView callbacks. Errors become alert dialogs whose button returns
 * focus to pinEntryView. A network error can add a diagnostic code to the dialog.
 */
package app.parental

import app.connect.component.ConnectComponentImpl
import app.dialog.DismissActionHandler
import app.dialog.SimpleAlertDialog
import app.errors.ErrorCodeBuilder
import app.mainmenu.TvBaseFragment
import app.parental3.AuthRepository
import app.parental3.ParentalControlsUseCasePerformer
import app.parental3.ParentalControlsView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.settings.parental.TVCustomPinEditTextView
import com.symerex.client.rest.RestUtil
import com.symerex.platform.identity.rest.AuthManagerServiceApi
import app.dialog.BaseAlertDialog

abstract class PinBaseFragment : TvBaseFragment(), ParentalControlsView {
    /**
     * Set only by initUseCase. Reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var parentalControlsUseCase : ParentalControlsUseCasePerformer
    /**
     * Subclasses must assign this before an error dialog button can be clicked, because that
     * button's listener reads it.
     */
    lateinit var pinEntryView: TVCustomPinEditTextView

    /** Title of the alert shown when the use case fails; a screen sets its own before running it. */
    var errorTitle: Int = R.string.server_not_available_title

    /** The PIN last entered on this screen. */
    var newPin: String? = null

    /** Runs this screen's PIN use case with [newPin]; a screen without one does nothing. */
    open fun doUseCase() {}

    /**
     * Builds a new use case on every call, so calling it again drops the previous instance. It
     * reads activity, so the fragment must be attached when this runs.
     */
    fun initUseCase() {
        parentalControlsUseCase = ParentalControlsUseCasePerformer()
        val mobiRestConnector = AppManager.getMainController().restConnector
        val authRepository = AuthRepository(activity, mobiRestConnector.coreServices, mobiRestConnector.getNewService(
            AuthManagerServiceApi::class.java), (AppManager.getAppDependencies() as ConnectComponentImpl).authController, (AppManager.getAppDependencies() as ConnectComponentImpl).profileManager)
        parentalControlsUseCase.model = authRepository
        parentalControlsUseCase.viewInterface = this
    }

    /**
     * The pin inputted was found to be incorrect.
     */
    override fun showWrongPinError() {
        // Passes no throwable, so this dialog never carries a diagnostic code.
        showErrorDialog(R.string.pin_incorrect_title, R.string.pin_incorrect_message, null)
    }

    override fun onPinChanged() {
    }

    override fun isKeyInputEnabled(): Boolean {
        return false
    }

    override fun showPinPrompt() {}
    override fun dismissPinPrompt() {}

    override fun showError(throwable: Throwable?) {
        // Uses errorTitle rather than a fixed title, so a screen can change the heading shown for
        // use case failures.
        showErrorDialog(errorTitle, R.string.server_not_available_message, throwable)
    }

    override fun showProgress() {
        (tvController as TvControllerFragment).showSpinner()
    }

    override fun hideProgress() {
        (tvController as TvControllerFragment).hideSpinner()
    }

    override fun showAuthenticationError() {}

    /**
     * If the throwable yields a diagnostic code, the code is parsed as an int and stored as the
     * subcode of a "NET" error. The describe() result of that error is shown in the dialog; for
     * example, a diagnostic code of "503" becomes subcode 503. A non-numeric code makes toInt
     * throw NumberFormatException. With no throwable, or no code, code stays null.
     */
    private fun showErrorDialog(title: Int, message: Int, throwable: Throwable?) {
        // After the dialog button is clicked, focus goes back to the PIN entry view.
        val buttonListener = BaseAlertDialog.ButtonClickListener { pinEntryView.requestFocus() }
        val dialogDismissListener = DismissActionHandler(this, 2)
        var code: String? = null
        if (throwable != null) {
            val diagCode = RestUtil.diagnosticCode(throwable)
            if (diagCode != null) {
                val intCode = diagCode.toInt()
                val error = ErrorCodeBuilder("NET")
                error.subcode = intCode
                error.recordError(throwable)
                code = error.describe()
            }
        }

        val simpleAlertBuilder = SimpleAlertDialog.SimpleAlertBuilder().apply {
            titleId = title
            messageId = message
            this.code = code
            hasTitle = true
            this.buttonListener = buttonListener
            dismissListener = dialogDismissListener
        }
        simpleAlertBuilder.showIn(activity)
    }
}
