/*
 * Implements the confirmation step of setting a new PIN. The screen builds its binding and keypad
 * in onCreateView and creates the use case in onViewCreated. Entered PINs go to
 * PinEnteredListener. Pressing back returns to CreatePinFragment. When the use case dismisses the
 * PIN prompt, a "PIN updated" dialog is shown.
 */
package app.parental

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.callback.CallbackDispatcher
import app.dialog.SimpleAlertDialog
import com.fortcollins.tv.platform.databinding.PinConfirmationLayoutBinding
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.settings.parental.TVCustomPinEditTextView

class ConfirmPinFragment : PinBaseFragment() {
    private lateinit var binding: PinConfirmationLayoutBinding
    private val pinListener = PinEnteredListener(this)

    /**
     * Handles key-up only. Back is consumed (returns true) and replaces this screen with a fresh
     * CreatePinFragment. Every other key returns false so that it can be handled elsewhere.
     */
    override fun handleKeyUp(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            val createNewPinFragment = CreatePinFragment()
            (uiFragmentInterface as FragmentNavigator).replaceUIFragment(createNewPinFragment)
            return true
        }

        return false
    }

    override fun getScreenName() = "Confirm PIN"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        handlesKeys = false
        // The inflated root is cast straight to LinearLayout. A layout with another root type
        // throws here.
        val root = inflater.inflate(R.layout.pin_confirmation_layout, container, false) as LinearLayout


        val pin: TVCustomPinEditTextView =  root.findViewById<TVCustomPinEditTextView>(R.id.pin)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.pin))
        val pageTitle: LocalizedTextView = root.findViewById<LocalizedTextView>(R.id.pin_confirmation_page_title)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.pin_confirmation_page_title))
        val pinViewKeysContainer: LinearLayout =
            root.findViewById<LinearLayout>(R.id.pin_view_keys_container)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.pin_view_keys_container))
        binding = PinConfirmationLayoutBinding(root, pageTitle, pin, pinViewKeysContainer)

        // pinEntryView is assigned here in onCreateView, so it is set before onViewCreated creates
        // the use case. The keypad is populated from the root view built above.
        pinEntryView = binding.pin!!
        pinEntryView.populateKeypad(root)
        pinEntryView.setOnPinEnteredListener(pinListener)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Announces the confirmation title. The binding exists here because onCreateView runs
        // before onStart.
        AppManager.getMainController().voiceOver.announce(binding.pinConfirmationPageTitle.getText().toString())
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Creates and wires the use case. Until this runs, parentalControlsUseCase is
        // uninitialised.
        initUseCase()
    }

    /**
     * Replaces the base class's empty prompt dismissal with a dialog that confirms the update. The
     * button callback goes to CallbackDispatcher, built with this fragment.
     */
    override fun dismissPinPrompt() {
        val buttonListener = CallbackDispatcher(this, 4)
        SimpleAlertDialog.SimpleAlertBuilder().apply {
            titleId = R.string.pin_updated_title
            messageId = R.string.pin_updated_alert_message
            hasTitle = true
            this.buttonListener = buttonListener
        }.showIn(activity)
    }

}
