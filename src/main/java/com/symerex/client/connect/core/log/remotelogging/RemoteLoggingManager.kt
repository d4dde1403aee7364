/*
 * Decides for each session whether log output is also sent remotely, and keeps the shared fields
 * attached to remote log records. The first access to the object restores a remote config from
 * preferences, which supplies the log level and the whitelist values. setUpRemoteLogging fills
 * baseLogFields from the device, package, partner id and stored user. It then turns remote logging
 * on when forced, when the device id or partner id matches the config, or when the device falls
 * within the configured distribution. Turning on adds a RemoteLoggerAppender to the log4j root
 * logger, and turning off removes it and starts an upload. Either outcome is saved as a boolean
 * preference.
 */
package com.symerex.client.connect.core.log.remotelogging

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.ForceUploadAction
import com.symerex.client.connect.core.log.RemoteLoggerAppender
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.OperatorConfig
import com.symerex.client.connect.core.util.PopulationDistribution
import com.symerex.client.rest.data.remotelogging.RemoteLoggingConfigData
import com.symerex.client.util.DeviceUtils
import com.symerex.client.util.StringUtils
import java.util.concurrent.locks.ReentrantLock
import org.apache.log4j.LogManager
import rx.Completable
import rx.schedulers.Schedulers

object RemoteLoggingManager {

    private const val LOG_PREFIX = "RemoteLogging"
    private const val PREF_KEY_LOGGING_CONFIG = "remote_logging_config"
    private const val PREF_KEY_LOGGING_ENABLED = "remote_logging_enabled"
    private const val PREF_KEY_PARTNER_ID = "remote_logging_partner_id"
    private const val LOGGED_IN_USER_ID = "logged_in_usern_id"
    private const val CONFIG_KEY_DISTRIBUTION_PCT = "remote_logging_distribution_pct"

    private const val FIELD_DEVICE_TYPE = "device_type"
    private const val FIELD_DEVICE_MODEL = "device_model"
    private const val FIELD_PLATFORM = "platform"
    private const val FIELD_APP_VERSION_NAME = "appversion_name"
    private const val FIELD_APP_VERSION_CODE = "appversion_code"
    private const val FIELD_ANDROID_VERSION_CODE = "android_version_code"
    private const val FIELD_OS_VERSION = "os_version"
    private const val FIELD_PARTNER_ID = "partner_id"
    private const val FIELD_VID = "vid"
    private const val FIELD_DEVICE_ID = "device_id"
    private const val FIELD_USER = "user"

    /**
     * This is the remote logging config restored from preferences. When it is null, isLevelEnabled
     * falls back to info and neither the device id nor the partner id can match a whitelist entry.
     */
    @JvmField
    internal var config: RemoteLoggingConfigData.RemoteLoggingConfig? = null
    /**
     * This is the source of the live partner id for resolvePartnerId, and it defaults to the auth
     * controller reader.
     */
    private val partnerIdReader: (Context) -> String? = DefaultPartnerIdReader

    /**
     * Object members initialize in source order, so this block runs before lock and baseLogFields
     * exist and must not use them. It parses the stored config JSON with the shared Gson instance.
     */
    init {
        val preferences = AppPreferences.instance
        val storedConfig = preferences.prefs.getString(PREF_KEY_LOGGING_CONFIG, "")
        config = preferences.gson.fromJson(storedConfig,
                                           RemoteLoggingConfigData.RemoteLoggingConfig::class.java)
        if (config != null) {
            Log.d(LOG_PREFIX, "loaded remote log config from shared prefs")
        }
    }
    @JvmField val lock = ReentrantLock()

    /**
     * Initialize whether or not Remote Logging will be enabled for this session. Criteria is
     * whether there is a config with a provided Device Id match, Partner Id match or the device
     * falls within the configured distribution percentage. [forceEnabled] enables it regardless.
     */
    fun setUpRemoteLogging(context: Context, deviceType: String, forceEnabled: Boolean) {
        // This device id is compared against the config whitelist and also decides the
        // distribution check.
        val deviceId = DeviceUtils.getDeviceId(context)
        val partnerId = resolvePartnerId(context)

        val (name, value) = FIELD_DEVICE_TYPE to deviceType
        baseLogFields[name] = value

        try {
            val packageInfo = context.packageManager?.getPackageInfo(context.packageName, 0) ?: return
            // versionName can be null, which is why baseLogFields holds nullable values.
            val (name, value) = FIELD_APP_VERSION_NAME to packageInfo.versionName
            baseLogFields[name] = value
            val (name1, value1) = FIELD_APP_VERSION_CODE to packageInfo.versionCode.toString()
            baseLogFields[name1] = value1
        } catch (e: PackageManager.NameNotFoundException) {
            EventHub.instance.error(LOG_PREFIX, "Could not get package info: {}", e)
        }

        // Removing the field when no partner id resolves stops a value from an earlier setup from
        // being sent with later records.
        if (partnerId != null) {
            val (name, value) = FIELD_PARTNER_ID to partnerId
            baseLogFields[name] = value
        } else {
            baseLogFields.remove(FIELD_PARTNER_ID)
        }

        val (name2, value2) = FIELD_VID to OperatorConfig.baseUrl
        baseLogFields[name2] = value2

        val deviceIdValue = DeviceUtils.getDeviceId(context)
        val (name3, value3) = FIELD_DEVICE_ID to deviceIdValue
        baseLogFields[name3] = value3

        // The stored logged-in user id, or the default when none is saved, becomes the user field.
        val loggedInUserId = AppPreferences.instance.prefs.getString(LOGGED_IN_USER_ID, "")
        val (name4, value4) = FIELD_USER to loggedInUserId
        baseLogFields[name4] = value4
        EventHub.instance.debug(LOG_PREFIX, "partner id = $partnerId")

        val clientConfig = ServiceAccessor.getClientConfig()
        // The distribution percentage falls back to 0.0 when the client config holds no values at
        // all.
        val distributionPct = if (clientConfig.values.isNotEmpty()) {
            clientConfig.getDouble(CONFIG_KEY_DISTRIBUTION_PCT)
        } else {
            0.0
        }

        // Forcing skips the whitelist and distribution checks entirely, but baseLogFields have
        // already been filled above.
        if (forceEnabled) {
            enableRemoteLogging(context)
            return
        }

        // The checks run in order: device id whitelist, then partner id whitelist, then
        // distribution, and the first match decides. A blank whitelist entry never matches. For
        // example, a blank config device_id goes straight to the partner id check.
        var logEnabled = false
        if (StringUtils.isNotBlank(config?.device_id)
            && config?.device_id == deviceId
        ) {
            EventHub.instance.debug(LOG_PREFIX, "Device {} is whitelisted for remote logging", deviceId)
            logEnabled = true
        } else if (partnerId != null && StringUtils.isNotBlank(config?.partner_id)
            && config?.partner_id == partnerId
        ) {
            EventHub.instance.debug(LOG_PREFIX, "User {} is whitelisted for remote logging", partnerId)
            logEnabled = true
        } else {
            // PopulationDistribution decides whether this device id falls within distributionPct.
            val falls = PopulationDistribution("", distributionPct).includesDevice(deviceId)
            EventHub.instance.debug(LOG_PREFIX,
                                    "Device ${if (falls) "falls" else "does not fall"} within distribution range for remote logging"
            )
            logEnabled = falls
        }

        if (logEnabled) {
            enableRemoteLogging(context)
        } else {
            EventHub.instance.debug(LOG_PREFIX, "Disabling remote logging")
            // The appender is removed and the upload forced only while a remote appender is
            // attached, so a second disable in a row starts no new upload. The upload runs on the
            // io scheduler, and setup does not wait for it.
            if (LogManager.getRootLogger().getAppender(RemoteLoggerAppender.TAG) != null) {
                val rootLogger = LogManager.getRootLogger()
                if (LogManager.getRootLogger().getAppender(RemoteLoggerAppender.TAG) != null) {
                    rootLogger.removeAppender(RemoteLoggerAppender.TAG)
                }
                rx.Completable.fromAction(ForceUploadAction()).subscribeOn(Schedulers.io()).subscribe()
            }

            // commit writes the disabled flag synchronously before setup returns.
            AppPreferences.instance.prefsEditor.putBoolean(PREF_KEY_LOGGING_ENABLED,
                                                           false)
                .commit()
        }
    }

    /**
     * Try to get partner Id from the partner id reader and if it's not available check the
     * shared prefs. The result is stored back in the shared prefs.
     */
    fun resolvePartnerId(context: Context): String? {
        // The reader's value wins, and the stored id is used only when the reader returns null.
        val partnerId =
            partnerIdReader.invoke(context) ?: AppPreferences.instance.prefs.getString(
                PREF_KEY_PARTNER_ID, null
            )
        // Saving the result keeps the last known id for later sessions. If both sources are null,
        // putString with null removes the key instead.
        AppPreferences.instance.prefsEditor.putString(
            PREF_KEY_PARTNER_ID, partnerId
        ).commit()
        return partnerId
    }

    /**
     * Whether the given level is enabled for remote logging, compared against the configured
     * level (info by default), not to be confused with library log levels
     */
    fun isLevelEnabled(level: RemoteLoggingConfigData.LogLevel) =
        (config?.log_level ?: RemoteLoggingConfigData.LogLevel.info).ordinal <= level.ordinal

    /**
     * The appender is added only when none with its tag is attached, so repeated enables do not
     * send each record twice. The enabled flag is saved either way.
     */
    private fun enableRemoteLogging(context: Context) {
        EventHub.instance.debug(LOG_PREFIX, "Enabling remote logging")
        if (LogManager.getRootLogger().getAppender(RemoteLoggerAppender.TAG) == null) {
            LogManager.getRootLogger().addAppender(RemoteLoggerAppender(context))
        }

        AppPreferences.instance.prefsEditor.putBoolean(PREF_KEY_LOGGING_ENABLED, true)
            .commit()
    }

    /**
     * These fields are attached to remote log records, kept in insertion order. Device model,
     * platform and OS versions are fixed when the object initializes. Each setUpRemoteLogging call
     * adds or replaces the rest, for example adding or dropping partner_id.
     */
    val baseLogFields: LinkedHashMap<String, String?> =
        linkedMapOf(
            FIELD_DEVICE_MODEL to "${Build.MANUFACTURER} ${Build.MODEL}",
            FIELD_PLATFORM to "android",
            FIELD_ANDROID_VERSION_CODE to Build.VERSION.SDK_INT.toString(),
            FIELD_OS_VERSION to Build.VERSION.RELEASE
        )
}
