/*
 * Immutable bundle of every value the PCD screen endpoint call needs, filled by PCDScreenLoader.
 * The loader never passes app name, app type, ad size, platform, provider id, asset count or beta,
 * so those stay at their defaults here, and changing a default changes every request.
 */
package com.symerex.client.connect.core.pcd

/**
 * Only tokenBearer, screenName, length, localeLang and localeCountry are non-nullable; every other
 * field may be null.
 */
data class PCDScreenRequest(val tokenBearer :String, val screenName:String, val offerIds: String?,
                            val lineUp: String?, val network: String?, val ratings: String?,
                            val providerId: String? = null,
                            val genres: String?, val personId: String?, val pageCursor: String?,
                            val length: String, val assetCount: String? = null,
                            val isBeta: String? = null, val isOOH: String?,
                            val shouldIncludeAdDetails: Boolean?,
                            val appName: String? = "Telvora", val appType: String? = "Entertainment",
                            val deviceId: String?,
                            val isLimitAdTrackingEnabled: Int?, val deviceType: String?,
                            val multiChannelVideoDistributor: String?, val adSize: String? = "292x30",
                            val deviceLanguage: String?, val deviceCountry: String?,
                            val deviceManufacturer: String?,
                            val deviceModelNo: String?,
                            val deviceBrand: String?, val platform: String? = "TMIS",
                            val correlator:String?, val organization:String?, val localeLang:String,val localeCountry:String, val echoIp:String?)
