/*
 * Replaces placeholder query-parameter values with live values from app state. createParams parses
 * a URL into a QueryParamStore and hands its params map to resolvePlaceholders, which rewrites
 * that map in place. A value counts as a placeholder only when the whole value is one
 * brace-wrapped token. Each known token maps, in one large when, to a value from the vending,
 * profile, device cache, operator, EPG, ad-consent or client-config sources, or to a fixed text.
 * Any parameter whose replacement comes out null or empty, including unknown tokens, is removed
 * from the map, so callers get back only resolvable parameters.
 */
package com.symerex.client.connect.core.util

import analytics.AnalyticsTracker
import app.legal.PersonalizedAdsManager
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.EpgConfig
import com.symerex.client.connect.core.ott.getBteProviderIds
import com.symerex.client.connect.core.ott.isSuperAggregationSupported
import com.symerex.client.connect.core.recording.QueryParamStore
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import app.connect.component.ConnectComponentImpl
import kotlin.random.Random

object PlaceholderResolver {

    /**
     * Turns the given URL into a [QueryParamStore] with the query parameters
     * having placeholders replaced with the corresponding values.
     *
     *
     * A placeholder is a pair of braces containing a single token of word
     * characters (letters, digits or underscores), e.g. "{REGIONS}".
     *
     * @param url The URL containing the query parameters to use
     *
     * @return A [QueryParamStore] with the given URL's query parameters and their placeholders replaced
     */
    @JvmStatic
    fun createParams(url: String): QueryParamStore {
        val params = QueryParamStore()
        params.parseUrl(url)
        // Resolution mutates params.params in place, so it must follow parseUrl; the same store is
        // then returned.
        resolvePlaceholders(params.params)

        return params
    }

    /**
     * Parameters without a placeholder are left untouched; placeholder parameters are overwritten
     * or removed by key in queryParamsMap itself.
     */
    @JvmStatic
    fun resolvePlaceholders(queryParamsMap: HashMap<String, String>) {
        // check each query param for a placeholder
        val placeHolderRegex = Regex("^\\{\\w+\\}$")
        val queryParams = HashMap<String, String>(queryParamsMap).entries    // copy map to avoid concurrent modifications
        for ((key, value) in queryParams) {
            // The ^ and $ anchors mean containsMatchIn matches only a whole value such as
            // "{REGIONS}"; values like "x{REGIONS}" or "{A B}" stay as they are.
            if (placeHolderRegex.containsMatchIn(value)) {
                val replacementValue: String?

                // replace the value that matches a placeholder pattern
                val placeholder = value
                replacementValue = when (placeholder) {
                    "{OFFER_IDS}" -> {
                        val offerIds = com.symerex.client.vending.VendingManager.getInstance().getPurchasedOfferIds()
                        // Purchased offer ids are joined as CSV; an empty list gives null, so the
                        // parameter is dropped.
                        if (StringUtils.hasItems(offerIds)) StringUtils.listToCSV(offerIds) else null
                    }
                    "{REGIONS}" -> {
                        val component = (AppManager.appDependencies as ConnectComponentImpl)
                        // {REGIONS} and {REGION} both take userRegions from the profile manager.
                        component.getProfileManager().userRegions
                    }
                    "{REGION}" -> {
                        val component = (AppManager.appDependencies as ConnectComponentImpl)
                        component.getProfileManager().userRegions
                    }
                    "{TIMEZONE}" -> {
                        // When timezone filtering is unsupported the value is null, which removes
                        // the parameter.
                        if (ClientUtils.supportsTimezoneFilter()) {
                            TimeUtils.getTimeZone()
                        } else null
                    }
                    "{CHILD_PROTECTION_RATING}" -> {
                        // The parental rating feeds both this token and {PARENTAL_RATING}; an
                        // empty rating becomes null, so the parameter is dropped.
                        AnalyticsTracker.getParentalRating().let { if (StringUtils.isNotEmpty(it)) it else null }
                    }
                    "{PARENTAL_RATING}" -> {
                        AnalyticsTracker.getParentalRating().let { if (StringUtils.isNotEmpty(it)) it else null }
                    }
                    "{DEVICE}" -> AppManager.getDeviceTypeName()
                    "{PLATFORM}" -> "TMIS"
                    "{DEVICE_BRAND}" -> {
                        val component = (AppManager.appDependencies as ConnectComponentImpl)
                        component.getDataCache().familyName
                    }
                    "{DEVICE_MODEL}" -> {
                        val component = (AppManager.appDependencies as ConnectComponentImpl)
                        component.getDataCache().deviceModel
                    }
                    "{MVPD}" -> OperatorConfig.getCarrier()
                    "{LIVE_TIMESLICE}" -> 300L.toString()
                    "{CATCHUP_STARTTIME}" -> {
                        // For example, now 10050 and a 3600 catch-up window give 10050 - 50 + 100
                        // - 3600 = 6500. A round now of 10000 still moves up to 10100 before the
                        // window is subtracted.
                        val now = TimeUtils.getCurrentTime()
                        (now - now % 100L + 100L - ContentRefResolver.getCatchupWindowSeconds()).toString()
                    }
                    "{CATCHUP_TIMESLICE}" -> {
                        val catchUpWindow = ContentRefResolver.getCatchupWindowSeconds()
                        catchUpWindow.toString()
                    }
                    "{UPCOMING_TIMESLICE}" -> EpgConfig.getInstance().retentionSeconds.toString()
                    "{NOW_STARTTIME}" -> {
                        val now = TimeUtils.getCurrentTime()
                        TimeUtils.roundToMinutes(5, now).toString()
                    }
                    "{FULL_CATALOG_TIMESLICE}" -> {
                        // Spans the catch-up window plus EPG retention; for example, 3600 + 86400
                        // gives 90000.
                        val catchUpWindow = ContentRefResolver.getCatchupWindowSeconds()
                        (catchUpWindow + EpgConfig.getInstance().retentionSeconds).toString()
                    }
                    "{DRM_RIGHTS}" -> "play::${AppManager.getDeviceTypeName()}"
                    "{SIZE}" -> {
                        val component = (AppManager.appDependencies as ConnectComponentImpl)
                        component.getDataCache().screenSize
                    }
                    "{LOCALE_LANG}" -> ClientUtils.getDefaultLanguage()
                    "{LOCALE_COUNTRY}" -> ClientUtils.getCountryCode()
                    "{DEVICE_TYPE}" -> {
                        val component = (AppManager.appDependencies as ConnectComponentImpl)
                        // === compares identity with DeviceType.FIRE_TV; any other device type
                        // gives "adid".
                        if (component.getDataCache().deviceType === DeviceType.FIRE_TV) "afai" else "adid"
                    }
                    "{APP_TYPE}" -> "Entertainment"
                    "{CORRELATOR}" -> Random.nextLong(1, Long.MAX_VALUE).toString()
                    "{DEVICE_LAT}" -> {
                        // Sends "0" when personalized ads are accepted and "1" otherwise.
                        if (PersonalizedAdsManager().isAccepted()) "0" else "1"
                    }
                    "{DEVICE_COUNTRY}" -> AppManager.appInfo.getLocale().isO3Country
                    "{APP_NAME}" -> "Vidora"
                    "{OFFER_ID}" -> {
                        val offerIds = com.symerex.client.vending.VendingManager.getInstance().getPurchasedOfferIds()
                        // Same CSV-or-drop rule as {OFFER_IDS}.
                        if (StringUtils.hasItems(offerIds)) StringUtils.listToCSV(offerIds) else null
                    }
                    "{DEVICE_ID}" -> AppManager.appInfo.advertisingId
                    "{DEVICE_MAKE}" -> {
                        val component = (AppManager.appDependencies as ConnectComponentImpl)
                        component.getDataCache().deviceId
                    }
                    "{INCLUDE_AD_DETAILS}" -> ClientUtils.isHptEnabled.toString()
                    "{OTT_PROVIDER_IDS}" -> getBteProviderIds()
                    "{DEVICE_LANG}" -> AppManager.appInfo.getLanguage2()
                    "{LINEUP}" -> if (isSuperAggregationSupported()) {
                        val component = (AppManager.appDependencies as ConnectComponentImpl)
                        // Without super-aggregation support, or when the raw lineup is missing,
                        // the value is "" and the parameter is removed below.
                        component.getClientConfig().getRaw("lineup") as String? ?: ""
                    } else ""
                    else -> null
                }

                // Unknown tokens reach the else branch as null, so they are removed here just like
                // empty values.
                if (replacementValue.isNullOrEmpty()) {
                    queryParamsMap.remove(key)
                } else {
                    queryParamsMap[key] = replacementValue
                }
            }
        }
    }

}
