package misc

import com.adobe.mobile.Analytics
import android.app.AlertDialog
import android.widget.CheckBox
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent
import com.symerex.client.connect.mobile.AutoDateTimeToggleListener
import com.symerex.client.util.TimeUtils
import app.connect.component.ConnectComponentImpl
import app.dialog.BaseAlertDialog
import ly.count.android.sdk.ModuleLog

/**
 * Implements several unrelated callbacks; [type] selects the behaviour where they share a method.
 */
class Dispatcher(val type: Int)
    : ModuleLog.LogCallback, BaseAlertDialog.ShowListener {
    // The roles R8 merged in from library lambdas (media3 extractor factory and loader release,
    // the datatransport event store, Fresco cache sizes and bitmap pairs) have no call site here;
    // the libraries run them.

    /**
     * Cutoff sits 30 seconds before now in whole seconds, scaled to ms; at 1000 seconds it gives
     * 970000.
     */
    companion object {
        @JvmStatic
        fun getCutoffMillis(): Long {
            // 30 seconds before now, in milliseconds
            return (TimeUtils.currentTimeSeconds() - 30L) * 1000L
        }
    }

    /**
     * Maps each SDK log level onto the EventHub call of the same severity under one tag; any other
     * level is dropped.
     */
    override fun LogHappened(message: String, logLevel: ModuleLog.LogLevel) {
        when (logLevel) {
            ModuleLog.LogLevel.Verbose -> EventHub.getInstance().verbose("CountlySdk", message)
            ModuleLog.LogLevel.Info -> EventHub.getInstance().info("CountlySdk", message)
            ModuleLog.LogLevel.Debug -> EventHub.getInstance().debug("CountlySdk", message)
            ModuleLog.LogLevel.Warning -> EventHub.getInstance().warn("CountlySdk", message)
            ModuleLog.LogLevel.Error -> EventHub.getInstance().error("CountlySdk", message)
            else -> {}
        }
    }

    override fun onShow(dialog: AlertDialog?) {
        // type 10 sets up the don't-show-again checkbox; every other type only records a Delete
        // Profile screen view.
        when (type) {
            10 -> {
                // Throws if dialog is null.
                val alertDialog = dialog!!.findViewById<CheckBox>(R.id.dialog_checkbox)!!

                // The cast only holds when the app dependencies are a ConnectComponentImpl.
                val connectConfig = (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig()
                alertDialog.hint = connectConfig.getResolvedString(R.string.do_not_show_again)
                alertDialog.setOnCheckedChangeListener(AutoDateTimeToggleListener())
            }
            else -> {
                Analytics.trackState("Delete Profile", null)
                EventHub.getInstance().publish(ViewedScreenEvent("Delete Profile"))
            }
        }

    }
}
