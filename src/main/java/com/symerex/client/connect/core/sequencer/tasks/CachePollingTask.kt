/*
 * Starts or restarts cache-buster polling as a sequencer step, using an interval in seconds read
 * from the client config. execute stores that interval in a companion field shared by all
 * instances and disposes the manager's current polling subscription. For an interval inside the
 * allowed range, it then subscribes a new interval stream on the IO scheduler, which feeds
 * CacheBusterFetcher and sends errors to CacheBusterErrorConsumer. isCompleted compares the stored
 * interval with the current config value, so the step counts as done until that value changes.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.cacheBuster.CacheBusterFetcher
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import app.connect.component.ConnectComponentImpl
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import io.reactivex.rxjava3.internal.functions.Functions
import com.symerex.client.connect.core.cacheBuster.CacheBusterErrorConsumer
import java.util.concurrent.TimeUnit

class CachePollingTask(context: Context?, val clientConfig: ClientConfig) : SequencerTask(context) {

    companion object {
        @JvmField
        var cachePollingSeconds: Int? = 0
    }

    override fun isCompleted(): Boolean {
        val seconds = clientConfig.getInt("enable_cache_buster_polling_sec")
        // The field starts at 0, so a config value of 0 counts as completed before execute ever
        // runs; with 600 configured the first check is false, and after execute stores 600 it is
        // true.
        return cachePollingSeconds != null && seconds == cachePollingSeconds
    }

    override fun execute() {
        val seconds = clientConfig.getInt("enable_cache_buster_polling_sec")
        cachePollingSeconds = seconds

        val manager = (AppManager.component as ConnectComponentImpl).appDependencies.cacheBusterPollingManager.get()
        val logger = manager.logger
        logger.info("startCachePolling()")
        logger.info("stopCachePolling()")
        val observer = manager.pollingObserver
        if (observer != null) {
            observer.dispose()
        }
        // Cleared before the range check so that an out-of-range interval, such as 60, leaves no
        // subscription on the manager.
        manager.pollingObserver = null
        // polling only runs for periods from 3 minutes up to one hour
        if (seconds in 180..3600) {
            // With an initial delay of 0 the first fetch runs at once; for 600 the fetches fall at
            // 0, 600, 1200 seconds and so on.
            manager.pollingObserver = io.reactivex.rxjava3.core.Observable.interval(0L, seconds.toLong(), TimeUnit.SECONDS).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .subscribe(CacheBusterFetcher(manager, seconds), CacheBusterErrorConsumer(manager), Functions.EMPTY_ACTION)
        }

        taskComplete()
    }
}
