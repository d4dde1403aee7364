/*
 * Base for PIN dialogs. A subclass sets its content view and then calls initViews. initViews binds
 * the views, builds a ParentalControlsUseCasePerformer backed by an AuthRepository with this
 * dialog as its view, and routes entered PINs to onPinEntered. The use case then drives the dialog
 * through ParentalControlsView callbacks for progress, errors and the PIN prompt. Subclasses store
 * the returned Disposable in pendingRequest so that back can dispose it. Error alerts cancel the
 * dialog when dismissed or when their button is pressed.
 */
package app.parental2

import com.adobe.mobile.Analytics
import android.app.Activity
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import app.ui.FullScreenDialog
import app.parental3.AuthRepository
import app.parental3.ParentalControlsUseCasePerformer
import app.parental3.ParentalControlsView
import app.connect.component.ConnectComponentImpl
import app.dialog.DismissActionHandler
import app.dialog.SimpleAlertDialog
import app.errors.ErrorCodeBuilder
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.parental.CustomPinEditTextView
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.RestUtil
import com.symerex.platform.identity.rest.AuthManagerServiceApi
import io.reactivex.rxjava3.disposables.Disposable
import android.content.DialogInterface
import app.dialog.BaseAlertDialog

/**
 * Base dialog for entering a PIN. Shows a spinner while a request is running and an alert when it fails.
 */
abstract class PinDialog(val activity: Activity) : FullScreenDialog(activity), ParentalControlsView {
    /**
     * These lateinit fields are only set by initViews, so reading them earlier throws.
     */
    lateinit var spinner: ProgressBar
    lateinit var parentalCheckTitleTextView: TextView
    lateinit var parentalControlsUseCase: ParentalControlsUseCasePerformer

    lateinit var pinEntryView: CustomPinEditTextView
    lateinit var closeButton: ImageButton

    var pendingRequest: Disposable? = null

    /**
     * Must run after setContentView, because each findViewById result is forced with !!.
     */
    open fun initViews() {
        spinner = findViewById(R.id.spinner)!!
        parentalCheckTitleTextView = findViewById(R.id.parental_check_title)!!

        // The repository is built from the main controller's REST connector and the dependency
        // component's auth controller and profile manager.
        parentalControlsUseCase = ParentalControlsUseCasePerformer().apply {
            val connector: MobiRestConnector = AppManager.mainController.restConnector
            model = AuthRepository(
                    this@PinDialog.activity,
                    connector.coreServices,
                    connector.getNewService(AuthManagerServiceApi::class.java),
                    (AppManager.appDependencies as ConnectComponentImpl).authController,
                    (AppManager.appDependencies as ConnectComponentImpl).profileManager)
            // The performer reports back through this dialog's ParentalControlsView methods.
            viewInterface = this@PinDialog
        }

        pinEntryView = findViewById<CustomPinEditTextView>(R.id.pin_enforcement_overlay_txt)!!.apply {
            setOnClickListener { showKeyboard() }
        }
        closeButton = findViewById(R.id.close_parental_control)!!
        // Called after closeButton is assigned, so overrides can set their own click behaviour on
        // it.
        initCloseButton()
        // Each entered PIN goes to the subclass's onPinEntered.
        pinEntryView.setOnPinEnteredListener { onPinEntered(it) }
    }

    open fun initCloseButton() {
        closeButton.setOnClickListener {
            cancel()
        }
    }

    /**
     * Both prompt callbacks do nothing by default, and subclasses override the ones they need.
     */
    override fun dismissPinPrompt() {}
    override fun showPinPrompt() {}

    /** The screen name reported when the dialog starts. */
    abstract override fun getLabel(): String

    /**
     * Called when the user enters a PIN.
     */
    abstract fun onPinEntered(pin: String)

    override fun showProgress() {
        spinner.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        spinner.visibility = View.GONE
    }

    /**
     * A wrong PIN shows the incorrect-PIN alert without a diagnostic code.
     */
    override fun showWrongPinError() = showError(R.string.pin_incorrect_title, R.string.pin_incorrect_message, null)
    /**
     * Authentication errors show nothing here.
     */
    override fun showAuthenticationError() {}
    fun showError(titleId: Int, messageId: Int, error: Throwable?) {
        SimpleAlertDialog.SimpleAlertBuilder().apply {
            this.titleId = titleId
            this.messageId = messageId
            // A null error or a null diagnostic code leaves the code null. A code of 42 is shown
            // as the describe() text of a "NET" ErrorCodeBuilder with subcode 42.
            this.code = RestUtil.diagnosticCode(error)?.toInt()?.let { ErrorCodeBuilder("NET").apply { subcode = it }.describe() }
            // Dismissing the alert and pressing its button both cancel this PIN dialog.
            dismissListener = DialogInterface.OnDismissListener {
                cancel()
            }
            hasTitle = true
            buttonListener = BaseAlertDialog.ButtonClickListener { cancel() }
        }.showIn(activity)
    }

    /**
     * Any other error shows the server-not-available alert, with the error's diagnostic code when
     * one exists.
     */
    override fun showError(error: Throwable?) = showError(R.string.server_not_available_title, R.string.server_not_available_message, error)
    override fun onPinChanged() {}
    /**
     * Disposes any running request before cancelling, so its result no longer reaches this dialog.
     */
    override fun onBackPressed() {
        pendingRequest?.dispose()
        cancel()
    }

    override fun onStart() {
        super.onStart()
        // Reports the subclass's label as the screen name.
        Analytics.trackState(getLabel(), null)
    }

    /**
     * Reopens the keyboard whenever the dialog regains focus, for example after an alert closes.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            pinEntryView.showKeyboard()
        }
    }
}
