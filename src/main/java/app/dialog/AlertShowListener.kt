/*
 * Finishes an alert once it is on screen. It tints the platform title dividers, and on TV styles
 * the buttons and moves focus to a default one. It then stores the dialog on the model, notifies
 * the model's show listener and every registered AlertShownListener, and tracks the analytics
 * screen under the "title/message" string.
 */
package app.dialog

import com.adobe.mobile.Analytics
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.ClientUtils

internal class AlertShowListener(private val owner: AlertPresenter,
                                 private val activity: Activity,
                                 private val dialog: AlertDialog,
                                 private val alertModel: BaseAlertDialog,
                                 private val screenName: String) : DialogInterface.OnShowListener {

    override fun onShow(dialogInterface: DialogInterface) {
        val id = activity.resources.getIdentifier("parentPanel", "id", "android")
        val alertTitle = dialog.findViewById<View>(id)
        // Dividers are looked up by name among android's ids. The safe calls leave the colour
        // unchanged when a divider is not found.
        val titleDivider = PendingAlertState.currentDialog?.findViewById<View>(activity.resources.getIdentifier("titleDivider", "id", "android"))
        titleDivider?.setBackgroundColor(ClientUtils.getColorCompat(activity, R.color.highlight))
        val titleDividerTop = PendingAlertState.currentDialog?.findViewById<View>(activity.resources.getIdentifier("titleDividerTop", "id", "android"))
        titleDividerTop?.setBackgroundColor(ClientUtils.getColorCompat(activity, R.color.highlight))

        // On TV, alerts with hasTitle give all three buttons padding, the btn background and one
        // shared focus listener that plays the scale-up and scale-down animations.
        if (alertModel.hasTitle && AppManager.isTv()) {
            val context = activity.applicationContext
            // Alert button styling
            val positive: Button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            val negative: Button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            val neutral: Button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
            AlertButtonStyler.applyPadding(positive)
            AlertButtonStyler.applyPadding(negative)
            AlertButtonStyler.applyPadding(neutral)
            positive.setBackgroundResource(R.drawable.btn)
            negative.setBackgroundResource(R.drawable.btn)
            neutral.setBackgroundResource(R.drawable.btn)
            val scaleUp = AnimationUtils.loadAnimation(context, R.anim.scale_up_alert_button_animation)
            // Together with isFillEnabled, fillAfter keeps a button at its end scale when the
            // animation finishes.
            scaleUp.fillAfter = true
            scaleUp.isFillEnabled = true
            val scaleDown = AnimationUtils.loadAnimation(context, R.anim.scale_down_alert_button_animation)
            scaleDown.fillAfter = true
            scaleDown.isFillEnabled = true
            val focusListener = FocusAnimationListener(scaleUp, scaleDown)
            positive.setOnFocusChangeListener(focusListener)
            negative.setOnFocusChangeListener(focusListener)
            neutral.setOnFocusChangeListener(focusListener)
            positive.requestFocus()
        }
        // TV set focus to default button
        if (AppManager.isTv()) {
            // A non-zero themeId is used as the button code to focus. For example, BUTTON_NEGATIVE
            // focuses the negative button; 0 falls back to positive. This overrides the focus
            // requested above.
            val theme = alertModel.themeId
            if (theme != 0) {
                val button = dialog.getButton(theme)
                button?.requestFocus()
            } else {
                val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                button?.requestFocus()
            }
        }
        alertModel.showListener?.onShow(dialog)
        // The model keeps this reference until AlertDismissListener clears it.
        alertModel.dialog = dialog
        // Alert shown listeners
        for (listener in AlertPresenter.alertListeners) {
            listener.alertShown(dialog)
        }
        Analytics.trackState(screenName, null)
    }
}
