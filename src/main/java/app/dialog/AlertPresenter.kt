/*
 * Shows BaseAlertDialog models as MobiAlert dialogs, one at a time, keeping its shared state in
 * PendingAlertState. show first routes alerts that have no activity to AlertManager's queue and
 * moves itself onto the main thread. It then queues, displays or drops the alert, depending on
 * whether one is already showing. Displaying wires button, dismiss, cancel and show listeners,
 * plus lifecycle and network listeners that can force-dismiss the alert. AlertDismissListener
 * later posts the next entry of pendingAlerts back into show, while dismiss disables alerts before
 * closing the current dialog.
 */
package app.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.DeviceType
import java.util.ArrayDeque
import com.symerex.client.connect.core.util.NetworkManager
import com.symerex.client.connect.core.lifecycle.LifecycleListener
import com.symerex.client.util.StringUtils

/**
 * This class presents generic alerts to the user at the top stack element.
 * and queues any alerts which cannot be shown currently.
 *
 * @see BaseAlertDialog
 */
class AlertPresenter {

    /**
     * Runs on the main looper. It is used to repost show onto the UI thread and to delay queued
     * alerts after a dismiss.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Queue of alerts alerts
     */
    val pendingAlerts = ArrayDeque<BaseAlertDialog>()
    /**
     * Taken from the app dependencies at construction. It adds and removes the keepScreenOn
     * network listener.
     */
    val networkManager: NetworkManager

    /**
     * Shared by every presenter. AlertShowListener notifies each entry whenever an alert appears.
     */
    companion object {
        // alerts shown listeners
        val alertListeners = ArrayList<AlertShownListener>()
    }

    /**
     * Requires getAppDependencies to return a ConnectComponentImpl; any other type makes the cast
     * throw.
     */
    init {
        val componentImpl = AppManager.getAppDependencies() as ConnectComponentImpl
        networkManager = componentImpl.networkManager
    }

    /**
     * Attempts to dismiss the alert. Use this to force dismiss the current alert. Note this has no affect unless a dialog is currently showing but may be used to
     * turn keep screen on alerts off
     */
    fun dismiss() {
        PendingAlertState.currentDialog?.run {
            isShowing
        }
        // disable alerts
        PendingAlertState.alertsEnabled = false
        // alertsEnabled is cleared before the dialog is dismissed, so the resulting
        // AlertDismissListener skips the caller's dismiss listener and the fatal close-app
        // broadcast. Only the next displayed alert sets the flag back to true.
        PendingAlertState.foregroundListener?.run(AppManager.lifecycle::removeListener)
        PendingAlertState.foregroundListener = null
        PendingAlertState.networkListener?.run(networkManager::removeNetworkChangeListener)
        PendingAlertState.networkListener = null
        PendingAlertState.currentDialog?.run {
            dismiss()
        }
    }

    /**
     * Presents an [BaseAlertDialog] through this method.
     *
     * @param newDialog the dialog to present
     * @param activity the activity to present from, may be null.
     */
    fun show(newDialog: BaseAlertDialog, activity: Activity?) {
        // With no activity, an alert is accepted when nothing is showing or when it has
        // dismissOnTouchOutside. It goes to the queue subject if that has observers, otherwise to
        // the queue's pending list. A rejected alert only fires its closeListener.
        EventHub.getInstance().debug("Alert", "Request to show alert: $newDialog")

        // no activity, hold the alert until there is a valid activity
        if (activity == null) {
            // only add if we are not showing or if dialog is show on outside click
            val acceptAlert = !PendingAlertState.dialogShowing || newDialog.dismissOnTouchOutside

            if (acceptAlert) {
                // if no activity, queue the alert.
                val alertQueue = AlertManager.getInstance().queue
                val subject = alertQueue.subject
                if (subject.hasObservers()) {
                    subject.onNext(newDialog)
                } else {
                    alertQueue.pending.add(newDialog)
                }
            } else {
                newDialog.closeListener?.onDismiss()
                EventHub.getInstance().debug("Alert", "Dialog already showing, ignoring new alert: $newDialog")
            }

            return
        }

        // Move alert to UI thread if necessary
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post { show(newDialog, activity) }
            return
        }

        // alert is already showing, queue the new alert for later
        if (!activity.isDestroyed && PendingAlertState.dialogShowing && newDialog.dismissOnTouchOutside) {
            pendingAlerts.add(newDialog)
            EventHub.getInstance().debug("Alert", "Dialog is already shown, queuing new dialog: $this")
        } else if (!activity.isDestroyed && !PendingAlertState.dialogShowing) {
            // note the alert is showing
            PendingAlertState.dialogShowing = true
            // Re-enables alerts after a forced dismiss, so this alert's dismiss listener and fatal
            // handling run normally.
            PendingAlertState.alertsEnabled = true
            // resolve resource ids
            var message = newDialog.message
            // An id of -1 means the literal text is used; any other id replaces the text with the
            // resolved string. The same applies to the title below.
            if (newDialog.messageId != -1) { message =
                (AppManager.getAppDependencies() as ConnectComponentImpl).getNetworkConfig().getResolvedString(newDialog.messageId)
            }
            var title = newDialog.title
            if (newDialog.titleId != -1) { title =
                (AppManager.getAppDependencies() as ConnectComponentImpl).getNetworkConfig().getResolvedString(newDialog.titleId)
            }
            // The code is appended to the message when the message is non-empty, otherwise to a
            // non-empty title. For example, message "Playback failed" with code "E42" becomes
            // "Playback failed\nE42".
            if (StringUtils.isNotEmpty(message) && StringUtils.isNotEmpty(newDialog.code)) { message = "$message\n${newDialog.code}"
            } else if (StringUtils.isNotEmpty(title) && StringUtils.isNotEmpty(newDialog.code)) { title = "$title\n${newDialog.code}" }

            if (StringUtils.isNotEmpty(message) && AppManager.isTv()) { message = "$message\n"}

            // Joined as "title/message" and passed to AlertShowListener, which uses it as the
            // analytics screen name.
            val talkback = "$title/$message"

            val configResolver = (AppManager.getAppDependencies() as ConnectComponentImpl).getNetworkConfig()
            val logoResource = newDialog.iconId
            val viewResource = newDialog.customView

            val titleResource = newDialog.positiveButtonTextId
            val neutralResource = newDialog.neutralButtonTextId
            val buttonResource = newDialog.negativeButtonTextId
            val userCallback = newDialog.buttonListener
            val buttonQueueListener = AlertButtonListener(newDialog, this, userCallback)
            // hideTitle becomes the dialog's dismissOnButton flag below.
            val hasButtons = newDialog.hideTitle
            val trackNetwork = newDialog.trackNetwork

            // The two listeners are stored in PendingAlertState so that dismiss and
            // AlertDismissListener can unregister them. Either one closes the alert once the
            // network is back.
            if (newDialog.keepScreenOn) {
                // check for foreground to dismiss the alert
                val alertLifecycleListener = AlertLifecycleListener(this)
                PendingAlertState.foregroundListener = alertLifecycleListener
                AppManager.lifecycle.addListener(alertLifecycleListener)
                val alertNetworkListener = AlertNetworkListener(this)
                PendingAlertState.networkListener = alertNetworkListener
                networkManager.addNetworkChangeListener(alertNetworkListener)
            }
            // dismiss the alert when the app goes to the background
            val backgroundDismissListener = if (newDialog.allowCustomView) BackgroundDismissListener(newDialog, this) else null
            if (backgroundDismissListener != null) {
                AppManager.lifecycle.addListener(backgroundDismissListener)
            }
            val dialogDismissListener = AlertDismissListener(newDialog, this, activity)
            val builder = MobiAlert(activity)
            // build alert
            if (title != null) {
                builder.setTitle(title)
            }
            if (message != null) {
                builder.setMessage(message)
            }

            // A null or -1 id means the button is omitted. All three buttons share one
            // AlertButtonListener, which tells them apart by code.
            if (titleResource != null && titleResource != -1) {
                val titleText = configResolver.getResolvedString(titleResource)
                builder.setButton(DialogInterface.BUTTON_POSITIVE, titleText, buttonQueueListener)
            }
            if (neutralResource != null && neutralResource != -1) {
                val buttonText = configResolver.getResolvedString(neutralResource)
                builder.setButton(DialogInterface.BUTTON_NEUTRAL, buttonText, buttonQueueListener)
            }
            if (buttonResource != null && buttonResource != -1) {
                val buttonText = configResolver.getResolvedString(buttonResource)
                builder.setButton(DialogInterface.BUTTON_NEGATIVE, buttonText, buttonQueueListener)
            }
            /* sets listener for when dialog goes away */
            builder.setOnDismissListener { dialog ->
                backgroundDismissListener?.run(AppManager.lifecycle::removeListener)
                // The background listener is removed first, so a background event after the alert
                // has closed has no effect.
                dialogDismissListener.onDismiss(dialog)
            }
            builder.clickListener = buttonQueueListener
            if (viewResource != null) {
                builder.setView(viewResource)
            } else if (logoResource != null && logoResource != -1) {
                // A custom view takes precedence. Otherwise a non-negative iconId is inflated as a
                // layout for the dialog's view.
                builder.setView(LayoutInflater.from(activity).inflate(logoResource, null))
            }
            builder.dismissOnButton = hasButtons
            builder.trackNetwork = trackNetwork

            // Set before show, so AlertShowListener and the background listener find this dialog
            // through PendingAlertState.
            PendingAlertState.currentDialog = builder

            // Fatal alerts can never be cancelled. An outside touch cancels only when the alert is
            // also cancelable and has showCloseButton.
            val canCancel = !newDialog.fatal && newDialog.cancelable

            builder.setCancelable(canCancel)
            builder.setCanceledOnTouchOutside(canCancel && newDialog.showCloseButton)

            // Depends on cancelable alone, so a fatal cancelable alert still gets the listener
            // even though it cannot be cancelled.
            if (newDialog.cancelable) {
                builder.setOnCancelListener(AlertCancelListener(newDialog, 0))
            }
            builder.setOnShowListener(AlertShowListener(this, activity, builder, newDialog, talkback))
            // never attempt to create dialog if activity is destroyed
            if (!activity.isDestroyed) {
                // Shows the builder through the shared slot assigned just above.
                PendingAlertState.currentDialog?.run(AlertDialog::show)
                // Resolved title and message are written back to the model before being announced.
                // Title "Error" and message "Try again" give "Error\nTry again"; an empty title
                // announces the message alone.
                if (AppManager.getMainController().getVoiceOver().isAnnounceEnabled && AppManager.getDeviceType() !== DeviceType.FIRE_TV) {
                    newDialog.title = BaseAlertDialog.resolveText(newDialog.titleId, newDialog.title)
                    newDialog.message = BaseAlertDialog.resolveText(newDialog.messageId, newDialog.message)
                    AppManager.getMainController().getVoiceOver().announce((if (StringUtils.isNotEmpty(newDialog.title)) newDialog.title + "\n" else "") + if (StringUtils.isNotEmpty(newDialog.message)) newDialog.message else "")
                }
            } else {
                // note no longer showing
                PendingAlertState.dialogShowing = false
                // Resets the shared state so that later show calls are not treated as having a
                // dialog already up.
                PendingAlertState.currentDialog = null
            }
        } else { /* dialog visible, drop this request */
            // The dropped alert's closeListener is told, so its caller still receives a close
            // event.
            val dialogDismissListener = newDialog.closeListener
            dialogDismissListener?.onDismiss()
            EventHub.getInstance().debug("Alert", "Dialog is already shown, ignoring new dialog: $this")
        }
    }

    /**
     * Closes the current alert when the app goes to the background. It calls the alert's
     * dismissListener itself first, because owner.dismiss clears alertsEnabled and
     * AlertDismissListener then skips that call. It removes itself after one use.
     */
    private class BackgroundDismissListener(private val alert: BaseAlertDialog, private val owner: AlertPresenter) : LifecycleListener {

        override fun onBackground(isOnBackground: Boolean) {
            val dismissListener = alert.dismissListener
            val dialog = PendingAlertState.currentDialog
            if (dismissListener != null && dialog != null) {
                dismissListener.onDismiss(dialog)
            }
            owner.dismiss()
            AppManager.lifecycle.removeListener(this)
        }

        override fun onForeground(isFirstLaunch: Boolean, isReturnedFromPIPMode: Boolean) { /* no-op */
        }
    }
}
