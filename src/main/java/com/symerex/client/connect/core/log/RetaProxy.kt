/*
 * Sets up the default RetaEventManager for the process. initialize reads the batch size, flush
 * interval, event age and queue limit from client config, resolves a topic id and a project id,
 * and attaches a JWT provider and an error callback. It then builds the manager and stores it
 * under "default" in RetaRegistry. Library log lines return through RetaLogCallback to the static
 * log method, which passes them to EventHub by level, and delivery failures become ErrorEvents.
 * initialize can succeed only once per process.
 */
package com.symerex.client.connect.core.log

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.error.ErrorEvent
import com.symerex.client.connect.core.operator.data.OperatorRetaConfig
import com.symerex.client.connect.core.util.OperatorConfig
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.reta.exception.RetaException
import com.torvatro.kmm.reta.api.PubSubSettings
import com.torvatro.kmm.reta.log.LogLevel
import app.connect.component.ConnectComponentImpl
import app.errors.ErrorCodeBuilder
import events.ContextEventListener
import java.io.File
import java.util.Locale
import app.jwt.RetaJwtTokenProvider
import reta.logging.RetaLogAdapter
import registry.RetaRegistry
import reta.store2.RetaEventManager

class RetaProxy {

    @JvmField
    val logTag = "RetaProxy"

    @Throws(Exception::class)
    fun initialize(builder: RetaEventManager.Builder, isDebug: Boolean, app: AppManager) {
        val logCallback = RetaLogCallback(this)
        val logAdapter = RetaLogAdapter(logCallback)
        logAdapter.enabled = isDebug
        val batchSize: Int = AppManager.component.getClientConfig().getInt("reta_batch_size")
        // Mobile and tablet devices read reta_batch_interval_sec_mobile; every other device reads
        // the TV key.
        val flushInterval = if (AppManager.isMobile() || AppManager.isTablet()) {
            AppManager.component.getClientConfig()
                .getInt("reta_batch_interval_sec_mobile")
        } else {
            AppManager.component.getClientConfig()
                .getInt("reta_batch_interval_sec_tv")
        }
        val maxAge: Int = AppManager.component.getClientConfig().getInt("reta_delete_events_after_min")

        // Only the adapter follows isDebug; builder.debug is false whatever isDebug is.
        builder.debug = false
        builder.logger = logAdapter
        builder.batchSize = batchSize
        // Intervals outside 60-600 seconds fall back to 5 minutes
        builder.flushIntervalSeconds = if (flushInterval in 60..600) flushInterval else 300
        builder.observer = ContextEventListener(app, logAdapter)
        builder.maxAgeMinutes = maxAge
        // The topic id comes from reta_config.json only for a chameleon operator whose tracker has
        // a host config; in every other case, or when the file lacks pubsub_topic_id, it is empty.
        val currentRetaProject = if (ClientUtils.isChameleonOperator) {
            val operatorManager = AppManager.component.getAnalyticsTracker()
            val retaConfig: OperatorRetaConfig? = if (operatorManager.hasHostConfig()) {
                val assetDir = File("/data/vendor/mobi/" + "chameleon/assets")
                operatorManager.imageLoader.loader
                    .loadJsonFile(File(assetDir, "reta_config.json"), OperatorRetaConfig::class.java) as OperatorRetaConfig?
            } else {
                null
            }
            retaConfig?.pubsub_topic_id ?: ""
        } else {
            ""
        }

        val jwtProvider = RetaJwtTokenProvider(app, logAdapter)

        // if not set, look for pubsub_topic_id string resources
        val retaTopicIdToUse: String = currentRetaProject.ifEmpty {
            val prefix = if ("".isNotBlank()) "" + "_" else ""
            app.getResources().getIdentifier(
                prefix + "pubsub_topic_id",
                "string",
                app.getPackageName()
            ).let {
                app.getString(it)
            }
        }

        // Possible for config not to be loaded yet so if null, then invoke sync
        val projectId: String? = jwtProvider.config?.get("project_id") ?: run {
            // Loads the config synchronously and reads it again; if project_id is still absent,
            // initialize throws and nothing is registered.
            jwtProvider.loadConfig()
            jwtProvider.config?.get("project_id")
        }
        if (projectId != null) {
            builder.pubSubConfig = PubSubSettings(projectId, retaTopicIdToUse, jwtProvider)
        } else {
            throw Exception("error fetching project id")
        }

        builder.maxQueueSize = AppManager.component.getClientConfig().getInt("reta_max_event_store_threshold")
        // Each reported failure becomes an ErrorEvent on EventHub. Its code is built from "RETA"
        // plus the subcode, attempt and HTTP code, and it carries the hub's current content.
        builder.callback = { subcode: Int, attempt: Int, httpCode: Int, expMessage: String? ->
            val info = ErrorCodeBuilder("RETA").apply {
                this.subcode = subcode
                this.attempt = attempt
                this.httpCode = httpCode
            }
            EventHub.getInstance().publish(
                ErrorEvent(
                    info.describe(),
                    expMessage,
                    "Reta Error",
                    EventHub.getInstance().currentContent
                )
            )
        }

        // create the event manager from the builder parameters and register it as the default instance
        check(builder.batchSize != 0 && builder.batchSize <= 1000) { "Batch size should be between than 0 - 1000" }
        // These checks throw IllegalStateException before the manager is constructed; the
        // pubSubConfig check holds whenever the project id branch above succeeded.
        check(builder.pubSubConfig != null) { "Cannot create instance without a valid PubSubSettings" }
        val eventManager = RetaEventManager(
            builder.context,
            "",
            builder.listeners,
            builder.eventStores,
            builder.handlers,
            builder.observer,
            builder.logger!!,
            builder.extraSinks,
            builder.debug,
            builder.batchSize,
            builder.flushIntervalSeconds,
            builder.pubSubConfig,
            builder.maxQueueSize,
            builder.maxAgeMinutes,
            builder.callback
        )
        // The lock makes the check and the put atomic, so only the first initialize registers
        // under "default"; a later call builds a manager and then throws RetaException, leaving
        // the first manager in place.
        synchronized(RetaRegistry::class.java) {
            if (RetaRegistry.instances.containsKey("default")) {
                throw RetaException("Instance already initialized for given key")
            }
            RetaRegistry.instances["default"] = eventManager
        }
    }

    companion object {
        @JvmStatic
        fun log(proxy: RetaProxy, tag: String, message: String, level: LogLevel) {
            // FATAL goes to the same error method as ERROR; each other level maps to the EventHub
            // method of the same name.
            when (level) {
                LogLevel.DEBUG -> EventHub.getInstance().debug(tag, message)
                LogLevel.INFO -> EventHub.getInstance().info(tag, message)
                LogLevel.WARNING -> EventHub.getInstance().warn(tag, message)
                LogLevel.ERROR, LogLevel.FATAL -> EventHub.getInstance().error(tag, message)
                LogLevel.VERBOSE -> EventHub.getInstance().verbose(tag, message)
            }
        }

        @JvmStatic
        fun initAppInfo() {
            EventHub.getInstance().eventContext.setAppInfo(
                OperatorConfig.getCarrier().orEmpty(),
                OperatorConfig.baseUrl,
                Locale("en").getDisplayLanguage(Locale.ENGLISH)
            )
        }

    }
}
