package com.symerex.client.connect.core.pcd

import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.rest.data.Carousel
import com.symerex.client.util.StringUtils

/**
 * Maps a carousel's metadata flags and path into the internal PCDCarouselData model used to build
 * rows.
 */
object CarouselHelper {

    /**
     * Method to resolve the carousel template.
     * @param carousel The carousel data
     * @return The template of the carousel (default: landscape_horizontal)
     */
    @JvmStatic
    fun resolveTemplate(carousel: Carousel): String {
        // A missing key yields the text "null", which fails the validTemplates check and falls
        // back to the default.
        val template: String = carousel.metadata["template"].toString()
        return if (StringUtils.isNotEmpty(template) && PCDConstants.validTemplates.contains(template)) {
            // valid template
            template
        } else {
            // returning default template
            "landscape_horizontal"
        }
    }

    /**
     * Utility method to check if the carousel is a app defined carousel
     * @return true if the carousel content is app defined using the special "app:" path
     */
    @JvmStatic
    fun isAppCarousel(carousel: Carousel): Boolean {
        // Only "app:" paths with no inline content count; an "app:" carousel that already carries
        // content is shown as is.
        return carousel.path.startsWith("app:") && StringUtils.isEmptyCollection(
            carousel.contentList
        )
    }

    /**
     * Utility method to create Carousel Data
     * @param contentList list of content data
     * @param carousel The carousel for which the data is needed
     * @return Carousel data - or null if the carousel is null
     */
    @JvmStatic
    fun createCarouselData(contentList: List<ContentData>, carousel: Carousel?): PCDCarouselData? {
        // Stays the incoming list unless the live-now filter below replaces it.
        var resolvedContentList = contentList
        if (carousel == null) {
            return null
        }
        // toBoolean() is true only for "true" in any case; a missing or null flag reads as false.
        // The title also needs a non-empty name.
        var showTitle: Boolean = ((carousel.metadata["showTitle"] as String?).toBoolean()
                && StringUtils.isNotEmpty(carousel.name))
        var showSeeMore =
            (carousel.metadata["showSeeMore"] as String?).toBoolean()
        // Full-bleed carousels never show a title or a see-more link, whatever their metadata
        // says.
        if ("full_bleed".equals(
                carousel.metadata["template"].toString(),
            )
        ) {
            showTitle = false
            showSeeMore = false
        }
        val refreshIfRecentsChange: Boolean =
            (carousel.metadata["refreshIfRecentsChange"] as String?).toBoolean()

        val refreshIfRecordingsChange: Boolean =
            (carousel.metadata.containsKey("refreshIfRecordingsChange")
                    && (carousel.metadata["refreshIfRecordingsChange"] as String?).toBoolean())

        //read the default genre for recording rows
        val defaultRecordingGenre: String =
            if (carousel.metadata.containsKey("default_recording_genre")) carousel.metadata["default_recording_genre"].toString() else ""

        //if isLiveNowRow is true, then program tiles are only kept if they are live and their channel is known to the EPG.
        //Remove the non live programs here.
        val isLiveNowRow: Boolean =
            (carousel.metadata["isLiveNowRow"] as String?).toBoolean()
        if (isLiveNowRow) {
            // Keeps every non-program item. A program stays only if it is live now and the EPG
            // knows its channel, so one EPG lookup runs per program tile.
            resolvedContentList = contentList.filter {
                !(it.dataType == ContentData.Type.PROGRAM && !(it.isLiveProgram() && StringUtils.isNotNull(
                    (AppManager.appDependencies as ConnectComponentImpl).getEpgManager().getChannelById(it.channelId)
                )))
            }
        }

        // The id joins name and path, so two carousels with the same name and path share an id.
        return PCDCarouselData(
            PCDConstants.PCDContentType.CONTENT,
            carousel.name + carousel.path,
            resolveTemplate(carousel),
            carousel.name,
            carousel.path, resolvedContentList, emptyList(), emptyList(), showSeeMore, showTitle,
            isNetworkChildPage = false,
            preferredNetwork = "",
            refreshIfRecentsChange = refreshIfRecentsChange,
            refreshIfRecordingsChange = refreshIfRecordingsChange,
            defaultRecordingGenre = defaultRecordingGenre,
            cacheMaxAge = -1, adRefreshRate = -1, removeOtherFilter = false,
            isLiveNowRow = isLiveNowRow
        )
    }
}
