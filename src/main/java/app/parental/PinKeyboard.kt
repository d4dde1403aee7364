package app.parental

import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.parental.CustomPinEditTextView

/**
 * The constructor throws if the container has no keys container with the expected ID.
 */
class PinKeyboard
/**
 * Keyboard for entering a PIN into the given PIN text view.
 *
 * @param containerView the view which contains the PIN keys container
 * @param pinView       the view which represents the pin entered
 */
    (containerView: View, pinView: CustomPinEditTextView) {
    lateinit var pinView: CustomPinEditTextView
    lateinit var context: Context
        private set
    lateinit var inflater: LayoutInflater
    val keysContainer: LinearLayout
    val keyListener = KeyDispatchListener(this)

    init {
        this.pinView = pinView
        context = containerView.context
        inflater = LayoutInflater.from(context)

        //the keys container
        keysContainer = containerView.findViewById<View>(R.id.pin_view_keys_container) as LinearLayout
    }

    /**
     * This class catches the keypress of an individual valid PIN number character
     * or a back space (corresponding generically to the delete key on the keyboard here)
     * and handles it appropriately.
     */
    class KeyDispatchListener constructor(private val keyboard: PinKeyboard) : View.OnKeyListener, View.OnClickListener {
        /** An on-screen key was clicked: its tag is the key; a digit is typed, any other key (delete) clears the PIN. */
        override fun onClick(view: View) {
            val key = view.tag as? String ?: return
            if (key.length == 1 && key[0].isDigit()) keyboard.pinView.text.append(key) else keyboard.pinView.text.clear()
        }


        override fun onKey(originalView: View?, keyCode: Int, event: KeyEvent): Boolean {
            // The length is read before the action check, so it is the length at key-up time.
            val currentPinLen = keyboard.pinView.text.length
            if (event.action != KeyEvent.ACTION_UP) {
                return false
            }
            val pinView = keyboard.pinView
            if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                val offset = KeyEvent.KEYCODE_0
                pinView.text.append((keyCode - offset).toString())
                return true
            } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (currentPinLen > 0) {
                    // Delete clears the whole PIN rather than removing one digit. The key is
                    // consumed even when the PIN is already empty.
                    pinView.text.clear()
                }
                return true
            }
            return false
        }
    }
}
