package app.input.keysequence

import android.view.KeyEvent

/**
 * Up-Up-Down-Down-Right-Left key sequence: ↑↑↓↓→←
 */
class UpUpDownDownSequence : KeySequence(
    keys = listOf(
        KeyEvent.KEYCODE_DPAD_UP,
        KeyEvent.KEYCODE_DPAD_UP,
        KeyEvent.KEYCODE_DPAD_DOWN,
        KeyEvent.KEYCODE_DPAD_DOWN,
        KeyEvent.KEYCODE_DPAD_RIGHT,
        KeyEvent.KEYCODE_DPAD_LEFT
    )
)
