/*
 * Implements the first step of changing the parental PIN. The fragment builds its view binding by
 * hand, wires the keypad, and sends each entered PIN to the use case for verification. The
 * listener is set before initUseCase runs, but it only reads the use case when a PIN is entered.
 * When the use case view reports the PIN changed, this screen gives way to CreatePinFragment.
 */
package app.parental

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.dispatch.ActionDispatcher
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.settings.parental.TVCustomPinEditTextView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.parental.CustomPinEditTextView
import com.fortcollins.tv.platform.databinding.TvFullViewUpdatePinFragmentBinding

class ChangePinFragment : PinBaseFragment() {
    private lateinit var binding: TvFullViewUpdatePinFragmentBinding
    /**
     * parentalControlsUseCase is lateinit and is set only in initUseCase. A PIN that arrives
     * before onViewCreated has run would throw.
     */
    private val pinListener = CustomPinEditTextView.OnPinEnteredListener { pin -> parentalControlsUseCase.verifyPin(pin) }

    override fun getScreenName(): String {
        return "Change PIN"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        initialized = false
        handlesKeys = false

        val root = inflater.inflate(R.layout.tv_full_view_update_pin_fragment, container, false)
        // Each lookup throws a NullPointerException that names the missing resource. A layout
        // without one of these views fails when the view is created, not later.
        val pageTitle: LocalizedTextView = root.findViewById<LocalizedTextView>(R.id.change_pin_page_title)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.change_pin_page_title))
        val pin: TVCustomPinEditTextView = root.findViewById<TVCustomPinEditTextView>(R.id.pin)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.pin))
        val pinViewKeysContainer: LinearLayout =
            root.findViewById<LinearLayout>(R.id.pin_view_keys_container)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.pin_view_keys_container))
        // The layout root must be a LinearLayout, or this cast throws ClassCastException.
        val sroot = root as LinearLayout
        binding = TvFullViewUpdatePinFragmentBinding(sroot, pageTitle, pin, pinViewKeysContainer)

        return sroot
    }

    override fun onStart() {
        super.onStart()
        // The binding is set in onCreateView, which the fragment lifecycle runs before onStart, so
        // the title is already available to announce.
        AppManager.getMainController().voiceOver.announce(binding.changePinPageTitle.text.toString())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // pinEntryView is set here, before initUseCase. This gives the base class error dialogs a
        // view to return focus to.
        pinEntryView = binding.pin
        pinEntryView.populateKeypad(view)
        pinEntryView.setOnPinEnteredListener(pinListener)

        initUseCase()
        ClientUtils.hideKeyboard(pinEntryView)
    }

    /**
     * Replaces this screen rather than pushing on top of it, so the old-PIN step is not kept under
     * the new-PIN screen.
     */
    override fun onPinChanged() {
        val newPinFragment = CreatePinFragment()
        (uiFragmentInterface as FragmentNavigator).replaceUIFragment(newPinFragment)
    }
}
