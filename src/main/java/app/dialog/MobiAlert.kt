/*
 * An AlertDialog that, while started, swaps the event hub's current content for an empty
 * ContentInfo. On stop it restores that content and the screen name. It can stop its buttons from
 * closing it by routing them to clickListener. It can also attach a network listener when shown,
 * which dismiss later unregisters from the network manager.
 */
package app.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import app.connect.component.ConnectComponentImpl
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.payload.ContentInfo

class MobiAlert(context: Context) : AlertDialog(context, R.style.FlavoredDialogTheme) {
    @kotlin.jvm.JvmField
    var trackNetwork = false
    @kotlin.jvm.JvmField
    internal var networkListener: DialogNetworkListener? = null
    @kotlin.jvm.JvmField
    var clickListener: DialogInterface.OnClickListener? = null
    @kotlin.jvm.JvmField
    var previousContent: ContentInfo? = null
    /**
     * When false, onCreate replaces the button handlers, so presses reach clickListener and the
     * dialog stays open.
     */
    @kotlin.jvm.JvmField
    var dismissOnButton = true
    @kotlin.jvm.JvmField
    var screenName = ""

    override fun dismiss() {
        EventHub.getInstance().debug("MobiAlert", "dismiss()")
        BaseAlertDialog.clearPending()
        super.dismiss()
        // Removes the listener from the network manager's state listeners and drops it, so a
        // second dismiss skips this block.
        if (networkListener != null) {
            (AppManager.appDependencies as ConnectComponentImpl).networkManager.stateListeners.remove(networkListener)
            networkListener = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must follow super.onCreate, because the AlertDialog buttons exist only after it.
        // clickListener must be set whenever dismissOnButton is false, since each handler
        // dereferences it with !!.
        if (!dismissOnButton) {
            EventHub.getInstance().debug("MobiAlert", "disable Dismiss on button press()")
            getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { clickListener!!.onClick(this, AlertDialog.BUTTON_POSITIVE) }
            getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener { clickListener!!.onClick(this, AlertDialog.BUTTON_NEUTRAL) }
            getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { clickListener!!.onClick(this, AlertDialog.BUTTON_NEGATIVE) }
        }
    }

    override fun onDetachedFromWindow() {
        EventHub.getInstance().debug("MobiAlert", "onDetachedFromWindow()")
        super.onDetachedFromWindow()
    }

    override fun onStart() {
        EventHub.getInstance().debug("MobiAlert", "onStart()")
        super.onStart()
        // Saved here and restored in onStop, so the screen and content that were current before
        // the dialog come back once it stops.
        screenName = EventHub.getInstance().screenViewInfo.ScreenName
        previousContent = EventHub.getInstance().currentContent
        EventHub.getInstance().currentContent = ContentInfo()
        // A dialog that starts while the app is in the background is recorded as needing user
        // interaction.
        if (!AppManager.lifecycle.isInForeground()) {
            EventHub.getInstance().devStartupInfo.setReqUserInteraction(true)
        }
        if (trackNetwork) {
            // Hand a network listener to the show listener
            val listener = DialogNetworkListener(this)
            // Replaces any show listener set earlier on this dialog.
            setOnShowListener(DialogNetworkShowListener(this, listener))
        }
    }

    override fun onStop() {
        EventHub.getInstance().debug("MobiAlert", "onStop()")
        super.onStop()
        EventHub.getInstance().currentContent = previousContent
        EventHub.getInstance().screenViewInfo.updateScreenName(screenName)
    }

    companion object {
        const val NO_FLAG = 0
    }
}
