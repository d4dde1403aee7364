package com.symerex.client.connect.core.datasources

/**
 * Returns true if the entry is a series, an episode, a movie or a network.
 */
object FullBleedSeriesOrMovie : (ContentData) -> Boolean {
    override fun invoke(input: ContentData) : Boolean {
        val type = input.dataType
        val content_type = input.contentKind
        // Checks the data type (series, network) and the content kind (episode, movie) separately.
        // Matching either is enough.
        return type == ContentData.Type.SERIES ||
                content_type == ContentData.ContentType.EPISODE || content_type == ContentData.ContentType.MOVIE ||
                type == ContentData.Type.NETWORK
    }
}
