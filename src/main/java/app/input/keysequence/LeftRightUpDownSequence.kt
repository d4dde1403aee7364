package app.input.keysequence

import android.app.Activity
import android.view.KeyEvent

/**
 * Left-Right-Up-Up-Down-Down key sequence.
 */
class LeftRightUpDownSequence(activity: Activity) : KeySequence(
    keys = listOf(
        KeyEvent.KEYCODE_DPAD_LEFT,
        KeyEvent.KEYCODE_DPAD_RIGHT,
        KeyEvent.KEYCODE_DPAD_UP,
        KeyEvent.KEYCODE_DPAD_UP,
        KeyEvent.KEYCODE_DPAD_DOWN,
        KeyEvent.KEYCODE_DPAD_DOWN
    )
)
