/*
 * Second step of PIN creation: the user re-enters the PIN that CreatePinDialog passed in. A
 * mismatch shows an alert, and closing that alert reopens CreatePinDialog. A match sends
 * performUpdatePin, and the use case's dismissPinPrompt callback then shows a "PIN updated" alert
 * whose button closes this dialog. The close button and back both go to CreatePinDialog instead of
 * cancelling.
 */
package app.parental2

import android.app.Activity
import android.os.Bundle
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.mobile.util.ContentInfoOverlay
import app.dialog.DismissActionHandler
import app.dialog.SimpleAlertDialog
import app.connect.component.ConnectComponentImpl
import app.localization.LocalizedStrings
import app.dialog.BaseAlertDialog

class ConfirmPinDialog(activity: Activity, private val createdPin: String) : PinDialog(activity) {
    /**
     * Holds the constructor's activity (set in init) for showing alerts and the next dialog.
     */
    private val activity3: Activity
    override fun dismissPinPrompt() {
        SimpleAlertDialog.SimpleAlertBuilder().apply {
            titleId = R.string.pin_updated_title
            messageId = R.string.pin_updated_alert_message
            showCloseButton = false
            hasTitle = true
            // Inside apply, this is the builder, so the qualified this is needed to dismiss the
            // dialog rather than the alert.
            buttonListener = BaseAlertDialog.ButtonClickListener { this@ConfirmPinDialog.dismiss() }
        }.showIn(activity3)
    }

    override fun getLabel(): String = "Confirm PIN"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pin_confirm_dialog)
        initViews()
        val strings: LocalizedStrings = (AppManager.appDependencies as ConnectComponentImpl).networkConfig
        val title = strings.getResolvedString(R.string.confirm_pin_title)
        val heading = strings.getResolvedString(R.string.accessibility_heading)
        val contentDescription = "$title $heading"
        parentalCheckTitleTextView.contentDescription = contentDescription
    }

    override fun initCloseButton() {
        // Replaces the base cancel, so closing starts PIN creation over.
        closeButton.setOnClickListener { onPinChanged() }
    }

    override fun onBackPressed() {
        onPinChanged()
    }

    override fun onPinChanged() {
        ContentInfoOverlay.INSTANCE.showDialog(CreatePinDialog(activity3))
    }

    override fun onPinEntered(pin: String) {
        // The keyboard is hidden before either alert appears.
        ClientUtils.hideKeyboard(pinEntryView)
        // An exact string comparison: "1234" against "1243" fails and shows the mismatch alert.
        if (createdPin != pin) {
            // Pins don't match
            SimpleAlertDialog.SimpleAlertBuilder().apply {
                titleId = R.string.pin_mismatch_title
                messageId = R.string.pin_mismatch_alert_message
                showCloseButton = false
                hasTitle = true
                // Any way of closing the mismatch alert leads back to CreatePinDialog.
                dismissListener = android.content.DialogInterface.OnDismissListener { onPinChanged() }
            }.showIn(activity3)
        } else {
            // The update is only sent when both entries agree.
            pendingRequest = parentalControlsUseCase.performUpdatePin(pin)
        }
    }

    init {
        activity3 = activity
    }
}
