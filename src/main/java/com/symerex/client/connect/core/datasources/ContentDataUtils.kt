package com.symerex.client.connect.core.datasources

import com.google.gson.reflect.TypeToken
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.blackout.BlackoutRangeRequester
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.NetworkConfig
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.rest.data.ExtendedMetaData
import com.symerex.client.rest.data.VideoOnDemandData
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import app.connect.component.ConnectComponentImpl
import app.purchase.ContentPurchaseChecker

/**
 * Utility methods used to extract data out of the [ContentData].
 */
object ContentDataUtils {

  /**
   * Allows callers to filter by external provider ID (and only return a subset of
   * [ContentData.getSharedRefAssets]) or to return a single Shared Ref with only the VOD data
   * filtered to just the particular [externalProviderId].
   *
   * @param contentData the [ContentData] to filter
   * @param externalProviderId the external provider ID that you want to filter. If this isn't set
   * then the [List] of Program IDs must be set instead.
   * @param programIds a [List] of Program IDs to include. [programIds] will only present if there
   * are no [externalProviderId]s that we support in the [contentData].
   * @return the new [ContentData] with the child entries or the VOD Data that matches the
   * [externalProviderId] or the [programIds] that we support, or null if neither is set.
   */
  @JvmStatic
  fun filterByProvider(
    contentData: ContentData?,
    externalProviderId: String?,
    programIds: List<String>?,
  ): ContentData? {
    if (contentData == null) {
      return null
    }
    // Without a provider ID the method falls back to program IDs, and returns null when neither is
    // given, even for non-null content.
    if (StringUtils.hasText(externalProviderId)) {
      val config = (AppManager.appDependencies as ConnectComponentImpl).ottAppProvider
      // The input object is changed in place and returned, so callers holding the original
      // reference see the filtered result.
      if ("shared_ref" == contentData.refType) {
        /* For Shared Refs filter by External Provider ID. */
        val filteredChildren = mutableListOf<ContentData>()
        val children = contentData.getChildren()
        for (child in children) {
          val refType = child.refType
          if ("vod" == refType) {
            // The !! means a VOD child without VOD data throws instead of being skipped.
            val vodProviderId = child.vodData!!.provider_id
            /* Match provider for EPG entries and VOD entries. */
            if (externalProviderId == config.getExternalProviderId(vodProviderId)) {
              filteredChildren.add(child)
            }
          } else if ("program" == refType) {
            val epgEntry = getEpgEntry(child)
            // The !! means a program child with no channel data and no known EPG channel throws
            // here.
            val epgProviderId = epgEntry!!.providerId
            if (externalProviderId == config.getExternalProviderId(epgProviderId)) {
              filteredChildren.add(child)
            }
          }
        }
        // Children of any ref type other than "vod" or "program" are always dropped from the
        // filtered list.
        contentData.children = filteredChildren
      } else if ("vod" == contentData.refType) {
        val vodProviderId = contentData.vodData!!.provider_id
        if (externalProviderId != config.getExternalProviderId(vodProviderId)) {
          // A VOD entry from another provider keeps its shell but gets empty VOD data, so the
          // caller still gets a non-null object.
          contentData.vodData = VideoOnDemandData()
        }
      }
      return contentData
    }
    // Only reached when externalProviderId has no text; a provider ID always takes priority over
    // programIds.
    if (StringUtils.hasItems(programIds)) {
      filterByProgramIds(contentData, programIds!!)
      return contentData
    }
    return null
  }

  /**
   * Only shared refs are filtered; for any other ref type the content is left unchanged.
   */
  @JvmStatic
  fun filterByProgramIds(contentData: ContentData, programIds: List<String>) {
    if (contentData.refType.equals("shared_ref")) {
      /* For Shared Refs keep only the program entries in the given IDs. */
      val filteredChildren = mutableListOf<ContentData>()
      val children = contentData.getChildren()
      for (child in children) {
        val refType = child.refType
        if (refType.equals("program")) {
          val channelId = child.channelId
          // Program children are matched on their channel ID, not a program ID, so programIds must
          // hold channel IDs.
          if (programIds.contains(channelId)) {
            filteredChildren.add(child)
          }
        }
      }
      // Non-program children are always dropped, even when the list of IDs would match nothing.
      contentData.children = filteredChildren
    }
  }

  /**
   * Gets the [EpgChannel] out of the passed in [ContentData]. Allows callers to deal with the
   * case where the channel data is not set on a program.
   *
   * @param contentData the [ContentData] to parse.
   * @return the [EpgChannel] or null if no EPG data is found.
   */
  @JvmStatic
  fun getEpgEntry(contentData: ContentData): EpgChannel? {
    // Channel data already on the content wins over the EPG manager lookup, which runs only for
    // "program" refs.
    val epgChannel = contentData.channelData
    if (epgChannel != null) {
      return epgChannel
    }
    val refType = contentData.refType
    if ("program" == refType) {
      return (AppManager.appDependencies as ConnectComponentImpl).epgManager.getChannelById(contentData.channelId)
    }
    return null
  }

  /**
   * Gets the duration of the content by looking at the data either under the Shared Ref or the
   * hinted asset refs.
   *
   * @param contentData the [ContentData] to get the duration for.
   * @return Long.MIN_VALUE if the content is null, otherwise the duration found or 0 if none is
   * found.
   */
  @JvmStatic
  fun getDuration(contentData: ContentData?): Long {
    if (contentData == null) {
      // Long.MIN_VALUE tells "no content" apart from 0, which means content exists but has no
      // duration.
      return Long.MIN_VALUE
    }
    var duration: Long = 0
    if (contentData.dataType == ContentData.Type.SHARED_REF) {
      val refs = contentData.getChildren()
      if (StringUtils.isNotEmpty(refs)) {
        // The duration of a shared ref is read from the sortOrder of its first asset.
        duration = refs[0].sortOrder
      }
    } else if (contentData.dataType == ContentData.Type.SHARED_REF_SEARCH_HIT) {
      val hintedAssetRefs = contentData.hintedAssetRefs
      if (StringUtils.isNotEmpty(hintedAssetRefs)) {
        for (hintedAssetRef in hintedAssetRefs!!) {
          if (hintedAssetRef.ref_type.equals("program")) {
            // Only the first program hint counts; for example start 1000 and end 4600 give a
            // duration of 3600.
            duration = hintedAssetRef.end_time - hintedAssetRef.start_time
            break
          }
        }
      }
    }
    return duration
  }

  /**
   * Gets the episode number of the content, or an empty string if it is not set.
   */
  @JvmStatic
  fun getEpisodeNumber(contentData: ContentData?): String? {
    if (contentData == null) {
      return ""
    }
    val episodeNumber: Int
    val videoOnDemandData = contentData.vodData
    // When VOD data exists, an episode number of 0 or less returns "" and the program and shared
    // ref data are not checked.
    if (videoOnDemandData != null) {
      episodeNumber = videoOnDemandData.episode_number ?: 0
      if (episodeNumber > 0) {
        return episodeNumber.toString()
      }
    } else {
      val dataType = contentData.dataType
      if (ContentData.Type.PROGRAM == dataType || ContentData.Type.INDIVIDUAL_RECORDING == dataType) {
        val programData = contentData.programData
        if (programData != null) {
          // Program data returns its episode number as stored, which may be null, unlike the VOD
          // branch.
          return programData.episode_number
        }
      } else if ("shared_ref".equals(contentData.refType, ignoreCase = true)) {
        val baseObject = contentData.sharedRef
        if (baseObject != null) {
          return baseObject.episode_number
        }
      }
    }
    return ""
  }

  /**
   * Get the purchase network categories for this VOD asset if applicable.
   *
   * @param contentData the content to check.
   * @param clientConfig not null.
   * @return purchase network categories, or empty string if no purchase networks.
   */
  @JvmStatic
  fun getExclusiveNetworks(contentData: ContentData?, clientConfig: ClientConfig): String {
    if (contentData == null) {
      return ""
    }
    val categories = contentData.categories
    // No categories means no lookup in the config, so "" is returned at once.
    if (!StringUtils.isNotEmpty(categories)) {
      return ""
    }
    val networkString = clientConfig.getObjectOfType("network_restrictions",
        object : TypeToken<HashMap<String?, NetworkConfig?>?>() {}.type) as HashMap<String?, NetworkConfig>?
        ?: return ""
    val exclusiveNetworks: MutableList<String?> = ArrayList()
    for (networkCategory in categories!!) {
      // Only categories that are keys in the network_restrictions config and flagged
      // exclusive_recommendations are kept.
      val restrictedCategory = networkString[networkCategory]
      if (restrictedCategory != null) {
        val exclusiveRecommendations = restrictedCategory.exclusive_recommendations
        if (exclusiveRecommendations) {
          exclusiveNetworks.add(networkCategory)
        }
      }
    }
    return StringUtils.join(exclusiveNetworks)
  }

  /**
   * Returns the original airdate of the content if available.
   */
  @JvmStatic
  fun getOriginalAirDate(contentData: ContentData?): Long {
    if (contentData == null) {
      return Long.MIN_VALUE
    }
    var result = Long.MIN_VALUE
    /* First look for data by type. */
    val dataType = contentData.dataType
    if (ContentData.Type.PROGRAM == dataType || ContentData.Type.INDIVIDUAL_RECORDING == dataType) {
      val programData = contentData.programData
      result = programData?.original_air_date ?: Long.MIN_VALUE
    } else {
      val sharedRef = contentData.sharedRef
      if (sharedRef != null) {
        result = sharedRef.original_air_date
      } else {
        val videoData = contentData.vodData
        if (videoData != null) {
          result = videoData.original_air_date
        } else if (sharedRef != null) {
          result = sharedRef.original_air_date
        } else {
          val tile = contentData.tile
          if (tile != null && StringUtils.hasText(tile.original_air_date)) {
            try {
              // The tile holds the air date as text; text that is not a number is logged and
              // treated as no date.
              result = tile.original_air_date.toLong()
            } catch (e: NumberFormatException) {
              EventHub.getInstance().error("ContentUtils",
                  "Expected original_air_date as long in Tile but received: " + tile.original_air_date)
              result = Long.MIN_VALUE
            }
          }
        }
      }
    }
    // Zero and negative dates come back as Long.MIN_VALUE, the same as no date.
    return if (result > 0) result else Long.MIN_VALUE
  }

  /**
   * Translates the season number from the content data if set.
   */
  @JvmStatic
  fun getSeasonNumber(contentData: ContentData?): String? {
    if (contentData == null) {
      return ""
    }
    val seasonNumber: Int
    val videoOnDemandData = contentData.vodData
    // Same order as getEpisodeNumber: VOD data first, then program data, then the shared ref.
    if (videoOnDemandData != null) {
      seasonNumber = videoOnDemandData.season_number ?: 0
      if (seasonNumber > 0) {
        return seasonNumber.toString()
      }
    } else {
      val dataType = contentData.dataType
      if (ContentData.Type.PROGRAM == dataType || ContentData.Type.INDIVIDUAL_RECORDING == dataType) {
        val programData = contentData.programData
        if (programData != null) {
          return programData.season_number
        }
      } else if ("shared_ref".equals(contentData.refType, ignoreCase = true)) {
        val sharedRef = contentData.sharedRef
        if (sharedRef != null) {
          return sharedRef.season_number
        }
      }
    }
    return ""
  }

  /**
   * Calculate the content type from the categories attached to the response.
   *
   * @param categories for the response.
   * @return movie if categories is not null and contains the movie category. Episode otherwise.
   */
  @JvmStatic
  fun getContentTypeFor(categories: List<String>?): ContentData.ContentType {
    return if (null == categories) {
      ContentData.ContentType.EPISODE
    } else if (categories.contains("movies")) {
      ContentData.ContentType.MOVIE
    } else {
      ContentData.ContentType.EPISODE
    }
  }

  /**
   * Gets the first value of the metadata field if the value is set.
   */
  @JvmStatic
  fun getMetaDataValue(key: String?, metadata: List<ExtendedMetaData>?): String? {
    val fieldValues = getMetaDataValues(key, metadata)
    return if (StringUtils.isNotEmpty(fieldValues)) {
      fieldValues!![0]
    } else null
  }

  /**
   * Gets the metadata field values if the value is set.
   */
  @JvmStatic
  fun getMetaDataValues(key: String?, metadata: List<ExtendedMetaData>?): List<String>? {
    if (metadata != null) {
      for (extendedMetaData in metadata) {
        // The first entry whose field name matches and whose value list is not empty wins; later
        // duplicates are ignored.
        if (extendedMetaData.fieldName.equals(key) && StringUtils.isNotEmpty(extendedMetaData.fieldValue)) {
          return extendedMetaData.fieldValue
        }
      }
    }
    return null
  }

  /**
   * Checks the blackout ranges of the content's channel when blackouts are enabled for it.
   *
   * @param contentData content to check for blackouts.
   * @return true if the content is blacked out now.
   */
  @JvmStatic
  fun isBlackedOut(contentData: ContentData?): rx.Single<Boolean> {
    if (contentData == null) {
      return rx.Single.just(false)
    }
    val epgManager = AppManager.mainController.epgRepository
    val epgChannel = epgManager.getChannelById(contentData.channelId)
    if (ClientUtils.isBlackoutEnabled(epgChannel)) {
      // The blackout ranges are checked only when the content has ended and blackouts are on for
      // the channel; otherwise this emits false.
      if (contentData.hasEnded()) {
        return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Single(BlackoutRangeRequester().checkBlackout(epgChannel,
            contentData.startTime, contentData.endTime))
      }
    }
    return rx.Single.just(false)
  }

  /**
   * Determines if the content data is expired.
   *
   * @param contentData the [ContentData] to parse.
   * @return  true if the asset has not expired and is purchasable, otherwise false.
   */
  @JvmStatic
  fun isNotExpired(contentData: ContentData?): Boolean {
    // Content that cannot be bought always returns false, whatever its expiry.
    if (ContentPurchaseChecker.isPurchasable(contentData)) {
      var expireTime: Long = 0
      if (null != contentData) {
        val videoOnDemandData = contentData.vodData
        val recording = contentData.recording
        val programData = contentData.programData
        val tile = contentData.tile
        expireTime = when {
          // The order matters: VOD, then recording, then program, then tile for any type that is
          // not a channel.
          contentData.isVod && videoOnDemandData != null -> videoOnDemandData.expires
          contentData.isRecording && recording != null -> recording.expiry_time
          ContentData.Type.PROGRAM == contentData.dataType && programData != null -> programData.expires
          ContentData.Type.CHANNEL != contentData.dataType && tile != null -> tile.expires
          else -> 0
        }
      }
      // An expiry of 0 means it never expires; otherwise it is valid up to and including now.
      return expireTime == 0L || expireTime >= TimeUtils.now()
    }
    return false
  }

  /**
   * Compares the registered region with the active profile region and the given region.
   *
   * @param profileId the region to compare with the registered region.
   * @return false if the registered region matches the active profile region, otherwise whether
   * [profileId] matches the registered region.
   */
  @JvmStatic
  fun isRegionMismatch(profileId: String): Boolean? {
    val registeredRegion = (AppManager.appDependencies as ConnectComponentImpl).locationProvider.regionInfo.registeredRegion
    val activeProfileRegion = (AppManager.appDependencies as ConnectComponentImpl).profileManager.activeProfileRegion
    // A null registered region never counts as matching, so the result then depends only on
    // profileId.
    return if (registeredRegion != null && registeredRegion == activeProfileRegion) {
      false
    } else profileId == registeredRegion
  }
}
