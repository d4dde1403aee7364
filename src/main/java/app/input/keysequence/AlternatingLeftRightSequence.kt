package app.input.keysequence

import android.app.Activity
import android.view.KeyEvent

/**
 * Alternating left-right key sequence.
 */
class AlternatingLeftRightSequence(activity: Activity) : KeySequence(
    keys = listOf(
        KeyEvent.KEYCODE_DPAD_LEFT,
        KeyEvent.KEYCODE_DPAD_RIGHT,
        KeyEvent.KEYCODE_DPAD_LEFT,
        KeyEvent.KEYCODE_DPAD_RIGHT,
        KeyEvent.KEYCODE_DPAD_LEFT,
        KeyEvent.KEYCODE_DPAD_RIGHT
    )
)
