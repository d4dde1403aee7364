package app.parental

import com.symerex.client.connect.core.parental.CustomPinEditTextView

/**
 * The confirmed PIN is sent as the account's new PIN; the use case reports back through the
 * fragment's view callbacks.
 */
class PinEnteredListener(private val fragment: ConfirmPinFragment) : CustomPinEditTextView.OnPinEnteredListener {
    override fun onQueryChanged(pin: String) {
        fragment.parentalControlsUseCase.performUpdatePin(pin)
    }
}
