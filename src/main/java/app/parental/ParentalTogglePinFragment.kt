/*
 * Asks for the PIN that turns parental controls on or off for the active profile. onStart picks an
 * enable or a disable title and message from the profile's current flag and, on Android TV, speaks
 * them. onViewCreated attaches the keypad and PIN listener and then calls initUseCase. When a PIN
 * is entered, the listener stores it in newPin and sets the error title, and doUseCase passes it
 * to performTogglePin. The back key is caught here and runs backKeyListener, which goes back to
 * the settings menu on Android TV and pops just this screen on other devices.
 */
package app.parental

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.connect.component.ConnectComponentImpl
import com.fortcollins.tv.platform.R
import com.fortcollins.tv.platform.databinding.ParentalControlToggleFragmentBinding
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.DispatchRunnable
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.settings.SettingsMenuFragment
import com.symerex.client.connect.core.parental.CustomPinEditTextView
import com.symerex.client.connect.tv.settings.parental.TVCustomPinEditTextView
import com.symerex.client.util.StringUtils

class ParentalTogglePinFragment : PinBaseFragment() {
    /**
     * Stays null until onCreateView creates it, and handleKeyUp checks for that null before
     * running it.
     */
    private var backKeyListener: DispatchRunnable? = null
    private val pinEnteredListener =
        CustomPinEditTextView.OnPinEnteredListener { maybeOldPin: String ->
            errorTitle = R.string.disable_pin_error_disabling_parental_controls
            newPin = maybeOldPin
            doUseCase()
        }
    override fun getTitle(): String {
        return "Toggle Parental Controls"
    }

    /** Toggles parental controls with [newPin]; once done, this screen is popped. */
    override fun doUseCase() {
        // newPin is non-null here only because the listener assigns it just before calling; a call
        // made while newPin is null throws.
        parentalControlsUseCase.performTogglePin(newPin!!, DispatchRunnable(this, 13))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        //prevents the parent from handling the key events
        handlesKeys = false
        // handleKeyUp calls run() on this wrapper directly rather than going through any
        // dispatcher.
        backKeyListener = DispatchRunnable({
            // On Android TV, back pops every screen down to SettingsMenuFragment; on other devices
            // it pops only the current screen.
            if (AppManager.getDeviceType() === DeviceType.ANDROID_TV) {
                (uiFragmentInterface as FragmentNavigator).popToFragmentOfClass(SettingsMenuFragment::class.java)
            } else {
                val isTablet = AppManager.getDeviceType() === DeviceType.TABLET
                (uiFragmentInterface as FragmentNavigator).popAndShowUIFragment()
            }
        }, 12)
        val root = inflater.inflate(R.layout.parental_control_toggle_fragment, container, false)
        binding = ParentalControlToggleFragmentBinding.bind(root)
        return root
    }

    /** Back runs [backKeyListener], which leaves the PIN screen for the settings; other keys go to the parent. */
    override fun handleKeyUp(event: KeyEvent): Boolean {
        // Back is consumed by returning true, so the parent never sees it; other keys, and a back
        // press that arrives before onCreateView, fall through to super.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && backKeyListener != null) {
            backKeyListener!!.run()
            return true
        }
        return super.handleKeyUp(event)
    }

    override fun onStart() {
        super.onStart()

        // update the titles..
        val profileStore: ProfileManager =
            (AppManager.getAppDependencies() as ConnectComponentImpl).profileManager
        val profile = profileStore.activeProfile
        val config = (AppManager.getAppDependencies() as ConnectComponentImpl).networkConfig
        // With no active profile, the title and message keep their layout defaults.
        if (profile != null) {
            // For example, when parental_control_enabled is true the screen shows the disable
            // title and description, because entering the PIN switches controls off.
            if (profile.account.parental_control_enabled) {
                binding.txtParentalControlTitle.text = config
                    .getResolvedString(R.string.disable_parental_controls_title)
                binding.txtParentalControlMsg.text = config
                    .getResolvedString(R.string.disable_parental_controls_description)
            } else {
                binding.txtParentalControlTitle.text = config
                    .getResolvedString(R.string.enable_parental_controls_title)
                binding.txtParentalControlMsg.text = config
                    .getResolvedString(R.string.enable_parental_controls_description)
            }
        }

        // If the platform is TV...
        if (AppManager.getDeviceType() === DeviceType.ANDROID_TV) {
            // The title and message are announced together, joined by a comma.
            AppManager.getMainController().voiceOver
                .announce(
                    StringUtils.listToSpacedString(
                        binding.txtParentalControlTitle.text,
                        ",",
                        binding.txtParentalControlMsg.text
                    )
                )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // wire in the pin view..
        pinEntryView = binding.parentalControlPinTxt
        // populateKeypad is given the inflated root, so it has to run here, after the view exists.
        pinEntryView.populateKeypad(view)
        pinEntryView.setOnPinEnteredListener(pinEnteredListener)
        initUseCase()
    }

    /**
     * Assigned in onCreateView; onStart and onViewCreated read it and throw if it is not yet set.
     */
    private lateinit var binding: ParentalControlToggleFragmentBinding

    companion object {
        const val ZERO_INDEX = 0
    }
}
