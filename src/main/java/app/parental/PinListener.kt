package app.parental

import com.symerex.client.connect.core.parental.CustomPinEditTextView
import com.symerex.client.connect.tv.FragmentNavigator

/**
 * A complete new PIN moves on to the confirmation screen in place of this one.
 */
class PinListener(private val fragment: CreatePinFragment) : CustomPinEditTextView.OnPinEnteredListener {
    override fun onQueryChanged(pin: String) {
        (fragment.uiFragmentInterface as FragmentNavigator).replaceUIFragment(ConfirmPinFragment().apply { newPin = pin })
    }
}
