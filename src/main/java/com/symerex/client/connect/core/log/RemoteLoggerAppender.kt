/*
 * Forwards log4j events to RemoteLogger. Construction configures one process-wide RemoteLogger
 * builder from resources and client config and then builds it, so the appender created last sets
 * the values used. append filters each event by category, prefixes the thread name, attaches a
 * copy of the base log fields and sends the event under a level name when RemoteLoggingManager
 * enables that level. close schedules a background action and does not wait for it.
 */
package com.symerex.client.connect.core.log

import android.content.Context
import app.callback.SearchCallbacks
import app.connect.component.ConnectComponentImpl
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.lifecycle.SessionTask
import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager
import com.symerex.client.rest.data.remotelogging.RemoteLoggingConfigData
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import org.apache.log4j.Level
import org.apache.log4j.spi.LoggingEvent
import rx.functions.Actions
import rx.schedulers.Schedulers

/**
 * Direct log appender to RemoteLogger
 */
class RemoteLoggerAppender(context: Context) : org.apache.log4j.AppenderSkeleton() {
    override fun append(loggingEvent: LoggingEvent) {
        // Once a remote config exists, only its exclusion_list is checked, against the lowercased
        // category; SKIP_TAGS applies only while config is null and is matched case-sensitively.
        // Example: "ServerClock" is dropped before config loads, but afterwards only if the list
        // contains "serverclock".
        if (RemoteLoggingManager.config != null) {
            if (RemoteLoggingManager.config?.exclusion_list
                    ?.contains(loggingEvent.categoryName.lowercase(Locale.ROOT)) == true) {
                return
            }
        } else if (SKIP_TAGS.contains(loggingEvent.categoryName)) {
            return
        }
        // A null message falls back to the rendered text, so thread main logging "hi" gives "main
        // thread - hi".
        val message = "${loggingEvent.threadName} thread - " + (loggingEvent.message ?: loggingEvent.renderedMessage)

        // Make a copy so that original is unchanged
        val metadata = Collections.unmodifiableMap(HashMap(RemoteLoggingManager.baseLogFields))

        // Forward to RemoteLogger, mapping the log4j level integers to level names
        when (loggingEvent.getLevel().toInt()) {
            // A level value other than these five is not forwarded, and each branch also needs its
            // level enabled; 30000 is sent as "warning", not "warn".
            40000 -> if (RemoteLoggingManager.isLevelEnabled(RemoteLoggingConfigData.LogLevel.error)) RemoteLogger.logEvent(loggingEvent.categoryName, message, "error", System.currentTimeMillis(), metadata)
            10000 -> if (RemoteLoggingManager.isLevelEnabled(RemoteLoggingConfigData.LogLevel.debug)) RemoteLogger.logEvent(loggingEvent.categoryName, message, "debug", System.currentTimeMillis(), metadata)
            20000 -> if (RemoteLoggingManager.isLevelEnabled(RemoteLoggingConfigData.LogLevel.info)) RemoteLogger.logEvent(loggingEvent.categoryName, message, "info", System.currentTimeMillis(), metadata)
            30000 -> if (RemoteLoggingManager.isLevelEnabled(RemoteLoggingConfigData.LogLevel.warn)) RemoteLogger.logEvent(loggingEvent.categoryName, message, "warning", System.currentTimeMillis(), metadata)
            5000 -> if (RemoteLoggingManager.isLevelEnabled(RemoteLoggingConfigData.LogLevel.trace)) RemoteLogger.logEvent(loggingEvent.categoryName, message, "trace", System.currentTimeMillis(), metadata)
        }
    }

    override fun close() {
        // Runs SessionTask(1) on the io scheduler and returns at once; an error goes to
        // SearchCallbacks(1) and is then swallowed by onErrorComplete.
        val source = rx.Completable.fromAction(SessionTask(1))
        source.doOnError(SearchCallbacks(1))
            .onErrorComplete()
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * Returning false tells log4j that no layout is needed, because append formats the message
     * itself.
     */
    override fun requiresLayout(): Boolean {
        return false
    }

    companion object {
        @JvmField
        val TAG: String = RemoteLoggerAppender::class.java.simpleName

        /**
         * Used only until a remote config is loaded; entries mix short tags and fully qualified
         * class names and must equal the category exactly.
         */
        @JvmField
        val SKIP_TAGS: Set<String> = object : HashSet<String>() {
            init {
                add("Analytics")
                add("ClientConfig")
                add("ConsoleLogger")
                add("CountlyLogger")
                add("com.pusher.client.connection.websocket.WebSocketConnection")
                add("EASAlertListener")
                add("EpgDataLoader")
                add("GreenDaoLookup")
                add("LoadingFragment")
                add("MenuRowPresenter")
                add("MobiLog")
                add("MobiTalsaRaProvider")
                add("MultiSectionLoader")
                add("PlaybackAuthenticator")
                add("DorvaNexFragment")
                add("ServerClock")
                add("TVMainActivity")
                add("VideoEngagementTask")
                add("com.symerex.client.vending.offers.OffersDataSourceImpl")
                add("TalsaRaListener")
                add("com.symerex.client.config.ClientConfig")
                add("com.symerex.client.personalization.UserPrefsModel")
            }
        }
    }

    init {
        name = TAG

        // Get the registered loggly token
        val logglyToken: String = context.getString(R.string.loggly_token)
        // Get loggly URL
        val logLogglyURL = context.getString(R.string.loggly_server_url)
        // Get ELK URL and replace placeholders
        var logELKURL: String = context.getString(R.string.elk_url)
        // If the URL has no {carrierproductversion} placeholder, replace leaves it unchanged.
        logELKURL = logELKURL.replace(
            "{carrierproductversion}",
            AppManager.component.restSettingsProvider.get().carrierProductVersion
        )
        // Create the shared builder only once
        if (RemoteLogger.enqueueMessage == null) {
            // Double-checked locking keeps one builder for all appenders; a later appender reuses
            // the first context and token but still overwrites every setting assigned below.
            synchronized(RemoteLogger::class.java) {
                if (RemoteLogger.enqueueMessage == null) {
                    RemoteLogger.enqueueMessage = RemoteLogger.RemoteLoggerBuilder(context, logglyToken)
                }
            }
        }
        val builder = RemoteLogger.enqueueMessage!!
        // Loggly stays off unless both the enable_loggly resource and the enable_loggly_logging
        // config flag are true.
        builder.logglyEnabled = context.resources.getBoolean(R.bool.enable_loggly)
                && ServiceAccessor.getClientConfig().getBoolean("enable_loggly_logging")
        builder.elkEnabled = ServiceAccessor.getClientConfig().getBoolean("enable_elk_logging")
        builder.logglyUrl = logLogglyURL
        builder.elkUrl = logELKURL
        // Zero or negative config values fall back to defaults: a batch size of 0 becomes 1000,
        // and a flush interval of -1 becomes 60 seconds.
        builder.batchSize = AppManager.component.getClientConfig()
            .getInt("logging_batch_size")
            .let { if (it <= 0) 1000 else it }
        builder.uploadIntervalSec = AppManager.component.getClientConfig()
            .getInt("logging_flush_duration_secs")
            .let { if (it <= 0) 60 else it }
        builder.maxLogBytes = (500 * 1000)
        // build runs on every construction, after all fields are set, with whatever values were
        // assigned last.
        builder.build()
    }
}
