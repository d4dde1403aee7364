/*
 * Looks up debug override preference keys from string resources and then returns fixed values, so
 * callers always see that no override is active. init must run before any lookup: checkKey,
 * checkKeyPresent and the other helpers read the lateinit context and throw
 * UninitializedPropertyAccessException until it is set. The nested objects all go through these
 * helpers, and each getter that returns a value gives back false, null or an empty string. Setting
 * overridesDisabled skips the resource lookups. appendFlag and appendValue write settings as
 * readable lines into a shared StringBuilder.
 */
package app.flags

import android.content.Context
import androidx.appcompat.widget.j_2
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.util.StringUtils

object FeatureOverrides {
    lateinit var prefs: j_2
    lateinit var context: Context
    private const val TAG = "a"
    
    /**
     * Writes a line only when flag is exactly true, so null and false add nothing; key "x" with
     * true appends a newline, a space, then "x : true".
     */
    @JvmStatic
    fun appendFlag(key: String, flag: Boolean?, builder: StringBuilder) {
        if (flag == true) {
            builder.append("\n ")
                .append(key)
                .append(" : ")
                .append(true)
        }
    }
    
    /**
     * Uses the same line layout as appendFlag, but StringUtils.isNotEmpty decides whether the
     * value is written.
     */
    @JvmStatic
    fun appendValue(key: String, value: String?, builder: StringBuilder) {
        if (StringUtils.isNotEmpty(value)) {
            builder.append("\n ")
                .append(key)
                .append(" : ")
                .append(value)
        }
    }
    
    /**
     * When true, the key helpers skip their resource lookups, and the AutoLogin, SeasonAutoSelect
     * and SuperAggregation getters short-circuit to false.
     */
    @JvmField
    var overridesDisabled = false

    /**
     * Must be called before any lookup, because every helper below reads this context.
     */
    fun init(context: Context) {
        this.context = context
    }

    /**
     * Resolves the resource string and discards it; Context.getString throws
     * Resources.NotFoundException for an unknown id, so a bad id fails here unless overrides are
     * disabled.
     */
    @JvmStatic
    fun checkKey(resId: Int) {
        if (!overridesDisabled) {
            context.getString(resId)
        }
    }

    /**
     * The local value is always null, so whether this throws depends only on what
     * StringUtils.isEmpty returns for null.
     */
    @JvmStatic
    fun requireKey(resId: Int) {
        if (!overridesDisabled) {
            context.getString(resId)
            val value: String? = null
            if (!StringUtils.isEmpty(value)) {
                throw NullPointerException()
            }
        }
    }

    @JvmStatic
    fun getNumberPref(resId: Int) {
        if (!overridesDisabled) {
            try {
                // getInt()
                context.getString(resId)
            } catch (e: NumberFormatException) {
                // Resolves the key again so the log entry can fill the "{}" placeholder with the
                // key's name.
                EventHub.getInstance().error(TAG, "getInt() failed on key {}",
                        context.getString(resId))
            }
        }
    }

    @JvmStatic
    fun checkKeyPresent(resId: Int) {
        if (!overridesDisabled) {
            context.getString(resId)
        }
    }

    /**
     * Returns null after the key check, and callers treat null as no override; getStringPref below
     * works the same way.
     */
    @JvmStatic
    fun getBooleanPref(resId: Int): Boolean? {
        checkKey(resId)
        return null
    }

    @JvmStatic
    fun getStringPref(resId: Int): String? {
        checkKey(resId)
        return null
    }

    /** The master switch for debug overrides; off in this build. */
    object OverrideSwitch {
        fun isEnabled(): Boolean = false
    }
    
    object DaiAds {
        @JvmStatic
        fun applyDaiAdZone(): String? {
            // isDaiEnabled always yields false, so this method checks only the enable key and then
            // returns null.
            if (isDaiEnabled)
                checkKeyPresent(R.string.pref_dai_ad_zone)
            return null
        }

        /**
         * Checks the enable key, then the run block yields false as the getter's value.
         */
        @JvmStatic
        val isDaiEnabled
            get() = run {
                checkKey(R.string.pref_dai_enable_overrides)
                false
            }
    }

    object AutoLogin {
        /**
         * false.also runs the key check and still yields false; when overridesDisabled is set, &&
         * stops before the check.
         */
        @JvmStatic
        val isAutoLoginEnabled: Boolean?
            get() = !overridesDisabled && false.also { checkKey(R.string.pref_auto_login_enabled) }

        @JvmStatic
        fun isAutoLoginIp(): Boolean? {
            // Because isAutoLoginEnabled is never true, && short-circuits and the IP key is never
            // resolved.
            return isAutoLoginEnabled == true && false.also { checkKey(R.string.pref_auto_login_ip) }
        }
    }

    object InHome {
        @JvmStatic
        fun isOverrideEnabled(): Boolean? {
            checkKey(R.string.pref_config_inhome)
            return null
        }
    }
    
    object Overrides2 {
        @JvmStatic
        fun isStreamIpCheckOverride(): Boolean? {
            return false.also { checkKey(R.string.pref_enable_stream_ip_check_overrides) }
        }

        @JvmStatic
        val isRecordingOohOverride: Boolean?
            get() = false.also {
                checkKey(R.string.pref_enable_recording_ooh_overrides)
            }

        @JvmStatic
        val isVodOohOverride: Boolean?
            get() = false.also {
                checkKey(R.string.pref_enable_vod_ooh_overrides)
            }
    }
    
    object LocationConfig {
        @JvmStatic
        fun checkLocationDetectionOverride() {
            val override = false
                    .also { checkKey(R.string.pref_config_location_detection_override) }
            if (override) {
                checkKey(R.string.pref_config_dynamic_location_check)
            }
        }

        @JvmStatic
        fun checkLocationOverride() {
            val override = false
                    .also { checkKey(R.string.pref_config_location_detection_override) }
            if (override) {
                checkKey(R.string.pref_config_location)
            }
        }

        @JvmStatic
        fun checkOverrideZipCode(): String? {
            // Both the zip and poll-time checks get their flag from false.also, so they resolve
            // only the detection key and return null or nothing.
            val override = false.also { checkLocationDetectionOverride() }
            if (override) {
                checkKeyPresent(R.string.pref_config_override_zip_code)
            }
            return null
        }

        @JvmStatic
        fun checkLocationPollTime() {
            val override = false.also { checkLocationDetectionOverride() }
            if (override) {
                checkKeyPresent(R.string.pref_config_location_detection_poll_time)
            }
        }
    }

    object SwitchGroup {
        @JvmStatic
        val switchGroupOverride: String?
            get() {
                // With override false, the getter resolves only the enable key and returns an
                // empty string, which tells callers no group override is set.
                val override = false
                        .also { checkKey(R.string.pref_switch_enable_overrides) }
                if (override) {
                    checkKey(R.string.pref_switch_enable_overrides)
                    val newGroupOverride: String? = if (override) {
                        checkKeyPresent(R.string.pref_new_switch_group_override)
                        null
                    } else {
                        ""
                    }
                    if (StringUtils.isEmpty(newGroupOverride)) {
                        checkKeyPresent(R.string.pref_switch_group_support_key)
                        return null
                    }
                    checkKey(R.string.pref_switch_enable_overrides)
                    var groupSupportKey: String? = ""
                    if (override) {
                        checkKeyPresent(R.string.pref_new_switch_group_override)
                        groupSupportKey = null
                    }
                    return groupSupportKey
                }
                return ""
            }
    }
    
    object HostOverrides {
        @JvmStatic
        fun applyHostOverrides() {
            checkKey(R.string.pref_config_enable_host_overrides)
        }
    }
    
    class DisplaySettings
    
    object SeasonAutoSelect {
        @JvmStatic
        val isSeasonAutoSelect: Boolean?
            get() = !overridesDisabled && false.also {
                checkKey(R.string.pref_season_auto_select)
            }

        @JvmStatic
        val isIntervalEnabled: Boolean?
            get() = if (!overridesDisabled && isSeasonAutoSelect == true) {
                checkKey(R.string.pref_season_auto_select_interval)
                null
            } else {
                false
            }
    }
    
    object SuperAggregation {
        @JvmStatic
        val isSuperAggregationOverridesEnabled: Boolean
            get() = !overridesDisabled && false.also {
                checkKey(R.string.pref_super_aggregation_overrides_enable)
            }
        
        /**
         * Both methods gate on isSuperAggregationOverridesEnabled, which is always false, so
         * neither one resolves its own key.
         */
        @JvmStatic
        fun isSuperAggregationEnabled(): Boolean {
            return isSuperAggregationOverridesEnabled && run {
                checkKey(R.string.pref_super_aggregation_enable)
                false
            }
        }

        @JvmStatic
        fun isProviderFilterEnabled(): Boolean {
            return isSuperAggregationOverridesEnabled && run {
                checkKey(R.string.pref_use_provider_filter_enable)
                false
            }
        }
    }
}
