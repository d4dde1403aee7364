package com.symerex.client.connect.core.media.data

/**
 * Thumbnail quality per media type for the visual seek URLs, read from the client config
 * "seek_thumbnail_quality"; each value fills the {QUALITY} placeholder.
 */
class SeekThumbnailQualityConfiguration {
    var live: String = ""
    var vod: String = ""
    var recording: String = ""
}
