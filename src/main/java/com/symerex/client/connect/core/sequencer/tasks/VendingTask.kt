/*
 * Base for startup tasks that refresh vending purchases, where each subclass decides through
 * shouldWaitForRefresh whether to wait. Without waiting, execute completes the task at once and
 * the refresh outcome is ignored. With waiting, a successful refresh completes the task through
 * CompleteIfRefreshedAction, and a failure goes to reportError. reportError publishes an
 * ErrorEvent, logs the error and shows an alert. Dismissing that alert fails the task through
 * VendingDismissListener.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import app.callbacks.MultiCallback
import app.dialog.AlertBuilder
import app.dialog.SimpleAlertDialog
import app.errors.ErrorCodeBuilder
import app.localization.LocalizedStrings
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.error.ErrorEvent
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.rest.RestUtil
import com.symerex.client.vending.VendingManager
import com.symerex.client.vending.error.VendingException
import io.reactivex.rxjava3.functions.Consumer

/**
 * Task class which will be used by the Sequencer.
 * This class will attempt to refresh the subscription information from the Vending Manager.
 * If the refresh fails while the task waits for it, a standard alert will be displayed.
 */
abstract class VendingTask(
    protected val vendingManager: VendingManager,
    private val dictionary: LocalizedStrings,
    context: Context
) : SequencerTask(context) {

    /**
     * Indicates if the task should wait for the refresh to complete.
     * If it does not, it should simply execute the refresh and complete the task
     */
    abstract fun shouldWaitForRefresh(): Boolean

    open fun reportError(context: Context, e: Throwable) {
        var code = ""
        val isVendingException = e is VendingException
        // networkError is compared with true, so a null flag counts as no network error and
        // produces the system error event.
        if (isVendingException && (e as VendingException).networkError == true) {
            EventHub.getInstance().publish(
                ErrorEvent(
                    "Generic network error",
                    context.getString(R.string.obe_server_error_logging),
                    "Network Error",
                    EventHub.getInstance().currentContent
                )
            )
        } else {
            EventHub.getInstance().publish(
                ErrorEvent(
                    "Vending failed",
                    "Vending/Subscriptions failed to initialize",
                    "System Error",
                    EventHub.getInstance().currentContent
                )
            )
        }

        // Update error details
        if (isVendingException && (e as VendingException).errorCode != null) {
            // The alert body takes the VendingException's error code, or "" when it has none or e
            // is another exception type.
            code = e.errorCode!!
        }
        EventHub.getInstance().error("Startup Sequence", "Vending Exception while Sign-in status changed: $e")
        val errMessage = dictionary.getFormattedString(R.string.vending_error_body, code)
        // When RestUtil finds a diagnostic code, it becomes the subcode of a "NET" error code
        // shown on the alert; otherwise the alert shows no code.
        val vendingErrorCode = RestUtil.diagnosticCode(e)
        val errorCode: String?
        if (vendingErrorCode != null) {
            val errDetails: ErrorCodeBuilder = ErrorCodeBuilder("NET")
            errDetails.subcode = vendingErrorCode.toInt()
            errDetails.recordError(e)
            errorCode = errDetails.describe()
        } else {
            errorCode = null
        }

        val builder: AlertBuilder = SimpleAlertDialog.SimpleAlertBuilder()
        builder.titleId = R.string.server_error_title
        builder.message = errMessage
        builder.setCode(errorCode)
        builder.dismissListener = VendingDismissListener(this, errMessage)
        // The close listener receives the same message through MultiCallback case 7.
        builder.closeListener = MultiCallback(7, this, errMessage)
        builder.showWithoutActivity()
    }

    override fun execute() {
        val waitForRefresh = shouldWaitForRefresh()
        EventHub.getInstance()
            .info("VendingManager", " Updating Vending from task " + javaClass.simpleName + " Waiting for refresh: " + waitForRefresh)
        vendingManager.purchases.refresh().subscribe(
            CompleteIfRefreshedAction(waitForRefresh, this),
            VendingErrorHandler(waitForRefresh, this)
        )
        // Completing here, after subscribing, means a task that does not wait finishes before the
        // refresh ends.
        if (!waitForRefresh) {
            taskComplete()
        }
    }

    /**
     * Reports only when the task waited; a failure in a task that did not wait is dropped here.
     */
    class VendingErrorHandler(private val shouldReport: Boolean, private val owner: VendingTask) : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            if (shouldReport) {
                owner.reportError(owner.context, throwable)
            }
        }
    }

}
