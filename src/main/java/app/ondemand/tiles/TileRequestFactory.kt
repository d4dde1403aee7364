package app.ondemand.tiles

import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.datasources.FallbackCompositeRequest
import com.symerex.client.connect.core.datasources.FullSearchQuery
import com.symerex.client.connect.core.datasources.RecommendationRequest
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.util.PlaceholderResolver
import com.symerex.client.connect.core.util.SearchQueryBuilder
import guide.RequestHolder
import tile.ActionButtonTile

/**
 * Builds content requests for an action button tile from its query.
 *
 * - "popular.json" -> RecommendationRequest with FallbackCompositeRequest
 * - "details.json", "search.json" or "shared.json" -> FullSearchQuery
 * - Grid type resolution from the tile template
 */
class TileRequestFactory(val tile: ActionButtonTile) {

    /**
     * Build a RequestHolder for this tile's content query.
     * Returns null if the query matches none of the known patterns.
     */
    fun buildRequest(): RequestHolder? {
        val query = tile.tileQuery

        // "popular.json" is tested first, so a query that also names "details.json" still builds
        // the popular request.
        return when {
            query.contains("popular.json") -> buildPopularRequest()
            query.contains("details.json") || query.contains("search.json") || query.contains("shared.json") -> buildSearchRequest(query)
            else -> null
        }
    }

    /**
     * Build a popular recommendations request with a search request as fallback.
     */
    private fun buildPopularRequest(): RequestHolder {
        // Primary: recommendations
        val recommendationRequest = RecommendationRequest()
        // The query must contain '?'. The substring keeps it, so "popular.json?a=1" passes "?a=1".
        // Without a '?', indexOf gives -1 and substring throws.
        recommendationRequest.parseQuery(tile.tileQuery.substring(tile.tileQuery.indexOf('?')), true)
        recommendationRequest.useCache = false
        PlaceholderResolver.resolvePlaceholders(recommendationRequest.params)
        val adjustedRequest = SearchQueryBuilder.buildSearchQuery(recommendationRequest)
        adjustedRequest.putValue("ref_types", tile.searchRefTypes, false)

        // Fallback: search request built from the recommendation query
        val popularitySearchRequest = SearchRequest(adjustedRequest)
        popularitySearchRequest.popularityFallback = true
        popularitySearchRequest.useCache = false
        // Placeholders are resolved again, this time on the fallback request's own params.
        PlaceholderResolver.resolvePlaceholders(popularitySearchRequest.params)

        val dataSource = ContentDataSourceFactory.createSource(
            ContentDataSource.Type.POPULARITY_RECOMMENDATION_WITH_FALLBACK
        )
        val compositeRequest = FallbackCompositeRequest(recommendationRequest, popularitySearchRequest)

        return RequestHolder(5, dataSource, compositeRequest)
    }

    /**
     * Build a search/details request for specific content.
     */
    private fun buildSearchRequest(query: String): RequestHolder {
        val fullSearchQuery = FullSearchQuery()
        // This matches "shared" anywhere in the query, so "shared.json?id=1" is cached and
        // "search.json?id=1" is not.
        fullSearchQuery.useCache = query.contains("shared")
        // The same '?' precondition applies here as in the popular request.
        fullSearchQuery.parseQuery(query.substring(query.indexOf('?')), true)
        fullSearchQuery.applyFilters = false

        PlaceholderResolver.resolvePlaceholders(fullSearchQuery.params)

        val dataSource = ContentDataSourceFactory.createSource(ContentDataSource.Type.FULL_SEARCH_QUERY)
        return RequestHolder(5, dataSource, fullSearchQuery)
    }

    /**
     * Resolve the grid type from tile template.
     * Template containing "poster" -> poster_grid, "landscape" -> landscape_grid.
     */
    fun getGridType(): String {
        return when {
            // "poster" is checked before "landscape" and case is ignored, so "Landscape_Poster"
            // gives poster_grid.
            tile.template.contains("poster", ignoreCase = true) -> "poster_grid"
            tile.template.contains("landscape", ignoreCase = true) -> "landscape_grid"
            else -> "poster_grid" // default
        }
    }
}
