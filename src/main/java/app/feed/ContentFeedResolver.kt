/*
 * Turns a feed name or a feed URI into a RequestHolder that pairs a ContentDataSource from
 * ContentDataSourceFactory with the request object that source should run. resolveNamedFeed maps
 * each known name to a source type and builds a request for it, or leaves the request empty.
 * resolveUri either unpacks an "app:" URI into a name and query and hands them to
 * resolveNamedFeed, or recognises popular, search and shared JSON endpoints itself. In both
 * methods unrecognised input yields null, and a source with no built request falls back to the
 * source's defaultRequest.
 */
package app.feed

import android.net.Uri
import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.Constants
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.datasources.FullSearchQuery
import com.symerex.client.connect.core.datasources.IndexedValue
import com.symerex.client.connect.core.datasources.OfferQuery
import com.symerex.client.connect.core.datasources.RecommendationRequest
import com.symerex.client.connect.core.datasources.RecordingRequestData
import com.symerex.client.connect.core.datasources.RecordingRequestType
import com.symerex.client.connect.core.media.PlaybackEligibility
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.util.StringUtils
import app.recents.RecentsQuery
import guide.RequestHolder
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.regex.Pattern

object ContentFeedResolver {
    /**
     * Group 1 takes the word characters after "app:", any run of '?' is skipped, and group 2 takes
     * the rest or is null: "app:offers?status=FREE" gives "offers" and "status=FREE", while
     * "app:live_programs" gives a null query.
     */
    @JvmField
    val APP_URI_PATTERN: Pattern = Pattern.compile("app:(\\w*+)\\?*(.+)?")

    @JvmStatic
    fun resolveNamedFeed(name: String?, query: String?): RequestHolder? {
        var source: ContentDataSource<*>? = null
        var request: Any? = null

        // A null or unknown name matches no branch, so source stays null and the method returns
        // null.
        when (name) {
            "recommendations" -> {
                source = ContentDataSourceFactory.createSource(ContentDataSource.Type.PROFILE_RECOMMENDATION)
                val searchReq = RecommendationRequest()
                // The query refines the request only when it has text and enhanced recommendations
                // are supported; otherwise the plain request is used.
                if (StringUtils.isNotEmpty(query) && ClientUtils.supportsEnhancedRecommendations()){
                    searchReq.parseQuery(query!!, false)
                }
                request = searchReq
            }
            "recommended_movies" -> {
                source = ContentDataSourceFactory.createSource(ContentDataSource.Type.PROFILE_RECOMMENDATION)
                val searchReq = RecommendationRequest()
                searchReq.putValue("recommendation_type",
                    SearchRequest.RecommendationType.MOVIE.value, false)
                request = searchReq
            }
            "recommended_series" -> {
                source = ContentDataSourceFactory.createSource(ContentDataSource.Type.PROFILE_RECOMMENDATION)
                val searchReq = RecommendationRequest()
                searchReq.putValue("recommendation_type",
                    SearchRequest.RecommendationType.SERIES.value, false)
                request = searchReq
            }
            "movies_on_now" -> {
                source = ContentDataSourceFactory.createSource(ContentDataSource.Type.MOVIES_ON_NOW)
            }
            "sports_on_now" -> {
                source = ContentDataSourceFactory.createSource(ContentDataSource.Type.SPORTS_ON_NOW)
            }
            "news_on_now" -> {
                source = ContentDataSourceFactory.createSource(ContentDataSource.Type.NEWS_ON_NOW)
            }
            "live_programs" -> {
                source = ContentDataSourceFactory.createSource(ContentDataSource.Type.LIVE)
            }
            "networks" -> {
                source = ContentDataSourceFactory.createSource(ContentDataSource.Type.NETWORK)
                // The cast requires the network source's default request to be a SearchRequest,
                // otherwise a ClassCastException is thrown.
                val networkRequest = source.defaultRequest as SearchRequest
                networkRequest.addRefType(SearchRequest.RefType.PROGRAM)
                networkRequest.addRefType(SearchRequest.RefType.VOD)
                request = networkRequest
            }
            "available_packages" -> {
                // Offers that can still be taken up, limited below to the "content" purchase type.
                val feed = listOf("MRC_AVAILABLE", "TRIAL_AVAILABLE")
                source = ContentDataSourceFactory.createSource(ContentDataSource.Type.OFFER)
                val offerRequest = OfferQuery()
                offerRequest.statuses.addAll(feed)
                offerRequest.purchaseTypes.addAll(listOf("content"))
                request = offerRequest
            }
            "my_packages" -> {
                // Unlike available_packages, no purchase type filter is set here.
                val feed = listOf("FREE", "MRC_ACTIVE", "MRC_CANCELED", "TRIAL_ACTIVE", "TRIAL_CANCELED","PREPAID")
                source = ContentDataSourceFactory.createSource(ContentDataSource.Type.OFFER)
                val offerRequest = OfferQuery()
                offerRequest.statuses.addAll(feed)
                request = offerRequest
            }
            "offers" -> {
                source = ContentDataSourceFactory.createSource(ContentDataSource.Type.OFFER)
                val offerRequest = OfferQuery()

                // Without a query the offer request has no status or purchase type filter.
                if (!StringUtils.isEmpty(query)){
                    val rawTokens = HashMap<String, Any?>()
                    // For "status=FREE,MRC_ACTIVE&purchase_type=content" this yields two keys,
                    // each with a URL-decoded value.
                    val terms = Pattern.compile("&").split(query!!)
                    for (term in terms){
                        val kv = Pattern.compile("=").split(term)
                        // A term that is only "=" splits into an empty array and is skipped; in
                        // "a=b=c" only "b" is kept as the value.
                        if (kv.isNotEmpty()){

                            // A bare key records null without erasing an earlier value, while a
                            // later key=value overwrites: "status=FREE&status" keeps FREE, and
                            // "status=A&status=B" keeps B.
                            if (!rawTokens.containsKey(kv[0])){
                                rawTokens[kv[0]] = null
                            }

                            if (kv.size > 1){
                                rawTokens[kv[0]] = StringUtils.urlDecode(kv[1])
                            }
                        }
                    }

                    if (rawTokens.containsKey("status")){
                        // The stored value is a decoded String (or null for a bare key), read as
                        // a comma-separated list: "status=FREE,MRC_ACTIVE" gives both statuses.
                        val statuses = StringUtils.split(rawTokens["status"] as String?)
                        offerRequest.statuses.addAll(statuses)
                    }

                    if (rawTokens.containsKey("purchase_type")){
                        val statuses = StringUtils.split(rawTokens["purchase_type"] as String?)
                        offerRequest.purchaseTypes.addAll(statuses)
                    }

                }
                request = offerRequest
            }
            "resume_watching"-> {
                // VOD is included only when it is playable at the current location; recordings and
                // programs always are.
                val supportdSources = if (PlaybackEligibility.isVodPlayableAtCurrentLocation()) listOf("vod", "recording", "program")
                    else listOf("recording", "program")

                // The set removes duplicates before the copy into refIds, so the order of refIds
                // is not guaranteed to follow the lists above.
                val dataSources = HashSet<String>()
                val searchReq = RecentsQuery()
                searchReq.sourceId = Constants.allCategories
                dataSources.addAll(supportdSources)
                searchReq.type = false.toString()
                searchReq.limit = 25
                searchReq.refIds = ArrayList(dataSources)
                source = ContentDataSourceFactory.createSource(ContentDataSource.Type.RECENTLY_WATCHED)
                request = searchReq
            }
            "related_to_movies" -> {
                // Movies and series use the same source type and a page size of 16 and differ only
                // in the index sent with the query; related_titles keeps the source's own page
                // size.
                source = ContentDataSourceFactory.createSource(ContentDataSource.Type.RELATED_TO_RECENTS)
                source.pageSize = 16
                request = IndexedValue(1, query)
            }
            "related_to_series" -> {
                source = ContentDataSourceFactory.createSource(ContentDataSource.Type.RELATED_TO_RECENTS)
                source.pageSize = 16
                request = IndexedValue(2, query)
            }
            "related_titles" -> {
                source = ContentDataSourceFactory.createSource(ContentDataSource.Type.RELATED_TO_RECENTS)
                request = IndexedValue(3, query)
            }
            "recently-recorded", "recently_recorded" -> {
                source = ContentDataSourceFactory.createSource(ContentDataSource.Type.RECENTLY_RECORDED)
                request = RecordingRequestData(
                    RecordingRequestType.INDIVIDUAL_ALL, "", "", "")
            }
            "recently_recorded_movies" -> {
                source = ContentDataSourceFactory.createSource(ContentDataSource.Type.RECENTLY_RECORDED)
                request = RecordingRequestData(
                    RecordingRequestType.INDIVIDUAL_MOVIES, "", "", "")
            }
            "recently_recorded_series" -> {
                source = ContentDataSourceFactory.createSource(ContentDataSource.Type.RECENTLY_RECORDED)
                request = RecordingRequestData(
                    RecordingRequestType.SERIES, "", "", "")
            }
        }

        if (source != null) {
            val finalRequest = request ?: source.defaultRequest
            return RequestHolder(5, source, finalRequest)
        }

        return null
    }

    @JvmStatic
    fun resolveUri(name: String?, uri: String?): RequestHolder? {
        // Null and empty URIs stop here, and the !! further down depends on this check.
        if(StringUtils.isEmpty(uri)){
            return null
        }
        var source: ContentDataSource<*>? = null
        var request: Any? = null
        if (StringUtils.isNotEmpty(uri) && uri!!.startsWith("app:")) {
            val matcher = APP_URI_PATTERN.matcher(uri)
            if(matcher.find()) {
                // This pattern always has two groups, so the empty-string fallbacks are never
                // taken; group 2 can still be null when nothing follows the name.
                val uname = if (matcher.groupCount() < 1) "" else matcher.group(1)!!
                val query = if (matcher.groupCount() < 2) "" else matcher.group(2)
                // The caller's name is tried first with the URI's query, so a known caller name
                // overrides the name in the URI; the URI's own name is used only when the caller's
                // name yields null.
                return resolveNamedFeed(name, query) ?: return resolveNamedFeed(uname, query)
            }
        } else if (uri!!.contains("popular.json?")) {
            val req = RecommendationRequest()
            // Only the encoded query part of the URI is parsed, and the popular flag is then
            // forced to false.
            req.parseQuery(Uri.parse(uri).encodedQuery, true)
            req.popular = false
            // A region value is set from the EPG DMA manager only when the URI itself carried a
            // region parameter.
            if (req.params.containsKey("region")) {
                req.putValue("region", (AppManager.appDependencies as ConnectComponentImpl).epgDmaManager.getRegions(), false)
            }
            request = req
            source = ContentDataSourceFactory.createSource(ContentDataSource.Type.POPULARITY_RECOMMENDATION)
        } else if (uri.contains("search.json?")) {
            source = ContentDataSourceFactory.createSource(ContentDataSource.Type.FULL_SEARCH_QUERY)
            val searchReq = FullSearchQuery()
            searchReq.useCache = false
            // The substring starts at the '?' itself, so the parsed text includes it; search
            // results bypass the cache.
            searchReq.parseQuery(uri.substring(uri.indexOf('?')), true)
            searchReq.applyFilters = false
            request = searchReq
        } else if (uri.contains("shared.json?")) {
            source = ContentDataSourceFactory.createSource(ContentDataSource.Type.FULL_SEARCH_QUERY)
            val searchReq = FullSearchQuery()
            // Unlike search.json, shared results use the cache and always carry the regions from
            // the EPG DMA manager.
            searchReq.useCache = true
            searchReq.parseQuery(uri.substring(uri.indexOf('?')), true)
            searchReq.putValue("regions", (AppManager.appDependencies as ConnectComponentImpl).epgDmaManager.getRegions(), false)
            searchReq.applyFilters = false
            request = searchReq
        }

        if (source != null) {
            val finalRequest = request ?: source.defaultRequest
            return RequestHolder(5, source, finalRequest)
        }
        return null
    }
}
