/*
 * First step of PIN creation. It is a plain FullScreenDialog, not a PinDialog, so it binds its own
 * views and sends no request. The entered PIN is passed unchecked to a new ConfirmPinDialog shown
 * through the overlay. Close cancels the dialog. On start it reports the "Create PIN" state, and
 * it reopens the keyboard whenever it gains window focus.
 */
package app.parental2

import com.adobe.mobile.Analytics
import android.app.Activity
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import app.ui.FullScreenDialog
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.parental.CustomPinEditTextView
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.mobile.util.ContentInfoOverlay
import app.connect.component.ConnectComponentImpl
import app.localization.LocalizedStrings

class CreatePinDialog(private val activity: Activity) : FullScreenDialog(activity) {
    lateinit var pinEntryView: CustomPinEditTextView
    lateinit var closeButton: ImageButton

    override fun getLabel(): String = throw NullPointerException()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pin_create_dialog)
        // The !! requires the pin_create_dialog layout to contain each looked-up id.
        val title = findViewById<TextView>(R.id.parental_check_title)!!
        val strings: LocalizedStrings = (AppManager.appDependencies as ConnectComponentImpl).networkConfig
        val msg = strings.getResolvedString(R.string.create_new_pin_title)
        val heading = strings.getResolvedString(R.string.accessibility_heading)
        val contentDescription = "$msg $heading"
        title.contentDescription = contentDescription
        pinEntryView = findViewById(R.id.pin_enforcement_overlay_txt)!!
        closeButton = findViewById(R.id.close_parental_control)!!
        // Tapping the field brings the keyboard back after it was hidden.
        pinEntryView.setOnClickListener { pinEntryView.showKeyboard() }
        closeButton.setOnClickListener { cancel() }
        // The keyboard is hidden before handing the PIN to the confirmation step.
        pinEntryView.setOnPinEnteredListener { pin ->
            ClientUtils.hideKeyboard(pinEntryView)
            ContentInfoOverlay.INSTANCE.showDialog(ConfirmPinDialog(activity, pin))
        }
    }

    override fun onStart() {
        super.onStart()
        // Reports a fixed screen name instead of calling getLabel().
        Analytics.trackState("Create PIN", null)
    }

    /**
     * Reopens the keyboard each time focus returns, for example after an alert closes.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            pinEntryView.showKeyboard()
        }
    }
}
