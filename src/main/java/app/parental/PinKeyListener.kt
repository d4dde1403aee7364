/*
 * Types digits into a PIN keyboard's view when number-row or numpad keys are released.
 */
package app.parental

import android.view.KeyEvent
import android.view.View

class PinKeyListener internal constructor(private val pinKeyboard: PinKeyboard) : View.OnKeyListener {
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        val pinKeyboard = pinKeyboard
        if (event.action == KeyEvent.ACTION_UP) {
            val pinView = pinKeyboard.pinView
            val keyVal: Int
            // Digit keycodes are contiguous within each range, so subtracting the base keycode
            // gives the digit. KEYCODE_7 minus KEYCODE_0 gives 7, which is then appended to the
            // text.
            if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                keyVal = keyCode - KeyEvent.KEYCODE_0
                pinView.setText("" + pinView.text + keyVal)
                return true
            } else if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
                keyVal = keyCode - KeyEvent.KEYCODE_NUMPAD_0
                pinView.setText("" + pinView.text + keyVal)
                return true
            }
        }
        // Key-down events and non-digit keys are not consumed, so they reach other handlers.
        return false
    }
}
