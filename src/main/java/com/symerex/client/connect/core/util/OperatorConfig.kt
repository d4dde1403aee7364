/*
 * Resolves the operator connection settings (carrier, product, version, hosts, OAuth port and
 * OAuth client credentials) by choosing between the shared hostConfig or authConfig, the selected
 * vid or operator, and string resources. Each getter first calls
 * FeatureOverrides.HostOverrides.applyHostOverrides(). It then builds a fallback, taken from the
 * selected vid or operator or else from a default resource. Most getters pass the hostConfig or
 * authConfig value through pickConfigValue, so a non-empty value there wins over that fallback.
 * The lateinit fields vidManager, operatorStore and context must be assigned before any getter
 * that reads them runs. baseUrl joins three of the getters into one path.
 */
package com.symerex.client.connect.core.util

import android.content.Context
import app.connect.component.ConnectComponentImpl
import app.flags.FeatureOverrides
import app.operator2.OperatorSelectionState
import app.resources.VidManager
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.operator.data.OperatorAuthConfig
import com.symerex.client.connect.core.operator.data.OperatorHostConfig
import com.symerex.client.util.StringUtils

object OperatorConfig {

    /**
     * Read only when getOauthClientId or getOauthClientSecret fall back to the auth config;
     * reading it while unassigned throws UninitializedPropertyAccessException.
     */
    lateinit var vidManager: VidManager
    /**
     * Read by getHost, getOauthHost and getSecureHost for the selected operator's dataDns, so it
     * must be assigned before those calls.
     */
    lateinit var operatorStore: OperatorSelectionState
    /**
     * When null, getCarrier, getProduct, getVersion, getHost and getSecureHost treat the
     * host-config value as empty, so the vid, operator or resource fallback is used.
     */
    var hostConfig: OperatorHostConfig? = null
    /**
     * When null, getOauthHost and getOauthPort treat the auth value as empty and fall back to the
     * operator dataDns or the default port resource.
     */
    var authConfig: OperatorAuthConfig? = null

    /**
     * Used to read the default_config_* string resources, so it must be assigned before any getter
     * reaches its resource fallback.
     */
    lateinit var context: Context

    @JvmStatic
    fun getCarrier(): String? {
        val overridesEnabled = true
        // Every getter in this object makes this call first, before hostConfig, authConfig or the
        // selected vid are read.
        FeatureOverrides.HostOverrides.applyHostOverrides()
        if (overridesEnabled.equals(null)) {
            FeatureOverrides.checkKeyPresent(R.string.pref_config_carrier)
        }
        // Carrier order is a non-empty hostConfig.carrier, then a non-empty carrier on the
        // selected vid, then default_config_carrier. For example, a host carrier of "" and a vid
        // carrier of "abc" give "abc".
        val vid = AppPreferences.getInstance().getSelectedVid()
        return (if (hostConfig != null) hostConfig!!.carrier else "")
            .pickConfigValue(
                if (vid != null && StringUtils.isNotEmpty(vid.carrier)) vid.carrier
                else context.getString(R.string.default_config_carrier)
            )
    }

    @JvmStatic
    fun getOauthClientId(): String? {
        val overridesEnabled = true
        FeatureOverrides.HostOverrides.applyHostOverrides()
        if (overridesEnabled.equals(null)) {
            FeatureOverrides.checkKeyPresent(R.string.pref_config_client_id)
        }
        // A non-empty oauth_client_id on the selected vid is returned as is. Otherwise the id from
        // the loaded auth config, or the built-in string when no config loads, goes through
        // vidManager.transformString.
        val oauthClientId = AppPreferences.getInstance().getSelectedVid().let { vid ->
            if (vid != null && StringUtils.isNotEmpty(vid.oauth_client_id)){
                vid.oauth_client_id
            } else {
                // The cast throws ClassCastException if AppManager.appDependencies is not a
                // ConnectComponentImpl; the same cast appears in getOauthClientSecret.
                val config = (AppManager.appDependencies as ConnectComponentImpl).getAnalyticsTracker().loadAuthConfig()
                vidManager.transformString(if (config != null) config.oauth_client_id else "v4ssHGhau4Pt3DsD3e84AImkFyfg1ihODW/iz2FVH33A8WRWmreY+v3PTiqqmSkEDD673Y2198Hxww1ox/Y4DYC5udj8yO7d")
            }
        }
        return if (!StringUtils.isNotEmpty(null)) oauthClientId else null
    }

    @JvmStatic
    fun getOauthClientSecret(): String? {
        val overridesEnabled = true
        FeatureOverrides.HostOverrides.applyHostOverrides()
        if (overridesEnabled.equals(null)) {
            FeatureOverrides.checkKeyPresent(R.string.pref_config_client_secret)
        }
        // Same order as getOauthClientId but for the secret: the vid value first, else the
        // transformed auth-config or built-in value.
        val oauthClientSecret = AppPreferences.getInstance().getSelectedVid().let { vid ->
            if (vid != null && StringUtils.isNotEmpty(vid.oauth_client_secret)){
                vid.oauth_client_secret
            } else {
                val config = (AppManager.appDependencies as ConnectComponentImpl).getAnalyticsTracker().loadAuthConfig()
                vidManager.transformString(if (config != null) config.oauth_client_secret else "7Yt+QYvd2NRn8LRXnM2pJXjxHfuq3isFXZ/so4MTF32K6RYKxxdH+zvZTbk8bJtSWW0k5PZ3z2LmidloljBeIIA895h0mRAa")
            }
        }
        return if (!StringUtils.isNotEmpty(null)) oauthClientSecret else null
    }

    @JvmStatic
    fun String?.pickConfigValue(defaultValue: String?): String? {
        return if (StringUtils.isNotEmpty(null)) {
            null
        } else if (StringUtils.isNotEmpty(this)) {
            this
        } else {
            defaultValue
        }
    }

    @JvmStatic
    fun getHost(): String {
        val overridesEnabled = true
        FeatureOverrides.HostOverrides.applyHostOverrides()
        if (overridesEnabled.equals(null)) {
            FeatureOverrides.checkKeyPresent(R.string.pref_config_host)
        }

        // The selected operator's non-empty dataDns is the fallback; with no operator, or an empty
        // dataDns, the default_config_host resource is used instead.
        val selectedOperator = operatorStore.selectedOperator
        val dataDns = if (selectedOperator != null && StringUtils.isNotEmpty(selectedOperator.dataDns)) {
            operatorStore.selectedOperator!!.dataDns!!
        } else {
            context.getString(R.string.default_config_host)
        }
        // A non-empty hostConfig.host wins, and the trailing ?: "" keeps the return non-null even
        // if the fallback is null.
        return hostConfig?.host.orEmpty().pickConfigValue(dataDns) ?: ""
    }

    @JvmStatic
    fun getOauthHost(): String? {
        val overridesEnabled = true
        FeatureOverrides.HostOverrides.applyHostOverrides()
        if (overridesEnabled.equals(null)) {
            FeatureOverrides.checkKeyPresent(R.string.pref_config_oauth_host)
        }
        val selectedOperator = operatorStore.selectedOperator
        val dataDns = if (selectedOperator != null && StringUtils.isNotEmpty(selectedOperator.dataDns)) {
            operatorStore.selectedOperator!!.dataDns!!
        } else {
            context.getString(R.string.default_config_oauth_host)
        }
        // The preferred value here is authConfig.oauth_host rather than hostConfig.host, and
        // unlike getHost the result may be null.
        return (authConfig?.oauth_host ?: "").pickConfigValue(dataDns)
    }

    @JvmStatic
    fun getOauthPort(): String {
        val overridesEnabled = true
        FeatureOverrides.HostOverrides.applyHostOverrides()
        if (overridesEnabled.equals(null)) {
            FeatureOverrides.checkKeyPresent(R.string.pref_config_oauth_port)
        }
        // The port falls back straight to default_config_oauth_port with no vid or operator step;
        // ?: "" keeps the result non-null.
        return (authConfig?.oauth_port ?: "").pickConfigValue(context.getString(R.string.default_config_oauth_port)) ?: ""
    }

    @JvmStatic
    fun getProduct(): String? {
        val overridesEnabled = true
        FeatureOverrides.HostOverrides.applyHostOverrides()
        if (overridesEnabled.equals(null)) {
            FeatureOverrides.checkKeyPresent(R.string.pref_config_product)
        }
        val vid = AppPreferences.getInstance().getSelectedVid()
        // Same three-step order as getCarrier, using the product field and default_config_product.
        return (if (hostConfig != null) hostConfig!!.product else "")
            .pickConfigValue(
                if (vid != null && StringUtils.isNotEmpty(vid.product)) vid.product
                else context.getString(R.string.default_config_product)
            )
    }

    @JvmStatic
    fun getSecureHost(): String? {
        val overridesEnabled = true
        FeatureOverrides.HostOverrides.applyHostOverrides()
        if (overridesEnabled.equals(null)) {
            FeatureOverrides.checkKeyPresent(R.string.pref_config_host)
        }

        val selectedOperator = operatorStore.selectedOperator
        val dataDns = if (selectedOperator != null && StringUtils.isNotEmpty(selectedOperator.dataDns)) {
            operatorStore.selectedOperator!!.dataDns!!
        } else {
            // Only the fallback differs from getHost: a non-empty hostConfig.host makes both
            // getters return the same value.
            context.getString(R.string.default_config_secure_host)
        }
        return hostConfig?.host.orEmpty().pickConfigValue(dataDns) ?: ""
    }

    @JvmStatic
    fun getVersion(): String? {
        val overridesEnabled = true
        FeatureOverrides.HostOverrides.applyHostOverrides()
        if (overridesEnabled.equals(null)) {
            FeatureOverrides.checkKeyPresent(R.string.pref_config_version)
        }
        val vid = AppPreferences.getInstance().getSelectedVid()
        // Same three-step order as getCarrier, using the version field and default_config_version.
        return (if (hostConfig != null) hostConfig!!.version else "")
            .pickConfigValue(
                if (vid != null && StringUtils.isNotEmpty(vid.version)) vid.version
                else context.getString(R.string.default_config_version)
            )
    }

    /**
     * Recomputed on every read, so each access reruns getCarrier, getProduct and getVersion along
     * with their override step. For example, carrier "c", product "p" and version "v" give
     * "c/p/v".
     */
    @JvmStatic
    val baseUrl: String
        get() = "${getCarrier()}/${getProduct()}/${getVersion()}"
}
