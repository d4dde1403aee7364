/*
 * PIN dialog that checks the current PIN through the use case. When the use case reports
 * onPinChanged, it opens CreatePinDialog through the overlay so a new PIN can be entered.
 */
package app.parental2

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.mobile.util.ContentInfoOverlay
import app.connect.component.ConnectComponentImpl
import app.localization.LocalizedStrings

class ChangePinDialog(private val activity2: FragmentActivity) : PinDialog(activity2) {
    override fun getLabel(): String = "Change PIN"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pin_change_dialog)
        initViews()
        // Strings are resolved through the app dependency component, and the cast requires it to
        // be a ConnectComponentImpl.
        val strings: LocalizedStrings = (AppManager.appDependencies as ConnectComponentImpl).networkConfig
        val title = strings.getResolvedString(R.string.change_pin_title)
        val heading = strings.getResolvedString(R.string.accessibility_heading)
        // The accessibility label joins the title and the heading word, for example "Change PIN
        // Heading".
        val contentDescription = "$title $heading"
        parentalCheckTitleTextView.contentDescription = contentDescription
    }

    override fun onPinChanged() {
        ContentInfoOverlay.INSTANCE.showDialog(CreatePinDialog(activity2))
    }

    override fun onPinEntered(pin: String) {
        // Keeps the request so that PinDialog.onBackPressed can dispose it.
        pendingRequest = parentalControlsUseCase.verifyPin(pin)
    }
}
