package app.parental

import com.symerex.client.connect.core.parental.CustomPinEditTextView

/**
 * The confirmed PIN is sent as the account's new PIN when it matches the one entered first; the use
 * case reports back through the fragment's view callbacks. A mismatch shows the wrong-PIN error.
 */
class PinEnteredListener(private val fragment: ConfirmPinFragment) : CustomPinEditTextView.OnPinEnteredListener {
    override fun onQueryChanged(pin: String) {
        if (pin != fragment.newPin) {
            fragment.showWrongPinError()
            return
        }
        fragment.parentalControlsUseCase.performUpdatePin(pin)
    }
}
