/*
 * Implements the step that asks for a new PIN. Unlike the other PIN screens, it extends
 * TvBaseFragment directly, so it has no use case, error dialogs or pinEntryView. Entered PINs go
 * to PinListener. The view binding is a local data class filled from explicit lookups, and the
 * keypad is populated from its root.
 */
package app.parental

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.mainmenu.TvBaseFragment
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.tv.settings.parental.TVCustomPinEditTextView
import com.symerex.client.util.StringUtils

class CreatePinFragment : TvBaseFragment() {

    private lateinit var binding: CreatePinBinding
    private val pinListener = PinListener(this)


    override fun getScreenName() = "Create PIN"

    /**
     * Each lookup below throws a NullPointerException that names the missing resource, so a broken
     * layout fails when the view is created.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        handlesKeys = false
        val root = inflater.inflate(R.layout.create_pin_layout, container, false)

        val message: LocalizedTextView = root.findViewById<LocalizedTextView>(R.id.message)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.message))
        val pin: TVCustomPinEditTextView = root.findViewById<TVCustomPinEditTextView>(R.id.pin)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.pin))
        val pinViewKeysContainer: LinearLayout =
            root.findViewById<LinearLayout>(R.id.pin_view_keys_container)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.pin_view_keys_container))
        val title: LocalizedTextView = root.findViewById<LocalizedTextView>(R.id.title)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.title))
        // The root must be a LinearLayout, or this cast throws ClassCastException.
        binding = CreatePinBinding(root = root as LinearLayout, message = message, pin = pin, pinViewKeysContainer = pinViewKeysContainer, title = title)

        // pin and binding.pin are the same view. The keypad is populated from the root, and the
        // PIN view then gets the listener.
        pin.populateKeypad(binding.root)
        binding.pin.setOnPinEnteredListener(pinListener)

        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Voice-over runs only on Android TV devices. It passes the title text, a comma and the
        // message text to listToSpacedString.
        if (AppManager.getDeviceType() == DeviceType.ANDROID_TV) {
            AppManager.getMainController().voiceOver.announce(StringUtils.listToSpacedString(binding.title.text, ",", binding.message.text))
        }
    }

    /**
     * A hand-built holder for the four views looked up in onCreateView, plus the root.
     */
    data class CreatePinBinding(
        val root: LinearLayout,
        val message: LocalizedTextView,
        val pin: TVCustomPinEditTextView,
        val pinViewKeysContainer: LinearLayout,
        val title: LocalizedTextView
    )
}
