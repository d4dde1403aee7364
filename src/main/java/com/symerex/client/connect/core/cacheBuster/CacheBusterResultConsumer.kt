package com.symerex.client.connect.core.cacheBuster

import app.cachebuster.CacheBusterPollingManager
import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import io.reactivex.rxjava3.functions.Consumer

/**
 * Receives the mapped cache buster value of one poll (false when the response was empty). A
 * value is kept as the EPG cache flush time, which the guide's program requests send as their
 * cache_buster parameter.
 */
class CacheBusterResultConsumer(private val manager: CacheBusterPollingManager) : Consumer<Any> {
    override fun accept(result: Any) {
        manager.logger.debug("Cache buster received: {}", result)
        val value = if (result is Number) result.toLong() else result.toString().toLongOrNull()
        if (value != null) {
            (AppManager.getAppDependencies() as ConnectComponentImpl).getUserPreferences().prefsEditor
                .putLong("epg_cache_flush_timestamp", value).apply()
        }
    }
}
