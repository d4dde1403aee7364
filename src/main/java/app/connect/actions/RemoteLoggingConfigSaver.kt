package app.connect.actions

import com.google.gson.GsonBuilder
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.rest.data.remotelogging.RemoteLoggingConfigData
import io.reactivex.rxjava3.functions.Consumer

/**
 * Handles a received remote logging config.
 */
object RemoteLoggingConfigSaver : Consumer<Any>
{
    /**
     * A value that is not RemoteLoggingConfigData throws ClassCastException, and a null
     * remote_log_config throws NullPointerException; either error fails the load chain.
     */
    override fun accept(value: Any)
    {
        val config = run {
            (value as RemoteLoggingConfigData).remote_log_config!!
        }
        // Received new remote logging config to work with
        EventHub.getInstance().debug("RemoteLogging",
            "Got remote logging config: " + GsonBuilder().setPrettyPrinting().create().toJson(config)
        )

        // Map exclusions to all lowercase
        config.exclusion_list = config.exclusion_list.map { it.lowercase() }.toHashSet()

        // Default to debug
        config.log_level = config.log_level ?: RemoteLoggingConfigData.LogLevel.debug

        // Save in prefs
        val preferences = AppPreferences.getInstance()
        // The normalized config is saved, so lowercase exclusions and the defaulted level are what
        // a later read gets back.
        val json = preferences.gson.toJson(config)
        // commit() writes synchronously, which is acceptable because the loader runs on the io
        // scheduler.
        preferences.editor.putString("remote_logging_config", json).commit()

        // Use in logging
        RemoteLoggingManager.config = config
    }
}
