package com.symerex.client.connect.core.pcd

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.rest.data.Advertisement

/**
 * Internal model for carousel data
 */
data class PCDCarouselData(
    val contentType: PCDConstants.PCDContentType = PCDConstants.PCDContentType.EMPTY,
    val id: String = "",
    val template: String = "",
    val title: String = "",
    val path: String = "",
    var contentDataList: List<ContentData> = emptyList(),
    val filterDataList: List<PCDFilterData> = emptyList(),
    val adDataList: List<Advertisement> = emptyList(),
    val seeMore: Boolean = false,
    val showTitle: Boolean = false,
    var isNetworkChildPage: Boolean = false,
    val preferredNetwork: String = "",
    val refreshIfRecentsChange: Boolean = false,
    val refreshIfRecordingsChange: Boolean = false,
    val removeOtherFilter: Boolean = false,
    val isLiveNowRow: Boolean = false,
    /** The time the content inside the carousel should be cached */
    var cacheMaxAge: Int = -1,
    val adRefreshRate: Int = -1,
    val defaultRecordingGenre: String = ""

)
