/*
 * Builds the numeric keypad for the TV PIN entry view. populateKeypad wraps the given container in
 * a PinKeyboard, then inflates one key layout for each entry of a string-array resource. Each
 * button is wired to the keyboard's shared click listener and to its own PinKeyListener. Focus
 * moves to the keys container only after every key has been added. The constructors only forward
 * to the superclass.
 */
package com.symerex.client.connect.tv.settings.parental

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import app.connect.component.ConnectComponentImpl
import app.parental.PinKeyListener
import app.parental.PinKeyboard
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.parental.CustomPinEditTextView
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.util.StringUtils

/**
 * Pin entry view whose numeric keypad is built from buttons for remote control navigation.
 */
class TVCustomPinEditTextView : CustomPinEditTextView {

    /**
     * Fills the keypad container with one button per key.
     *
     * @param keypadContainer container that will hold the numeric keypad
     */
    fun populateKeypad(keypadContainer: View) {
        // The PinKeyboard supplies the context, inflater, keys container and click listener used
        // by every key below.
        val pkb = PinKeyboard(keypadContainer, this)

        // The cast throws ClassCastException if appDependencies is not a ConnectComponentImpl.
        val resolver = AppManager.appDependencies as ConnectComponentImpl
        val networkConfig = resolver.networkConfig
        val deleteLabel = networkConfig.getResolvedString(R.string.accessibility_delete)
        val abbreviatedDelete = networkConfig.getResolvedString(R.string.delete_abbreviated)
        // The trailing "button" wording for screen readers is added only on Android TV; on other
        // device types the suffix is an empty string.
        val accessibilityButton = if (AppManager.getDeviceType() == DeviceType.ANDROID_TV) {
            networkConfig.getResolvedString(R.string.accessibility_button)
        } else {
            ""
        }
        // The order of this resource array decides the order in which the buttons are added to the
        // container.
        val number_keys = pkb.context.resources.getStringArray(R.array.pin_view_input_keys_array)
        for (number_key in number_keys) {
            val numberKeyLayout: View = pkb.inflater.inflate(R.layout.number_key_layout, null, false)

            val pinViewInputLayout = numberKeyLayout.findViewById<LinearLayout>(R.id.pin_view_input_layout)

            val pinViewInputBtn = numberKeyLayout.requireViewById<Button>(R.id.pin_view_input_btn)
            pinViewInputBtn.text = number_key
            // The tag holds the same raw key string as the text, even for the delete key.
            pinViewInputBtn.tag = number_key
            // replace the abbreviated delete key with the full word for accessibility
            val keysElement = if (abbreviatedDelete.equals(
                    number_key,
                    ignoreCase = true
                )
            ) deleteLabel else number_key
            // For a key that equals the abbreviated delete string in any letter case, the
            // description starts with the full delete label; every other key starts with its own
            // text.
            pinViewInputBtn.contentDescription = StringUtils.concat(keysElement, ",", accessibilityButton)
            pinViewInputBtn.setOnClickListener(pkb.keyListener)
            // All buttons share one click listener, but each gets its own PinKeyListener, and all
            // of these wrap the same PinKeyboard.
            pinViewInputBtn.setOnKeyListener(PinKeyListener(pkb))

            // If keysContainer is null, the safe call skips the add, so the key never appears.
            pkb.keysContainer?.addView(pinViewInputLayout)
        }

        // Move focus to the keypad.
        pkb.keysContainer?.requestFocus()
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)
}
