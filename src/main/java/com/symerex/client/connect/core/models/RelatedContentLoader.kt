/*
 * Finds content related to one item and returns it as a Single list. loadRelated picks the path:
 * VOD clips and music, when enhanced recommendations are off, go through an on-demand search that
 * buildSearchRequest builds and searchObservable runs. Other items use a related-content source
 * with a request from buildRecommendationRequest. Cases that cannot be served yield an empty list,
 * and settings and user regions are read once, when the loader is built.
 */
package com.symerex.client.connect.core.models

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.datasources.ContentDataUtils
import com.symerex.client.connect.core.datasources.RecommendationRequest
import com.symerex.client.connect.core.ondemand.OnDemandRepository
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.rest.data.VideoOnDemandData
import com.symerex.client.util.StringUtils
import app.connect.component.ConnectComponentImpl
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.internal.operators.observable.ObservableMap
import io.reactivex.rxjava3.internal.operators.observable.ObservableSingleSingle
import io.reactivex.rxjava3.schedulers.Schedulers

class RelatedContentLoader {

    val includeNetwork: Boolean
    val clientConfig: ClientConfig
    val userRegions: String
    val onDemand: OnDemandRepository

    /**
     * appDependencies must be a ConnectComponentImpl or these casts throw ClassCastException.
     * includeNetwork fixes the enhanced-recommendation setting for the loader's whole life.
     */
    init {
        this.includeNetwork = ClientUtils.supportsEnhancedRecommendations()
        this.clientConfig =
            (AppManager.appDependencies as ConnectComponentImpl).clientConfig
        this.userRegions =
            (AppManager.appDependencies as ConnectComponentImpl).profileManager.userRegions
        this.onDemand = AppManager.mainController.onDemandManager
    }

    /**
     * Loads the content related to the given item.
     *
     * @param item The data to use for building the request
     */
    fun loadRelated(item: ContentData?): Single<List<ContentData>> {
        if (item == null) {
            return Single.just(emptyList())
        }

        // This is true only when enhanced recommendations are unsupported and the item's refType
        // is vod, in any case; only then do clips and music take the search paths below.
        val filterRelated = !includeNetwork && "vod".equals(item.refType, ignoreCase = true)

        //There are no related content for TBA item
        if (item.isTbaProgram) {
            return Single.just(emptyList())
        }

        // Clip searches add em_format_ssi=clip,feature on top of buildSearchRequest's filters.
        if (ContentData.ContentType.CLIP == item.contentKind && filterRelated) {
            val searchRequest = buildSearchRequest(item.vodData)
            searchRequest.addParam("em_format_ssi", "clip,feature", false)
            return searchObservable(searchRequest)
        }

        // Music-related recommendations
        if (ContentData.ContentType.MUSIC == item.contentKind && filterRelated) {
            // The music category narrows the search; media_class matches what buildSearchRequest
            // already adds.
            val searchRequest = buildSearchRequest(item.vodData)
            searchRequest.addParam("category", "music", false)
            searchRequest.addParam("media_class", "tv,vod", false)
            return searchObservable(searchRequest)
        }

        // If unable to make the request, don't use default
        val dataSource = ContentDataSourceFactory.createSource(ContentDataSource.Type.RELATED_CONTENT)
        dataSource.setPageSize(15)

        // Pages of 15 are requested, and the Single lists every item the source emits, loaded on
        // an io thread. An item that no request can be built for gets an empty list.
        val request = buildRecommendationRequest(item, includeNetwork) ?: return Single.just(emptyList())
        return dataSource.load(request).subscribeOn(Schedulers.io()).toList()
    }

    /**
     * Returns a SearchRequest initialized with genres and filters
     *
     * @param item The data to use for building the request
     * @return a SearchRequest initialized with genres and filters
     */
    fun buildSearchRequest(item: VideoOnDemandData): SearchRequest {
        val genres = item.genre_list
        var genreQueryString = ""
        if (StringUtils.hasItems(genres)) {
            // Genres are joined by commas, so [Drama, Comedy] gives Drama,Comedy. With no genres,
            // an empty genre_list value is still added.
            genreQueryString = StringUtils.listToString(genres, ",")
        }
        val request = SearchRequest()
        request.setRefType(SearchRequest.RefType.VOD)
        request.addParam("genre_list", genreQueryString, false)
        request.addParam("media_class", "tv,vod", false)
        // Results come newest availability first, via setRange(0, 20), uncached, and limited to
        // the regions read at construction.
        request.setSort("start_of_availability", "desc")
        request.cacheControl = "no-cache"
        request.setRange(0, 20)
        request.setRegions(userRegions)

        return request
    }

    /**
     * Builds an enhanced recommendation request.
     *
     * @param item The data to use for building the request
     * @return A RecommendationRequest to make to the backend or null if data is malformed
     */
    fun buildRecommendationRequest(item: ContentData, enhanced: Boolean): RecommendationRequest? {
        val request = RecommendationRequest()
        // recommendationType takes the item's rating as it stands. A null or empty rating ends the
        // build with null only when enhanced recommendations are supported.
        request.recommendationType = item.rating

        if (item.rating.isNullOrEmpty() && ClientUtils.supportsEnhancedRecommendations()) {
            return null
        }

        val type: SearchRequest.RecommendationType
        // Series key on their own contentId. Movies use shared_ref and get a range key only
        // without enhanced support: a vod ref uses its contentId, a shared_ref uses its first vod
        // child's contentId or null if it has none, and any other refType leaves the key unset.
        // Items that are neither series nor movies get null.
        if (item.dataType == ContentData.Type.SERIES) {
            request.contentType = "series"
            request.rangeKey = item.contentId
            type = SearchRequest.RecommendationType.SERIES
            request.queryString = "series"
        } else if (item.contentKind == ContentData.ContentType.MOVIE) {
            request.contentType = "shared_ref"
            if (!ClientUtils.supportsEnhancedRecommendations()) {
                // If we have a VOD ref then set the range key
                if ("vod".equals(item.refType, ignoreCase = true)) {
                    request.rangeKey = item.contentId
                    request.queryString = "vod"
                } else if ("shared_ref".equals(item.refType, ignoreCase = true)) {
                    var contentId: String? = null
                    if ("shared_ref".equals(item.refType, ignoreCase = true)) {
                        for (child in item.children) {
                            if ("vod".equals(child.refType, ignoreCase = true)) {
                                contentId = child.contentId
                                break
                            }
                        }
                    }
                    request.rangeKey = contentId
                    request.queryString = "vod"
                }
            }

            type = SearchRequest.RecommendationType.MOVIE
        } else {
            return null
        }

        request.addParam("recommendation_type", type.toString(), false)

        // Append network
        if (enhanced) {
            val network = ContentDataUtils.getExclusiveNetworks(item, clientConfig)
            if (StringUtils.isNotEmpty(network)) {
                request.addParam("network", network, false)
            }
        }

        return request
    }

    fun searchObservable(request: SearchRequest): ObservableSingleSingle<List<ContentData>> {
        val mapped = ObservableMap(onDemand.searchDetailsWithLimit(request)
            .subscribeOn(Schedulers.io())) { response: app.connect.search.SearchResults -> response.contents }
        // The search response's contents become the list, subscribed on an io thread. An empty
        // search gives an empty list, and more than one emission signals an error.
        return ObservableSingleSingle(mapped, emptyList<ContentData>())
    }
}
