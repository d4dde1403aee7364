package com.symerex.client.connect.core.sequencer.tasks

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.UpgradeManager
import com.symerex.client.connect.mobile.ForceUpgradeActivity
import com.symerex.client.rest.CoreAPI

/**
 * Startup task that asks the back end whether this app version may still run (app_check.json).
 * The answer is kept in UpgradeManager; a forced upgrade opens the upgrade screen and holds the
 * start there, since that screen leaves the app.
 */
class AppCheckTask(context: Context?, private val coreApi: CoreAPI) : SequencerTask(context) {

    @SuppressLint("CheckResult")
    override fun execute() {
        val locale = context.resources.configuration.locale
        coreApi.checkForAppUpgrade(
            ClientUtils.getAppVersionName(context),
            locale.language + "_" + locale.country,
            Build.MODEL,
            Build.VERSION.RELEASE,
            "android",
            AppManager.getDeviceModel(),
            Build.MANUFACTURER,
            Build.BRAND,
            locale.language
        ).subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ check ->
                UpgradeManager.getInstance().upgradeCheck = check
                if ("forced_upgrade".equals(check.action, ignoreCase = true)) {
                    EventHub.getInstance().info("AppCheckTask", "Forced upgrade required")
                    context.startActivity(Intent(context, ForceUpgradeActivity::class.java))
                } else {
                    taskComplete()
                }
            }, {
                EventHub.getInstance().error("AppCheckTask", "App check failed: $it")
                onAppCheckFailed()
            })
    }

    fun onAppCheckFailed() {
        taskError(SimpleException(ErrorType.GENERIC_ERROR, "App Check Failed"))
    }

    /** Always false: every start asks again. */
    override fun isCompleted(): Boolean = false
}
