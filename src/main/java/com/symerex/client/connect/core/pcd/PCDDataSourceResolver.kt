/*
 * Maps a carousel's content path to a data source and the request to send it, wrapped in a
 * RequestHolder. Paths starting with "app:" name app-defined rows: the key after the prefix picks
 * a source, and a query string switches to a separate, smaller set of keys. Other paths are split
 * at the first colon, and the prefix picks a feed. Any empty or unrecognised path gives null, so
 * callers must treat null as having no source.
 */
package com.symerex.client.connect.core.pcd

import android.net.Uri
import com.symerex.client.connect.core.Constants
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentQuery
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.datasources.FullSearchQuery
import com.symerex.client.connect.core.datasources.RecordingRequestData
import com.symerex.client.connect.core.datasources.RecordingRequestType
import com.symerex.client.connect.core.media.PlaybackEligibility
import com.symerex.client.connect.core.ondemand.SearchRequest
import app.recents.RecentsQuery
import com.symerex.client.util.StringUtils
import guide.RequestHolder
import java.util.regex.Pattern

class PCDDataSourceResolver {

    /**
     * Group 1 takes the word characters after "app:" as the key, then any question marks are
     * skipped and the rest is captured; for example "app:networks?x=1" gives the key "networks".
     */
    private val appPathPattern: Pattern = Pattern.compile("app:(\\w*+)\\?*(.+)?")

    /**
     * params feeds only the recorded row's genres and organization filters, and defaultGenre only
     * that row's genre; each falls back to an empty string when missing.
     */
    fun resolveSource(path: String, mandatoryParams: Map<String, String>, params: Map<String, String>?, defaultGenre: String?): RequestHolder? {
        if (StringUtils.isEmpty(path)) {
            return null
        }

        //app defined source?
        if (StringUtils.isNotEmpty(path) && path.startsWith("app:")) {
            val matcher = appPathPattern.matcher(path)
            if(matcher.find()) {
                val key = if (matcher.groupCount() < 1) "" else matcher.group(1)
                // With a query string only the shared search key is known, and it is known only
                // with one; resume_watching, recentlyrecorded and networks are matched only when
                // there is no query string.
                if (path.contains("?")) {
                    val query = Uri.parse(path).encodedQuery
                    var request: Any? = null
                    var source: ContentDataSource<*>? = null
                    if ("searchContentSharedDetails_v5_2" == key) {
                        request = FullSearchQuery()

                        if (query != null) request.parseQuery(query, true)
                        source = ContentDataSourceFactory.createSource2(ContentDataSource.Type.SEARCH_SHARED)
                    }

                    if (source != null) {
                        if (request == null) {
                            request = source.defaultRequest
                        }
                        return RequestHolder(5, source, request)
                    }
                } else {
                    var source: ContentDataSource<*>? = null
                    var request: Any? = null

                    if ("resume_watching" == key) {
                        // resume watching row
                        val refTypes: List<String> =
                        if (PlaybackEligibility.isVodPlayableAtCurrentLocation()) listOf(*arrayOf<String>("vod", "recording", "program")) else listOf(*arrayOf<String>("recording", "program"))
                        // The types pass through a HashSet, so duplicates drop out and the order
                        // of the list given to the query is not fixed.
                        val refIds: MutableSet<String> = HashSet<String>()
                        val recentsQuery = RecentsQuery()
                        recentsQuery.sourceId = Constants.allCategories
                        refIds.addAll(refTypes)
                        recentsQuery.type = false.toString()
                        recentsQuery.limit = 25
                        recentsQuery.refIds = ArrayList(refIds)
                        source = ContentDataSourceFactory.createSource2(ContentDataSource.Type.RECENTLY_WATCHED)
                        request = recentsQuery
                    } else if ("recentlyrecorded" == key) {
                        // recently recorded row
                        source = ContentDataSourceFactory.createSource2(ContentDataSource.Type.FILTERED_RECORDING)
                        // The genre comes from defaultGenre, while genres and organization come
                        // from params; each is an empty string when absent or when params is null.
                        request = RecordingRequestData(
                            RecordingRequestType.INDIVIDUAL_ALL, defaultGenre ?: "", params?.get("genres") ?: "", params?.get("organization") ?: "")
                    } else if ("networks" == key) {
                        source = ContentDataSourceFactory.createSource2(ContentDataSource.Type.NETWORK)
                        // The default request may be null; in that case no ref types are added,
                        // and the null request is retried through defaultRequest below.
                        val searchRequest = source.defaultRequest as SearchRequest?
                        if (searchRequest != null) {
                            searchRequest.addRefType(SearchRequest.RefType.PROGRAM)
                            searchRequest.addRefType(SearchRequest.RefType.VOD)
                        }
                        request = searchRequest
                    }
                    if (source != null) {
                        if (request == null) {
                            request = source.defaultRequest
                        }
                        return RequestHolder(5, source, request)
                    }
                }
            }
            //unknown source
            return null
        }

        // The feed name is the text before the first colon, so "getCarouselDetails:abc?x=1" gives
        // "getCarouselDetails"; a path without a colon is used whole.
        val splitterIndex = if (path.isNotEmpty()) path.split(":")[0] else ""
        val queryParams: String? = if (path.contains("?")) Uri.parse(path).encodedQuery else null
        var request: Any? = null
        var source: ContentDataSource<*>? = null

        when (splitterIndex) {
            // carousels feed
            "getCarouselDetails" -> {
                request = ContentQuery()
                val qs = path.split(":")
                // The carousel id lies between the first colon and the question mark, so the
                // example above gives "abc".
                val carouseId = qs[1].split("?")[0]
                request.query = carouseId
                if (queryParams != null) {
                    request.parseQuery(queryParams, true)
                }
                source = ContentDataSourceFactory.createSource2(ContentDataSource.Type.CAROUSEL)
            }
            // shared search feed
            "searchContentSharedDetails_v5_2" -> {
                request = FullSearchQuery()
                if (queryParams != null) {
                    request.parseQuery(queryParams, true)
                }
                source = ContentDataSourceFactory.createSource2(ContentDataSource.Type.SEARCH_SHARED)
            }
            // network search feed
            "searchContent_v5_1_Network" -> {
                request = SearchRequest()
                if (queryParams != null) {
                    request.parseQuery(queryParams, true)
                }
                source = ContentDataSourceFactory.createSource2(ContentDataSource.Type.SEARCH_NETWORK)
            }
            // search feed, also served by the network search source
            "searchContent_v5_1" -> {
                // This feed uses the same request type and network source as the _Network feed.
                request = SearchRequest()
                if (queryParams != null) {
                    request.parseQuery(queryParams, true)
                }
                source = ContentDataSourceFactory.createSource2(ContentDataSource.Type.SEARCH_NETWORK)
            }
            // shared search feed with channel facet
            "searchContentSharedDetails_v5_2_facets_channel_id" -> {
                // Unlike the plain shared feed, this facet variant builds a SearchRequest rather
                // than a FullSearchQuery.
                request = SearchRequest()
                if (queryParams != null) {
                    request.parseQuery(queryParams, true)
                }
                source = ContentDataSourceFactory.createSource2(ContentDataSource.Type.SEARCH_SHARED_CHANNEL_WITH_FACET)
            }
            else -> {
                //unknown source
                return null
            }
        }

        // Every known feed above sets both source and request; the default request is used only if
        // the request is still null.
        if (source != null) {
            if (request == null) {
                request = source.defaultRequest
            }
            return RequestHolder(5, source, request)
        }

        //unknown source
        return null
    }
}
