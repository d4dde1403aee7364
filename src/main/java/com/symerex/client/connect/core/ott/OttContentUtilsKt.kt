@file:JvmName("OttContentUtilsKt")

package com.symerex.client.connect.core.ott

import app.connect.component.ConnectComponentImpl
import app.flags.FeatureOverrides
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataUtils
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.data.ChannelData
import com.symerex.client.rest.data.MediaData
import com.symerex.client.util.StringUtils

/**
 * Returns an String that is a concatenation of given OTT [lineUp] separated by comma and the local-lineup.
 *
 * @param lineUp The given string of OTT lineup.
 */
internal fun joinWithLocalLineup(lineUp: String): String {
    // Appends unconditionally, so an empty local lineup still leaves a trailing comma, e.g. "a,b"
    // becomes "a,b,".
    val localLineup: String = (AppManager.appDependencies as ConnectComponentImpl).clientConfig.getString("bte_local_lineup")
    return "$lineUp,$localLineup"
}

/**
 * Returns a string list with all the OTT providers in all HPT user plans comma separated.
 *
 * Returns empty string if super aggregation is not supported or no lineup is configured.
 */
internal fun getLineup(): String {
    if (isSuperAggregationSupported()) {
        // A missing lineup key yields an empty string rather than null, so callers can use
        // contains() directly.
        return (AppManager.appDependencies as ConnectComponentImpl).clientConfig.getRaw("lineup") as String? ?: ""
    }

    return ""
}

/**
 * Returns a string list with all the OTT providers in all HPT user plans comma separated and additional ott_providers.
 */
internal fun getLineupWithAdditional(): String {
    // Unlike getLineup, this does not check whether super aggregation is supported.
    var lineup = (AppManager.appDependencies as ConnectComponentImpl).clientConfig.getRaw("lineup") as String? ?: ""
    val additionalLineup = (AppManager.appDependencies as ConnectComponentImpl).clientConfig.getJsonArray("additional_hpt_lineup")
    for (i in 0 until additionalLineup.length()) {
        val provider_id = additionalLineup.optString(i)
        // This is a substring test, not a token match: an id already contained inside a longer
        // listed id is not appended.
        if (!lineup.contains(provider_id)) {
            // With an empty base lineup the result starts with a comma, e.g. "" plus "x" gives
            // ",x".
            lineup += "," + provider_id
        }
    }
    return lineup
}

/**
 * Is super aggregation supported in this client and in the client config?
 */
internal fun isSuperAggregationSupported(): Boolean {
    // When OTT playback is unsupported this returns false and the flags are never read.
    return !ClientUtils.notSupportOTTPlayback() &&
        (
            if (FeatureOverrides.SuperAggregation.isSuperAggregationOverridesEnabled) {
                FeatureOverrides.SuperAggregation.isSuperAggregationEnabled()
            } else {
                (AppManager.appDependencies as ConnectComponentImpl).clientConfig.getBoolean("super_aggregation_supported")
            }
        
            )
}

/**
 * The OTT lineup is sent with requests only while super aggregation is supported.
 */
internal fun isLineupEnabled(): Boolean = isSuperAggregationSupported()

/**
 * The OTT provider ids that requests are filtered by; see [getBteProviderIds].
 */
internal fun ottProviderIds(): String = getBteProviderIds()

/**
 * Are exclusive content filter enabled?
 */
internal fun isExclusiveContentEnabled(): Boolean {
    return isSuperAggregationSupported() &&
        (AppManager.appDependencies as ConnectComponentImpl).clientConfig.getBoolean("enable_exclusive_content")
}

/**
 * Check if the specified media class is linear.
 */
internal fun isLinearMediaClass(mediaClass: String?): Boolean {
    // Blank media classes never count as linear, even if the config lists an empty entry.
    if (!StringUtils.hasText(mediaClass)) {
        return false
    }

    val linearMediaClasses = (AppManager.appDependencies as ConnectComponentImpl).clientConfig.getJsonArray("linear_ott_media_class")
    for (i in 0 until linearMediaClasses.length()) {
        val lmc = linearMediaClasses.optString(i)
        if (lmc == mediaClass) {
            return true
        }
    }

    return false
}

/**
 * Are we run in BTE 1.0 ux mode?
 */
internal fun isBte1UxMode(): Boolean {
    val profileManager: ProfileManager = (AppManager.appDependencies as ConnectComponentImpl).profileManager

    // All three conditions must hold; the profile setting alone is not enough.
    return (
        platform.AppConfig.instance.bte1Enabled &&
            isSuperAggregationSupported() &&
            profileManager.isBte1UXMode
        )
}

/**
 * Is the channel a linear OTT channel whose app has a deeplink?
 */
internal fun isOttLinearChannel(channel: ChannelData): Boolean {
    val handler = (AppManager.appDependencies as ConnectComponentImpl).ottDeeplinkHandler
    // A channel needs both a linear media class and a provider app that has registered deeplinks.
    if (isLinearMediaClass(channel.media_class)) {
        val appId = (AppManager.appDependencies as ConnectComponentImpl).ottAppProvider.normalizeProviderId(channel.provider_id)
        if (handler.intents.keys.contains(appId)) {
            return true
        }
    }
    return false
}

/**
 * Get ott filter providers separated by comma. Empty string if disabled.
 */
internal fun getBteProviderIds(): String {
    // Filtering applies only when the lineup mentions "bte2"; otherwise no provider filter is
    // sent.
    return if (isSuperAggregationSupported() && getLineup().contains("bte2")) {
        val flag =
            if (FeatureOverrides.SuperAggregation.isSuperAggregationOverridesEnabled) {
                FeatureOverrides.SuperAggregation.isProviderFilterEnabled()
            } else {
                FeatureFlags.useProviderFilter
            
                }
        if (flag) {
            StringUtils.join(
                (AppManager.appDependencies as ConnectComponentImpl).ottAppProvider.selectedAppIds,
                ","
            )
        } else {
            ""
        }
    } else {
        ""
    }
}

/**
 * Verifies that the content has a matching media ID.
 */
internal fun getMatchingContent(content: ContentData, mediaid: String): ContentData? {
    // A null data type returns null from the whole function before any branch runs.
    return when (content.dataType ?: return null) {
        ContentData.Type.SHARED_REF -> {
            // The first child that matches wins; later children are not examined.
            for (child in content.children) {
                val vodData = child.vodData
                if (child.isVod && vodData != null) {
                    // The media providerId is compared against mediaid, so mediaid here acts as a
                    // provider id.
                    val match: Boolean = vodData.media.any { it.providerId == mediaid }
                    if (match) {
                        return child
                    }
                } else if (child.isLiveProgram) {
                    val programData = child.programData
                    if (programData != null) {
                        val programMedia = ContentDataUtils.getEpgEntry(child)
                        if ((programMedia != null) && (mediaid == programMedia.providerId)) {
                            return child
                        }
                    }
                }
            }

            return null
        }

        ContentData.Type.VOD -> {
            // A VOD match also requires the provider to be a bte2 provider in the lineup.
            return if ((content.vodData.provider_id != mediaid) || !isBte2Provider(mediaid)) {
                null
            } else {
                content
            }
        }

        ContentData.Type.SERIES -> {
            val content_media: Boolean = content.seriesData.media.any { it.providerId == mediaid }
            if (content_media) {
                // This mutates the passed content: its key is overwritten with the matched id.
                content.key = mediaid
                return content
            }
            return null
        }

        else -> null
    }
}

/**
 * Get media for the specified content.
 */
internal fun getMediaForContent(content: ContentData): List<MediaData> {
    return when (content.refType) {
        "series" -> {
            val handler = (AppManager.appDependencies as ConnectComponentImpl).ottDeeplinkHandler
            // Only media whose class is the on-demand class for its provider is kept; a missing
            // series gives an empty list.
            content.seriesData?.media?.filter { it.media_class == handler.getMediaClass(it.providerId) } ?: mutableListOf()
        }

        "program" -> getProgramMedia(content)
        else -> getMediaForAsset(content)
    }
}

/**
 * Get VOD media types for the specified content.
 */
internal fun getVodMedia(content: ContentData): ArrayList<MediaData> {
    val mediaData = ArrayList<MediaData>()

    when (content.refType) {
        "vod" -> {
            val list = ArrayList<MediaData>()
            val handler = (AppManager.appDependencies as ConnectComponentImpl).ottDeeplinkHandler
            val media = content.vodData?.media
            if (media != null) {
                for (mediaItem in media) {
                    // This overwrites every media item's providerId with the content key before
                    // the class check, mutating shared data.
                    mediaItem.providerId = content.key
                    if (mediaItem.media_class == handler.getMediaClass(mediaItem.providerId)) {
                        list.add(mediaItem)
                    }
                }
            }

            mediaData.addAll(list)
        }

        "program" -> {
            mediaData.addAll(getProgramMedia(content))
        }
    }

    return mediaData
}

/**
 * Returns media for the content if exclusive content
 * filter is enabled and content is exclusive (null if either condition fails).
 *
 * Picks an exclusive provider when there are multiple options.
 */
internal fun getExclusiveMedia(content: ContentData): MediaData? {
    // Returns the first media in provider display order, so the lowest displayOrder provider is
    // picked.
    if (isExclusiveContentEnabled() && isExclusiveContent(content)) {
        val media = getMediaForContent(content)
        val appProvider = (AppManager.appDependencies as ConnectComponentImpl).ottAppProvider
        val orderedMedia = appProvider.sortByDisplayOrder(media.toMutableList())

        if (orderedMedia.isNotEmpty()) {
            return orderedMedia[0]
        }
    }
    return null
}

/**
 * Does show or content have a significant overlap with the lineup?
 */
internal fun isContentAvailable(content: ContentData): Boolean {
    // Without super aggregation, no content is ever considered available.
    if (!isSuperAggregationSupported()) {
        return false
    }

    return (
        when (content.refType) {
            "shared_ref" ->
                content.children.any { isContentAvailable(it) }

            "series" -> {
                val media = content.seriesData.media
                if (StringUtils.hasItems(media) && !media.isEmpty()) {
                    // Check the first episode only
                    isBte2Provider(media.firstOrNull()?.providerId ?: "")
                } else {
                    false
                }
            }

            "program" -> {
                hasLinearMedia(content)
            }

            "vod" -> {
                // A VOD is available only when its single provider is a selected bte2 app.
                isBte2Provider(content.vodData.provider_id)
            }

            "channel" -> {
                val mediaClass = content.channelData.mediaClass
                isLinearMediaClass(mediaClass)
            }

            else -> {
                false
            }
        }
        )
}

internal fun getMediaForAsset(content: ContentData?): List<MediaData> {
    return if (content != null && content.refType == "shared_ref") {
        val children = content.children
        val mediaData = arrayListOf<MediaData>()
        // Media from all children is concatenated, so duplicates across children are kept.
        children?.forEach { mediaData.addAll(getVodMedia(it)) }
        mediaData
    } else if (content != null && content.refType == "vod") {
        getVodMedia(content)
    } else {
        emptyList()
    }
}

internal fun getProgramMedia(content: ContentData): ArrayList<MediaData> {
    val mediaData = arrayListOf<MediaData>()
    val handler = (AppManager.appDependencies as ConnectComponentImpl).ottDeeplinkHandler
    val liveMedia: MediaData? = findLinearMedia(content)

    // For a live program with linear media, only that one item is returned and on-demand media is
    // skipped.
    if (content.isLiveProgram && (liveMedia != null)) {
        // TODO look through all media (live + recording)?
        mediaData.add(liveMedia)
    } else {
        val programData = content.programData
        if (programData != null) {
            val list = arrayListOf<MediaData>()
            programData.media?.let {
                for (media in it) {
                    // As in getVodMedia, providerId is replaced by the content key before
                    // matching.
                    media.providerId = content.key
                    if (media.media_class == handler.getMediaClass(media.providerId)) {
                        list.add(media)
                    }
                }
                mediaData.addAll(list)
            }
        }
    }

    return mediaData
}

/**
 * Is this asset exclusive? A single provider is fulfilling the whole asset?
 */
internal fun isExclusiveContent(content: ContentData): Boolean {
    return when (content.refType) {
        "shared_ref" -> {
            val children = content.children
            // An empty shared ref is not exclusive, because all() alone would return true for no
            // children.
            children.isNotEmpty() && children.all { it.promoted }
        }

        "series", "program", "vod" -> {
            content.promoted
        }
        else -> {
            false
        }
    }
}

/**
 * Is any OTT provider in the lineup offering this show or content?
 */
internal fun isBte2Provider(providerId: String?): Boolean {
    val appProvider = (AppManager.appDependencies as ConnectComponentImpl).ottAppProvider
    if (StringUtils.hasText(providerId)) {
        // An unknown id triggers a provider refresh; the checks below still run against the
        // current map.
        if (appProvider.appsById[providerId!!] == null) {
            appProvider.refresh()
        }
        if (appProvider.selectedAppIds.contains(providerId)) {
            // Any one of the provider's lineup entries starting with "bte2" is enough.
            return appProvider.appsById[providerId]?.lineup?.any { it.toString().startsWith("bte2") } ?: false
        }
    }
    return false
}

internal fun findLinearMedia(content: ContentData): MediaData? {
    val epgEntry = ContentDataUtils.getEpgEntry(content) ?: return null
    // The first linear media gets the EPG entry's providerId set on it in place.
    return epgEntry.media?.firstOrNull { isLinearMediaClass(it.media_class) }?.apply {
        providerId = epgEntry.providerId
    }
}

internal fun hasLinearMedia(content: ContentData): Boolean {
    val epgEntry = ContentDataUtils.getEpgEntry(content) ?: return false
    return epgEntry.media?.any { isLinearMediaClass(it.media_class) } == true
}
