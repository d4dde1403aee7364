package com.symerex.client.connect.core.pcd

import app.layout.LayoutTypes

/**
 * Names the personalised screens (PCD) accept from the server configuration.
 */
object PCDConstants {

    /** What a carousel holds: content, an ad, filters, or nothing yet. */
    enum class PCDContentType {
        EMPTY, CONTENT, ADVERTISEMENT, FILTER
    }

    /** Carousel templates the app can lay out; any other falls back to landscape_horizontal. */
    @JvmField
    val validTemplates: Set<*> = LayoutTypes.layoutTypes

    /** Templates of filter rows. */
    @JvmField
    val SUPPORTED_TEMPLATES = setOf(
        "filter_small_logo_horizontal",
        "filter_small_poster_horizontal",
        "filter_button_horizontal"
    )

    /** Dynamic filter sources ("api:<name>:...") that PCDFilterLoader can fetch. */
    @JvmField
    val SUPPORTED_API_FILTERS = setOf("fetchPersons_v5")

    /** App sections ("app:<name>") whose rows take the selected filter's genres and organization. */
    @JvmField
    val filterableAppSections = setOf("recentlyrecorded")
}
