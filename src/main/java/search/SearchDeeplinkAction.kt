/*
 * A browse screen driven by a deep-link FlowAction. getBrowseTitle turns the link's query
 * parameters into a readable title and falls back to a default string. createDataSource picks the
 * content source and request from the link's last path segment. Failed requests show the
 * no-results message rather than an error.
 */
package search

import app.connect.component.ConnectComponentImpl
import app.tv.details.BrowseBaseFragment
import guide.RequestHolder
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.datasources.FallbackCompositeRequest
import com.symerex.client.connect.core.datasources.RecommendationRequest
import com.symerex.client.connect.core.flow.FlowAction
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.recording.QueryParamStore
import com.symerex.client.connect.core.util.PlaceholderResolver
import com.symerex.client.connect.core.util.SearchPageTitle
import com.symerex.client.connect.core.util.SearchQueryBuilder

class SearchDeeplinkAction : BrowseBaseFragment() {

    override fun getEmptyMessage(): String {
        return (AppManager.appDependencies as ConnectComponentImpl).networkConfig.getResolvedString(R.string.voice_search_empty_state_message)
    }

    override fun showError(throwable: Throwable) {
        // Instead of showing error on failed request, show the no results message.
        showNoResults()
    }

    override fun getBrowseTitle(): String {
        // The branches below may leave title empty, in which case the default title at the end is
        // used.
        var title = ""
        val url = flowAction!!.uri

        val queryParamStore = QueryParamStore()
        queryParamStore.parseUrl(url)

        val params = queryParamStore.params
        val recommendationType = params["recommendation_type"]
        var contentType = ""
        // Sport keys take priority over movie checks, and movie checks take priority over series
        // checks. The movie and series comparisons are case-sensitive, so "Movies" does not match
        // "movies".
        if (params.containsKey("sport") || params.containsKey("organization")
            || params.containsKey("teams_list")
        ) {
            contentType = "Sport"
        } else if (SearchRequest.RecommendationType.MOVIE.value.equals(
                recommendationType,
                ignoreCase = false,
            )
            || "movies".equals(params["category"], ignoreCase = false)
        ) {
            contentType = "Movie"
        } else if (SearchRequest.RecommendationType.SERIES.value.equals(
                recommendationType,
                ignoreCase = false,
            )
            || "series".equals(params["ref_types"], ignoreCase = false)
        ) {
            contentType = "Show"
        }

        // Categories
        val genre = params["genre"] ?: params["genre_list"] ?: ""
        val query = params["q"] ?: ""
        val characters = params["characters_list"] ?: ""
        val actors = params["actors_list"] ?: ""

        when (contentType) {
            "Sport" -> {
                val sport = params["sport"]?.let { SearchPageTitle.firstPart(it) }
                val teams = params["teams_list"]?.let { SearchPageTitle.firstPart(it) }
                val organization = params["organization"]?.let { SearchPageTitle.firstPart(it) }
                // An organization alone gives the title. Otherwise teams and sport are joined and
                // trimmed, so with no teams the title is just the sport.
                title = organization?.let { SearchPageTitle.toTitleCase(it) }
                    ?: SearchPageTitle.toTitleCase(((teams ?: "") + " " + (sport ?: "")).trim())
            }
            "Movie", "Show" -> {
                // With no query, any genre, actors or characters pluralise the type: genre
                // "comedy" with Movie gives "comedy Movies" before title casing. With a query and
                // no genre or characters, the type word is dropped, so q "batman" gives only
                // "Batman".
                if (query.isEmpty()) {
                    if (genre.isNotEmpty() || actors.isNotEmpty() || characters.isNotEmpty()) {
                        contentType = contentType + "s"
                    }
                } else if (genre.isEmpty() && characters.isEmpty()) {
                    contentType = ""
                }
                // Empty parts leave extra spaces, which trim removes after title casing.
                title = SearchPageTitle.toTitleCase("$characters $genre $contentType $query").trim()
                if (actors.isNotEmpty()) {
                    title = "$title with " + SearchPageTitle.toTitleCase(actors)
                }
            }
            else -> if (characters.isEmpty()) {
                title = SearchPageTitle.toTitleCase("$genre $query").trim()
                if (actors.isNotEmpty()) {
                    title = if (title!!.isNotEmpty()) ("$title with " + SearchPageTitle.toTitleCase(actors)).trim() else SearchPageTitle.toTitleCase(actors)
                }
            } else if (genre.isNotEmpty()) {
                title = SearchPageTitle.toTitleCase("$characters $genre $query").trim()
                if (actors.isNotEmpty()) {
                    title = ("$title with " + SearchPageTitle.toTitleCase(actors)).trim()
                }
            }
        }

        if (title.isNullOrEmpty()) {
            title = (AppManager.appDependencies as ConnectComponentImpl).networkConfig
                .getResolvedString(R.string.voice_search_default_title)
        }
        return title
    }

    override fun getReferrerCategory(): ContentInfo.ReferrerCategoryType = ContentInfo.ReferrerCategoryType.SEARCH

    override fun createDataSource(): RequestHolder {
        // A missing FlowAction is a programming error here, not a bad link.
        val action = flowAction
            ?: throw IllegalStateException("No Deeplink provided.")

        val url = action.uri
        var source: ContentDataSource<*>? = null
        var searchRequest: Any? = null
        val params = PlaceholderResolver.createParams(url)

        // Segment matching ignores case. The popular and profile branches differ only in source
        // type: each pairs a RecommendationRequest, with enabled cleared, and a SearchRequest
        // built by SearchQueryBuilder, inside a FallbackCompositeRequest.
        if (action.lastSegment.equals(FlowAction.TARGET.POPULAR.target, ignoreCase = true)) {
            source = ContentDataSourceFactory.createSource(ContentDataSource.Type.POPULARITY_RECOMMENDATION_WITH_FALLBACK)
            val rec = RecommendationRequest(params)
            rec.enabled = false

            val searchParams = SearchQueryBuilder.buildSearchQuery(params)
            val search = SearchRequest(searchParams)
            search.resolveContent = true

            searchRequest = FallbackCompositeRequest(rec, search)
        } else if (action.lastSegment.equals(FlowAction.TARGET.PROFILE_RECOMMENDATIONS.target, ignoreCase = true)) {
            source = ContentDataSourceFactory.createSource(ContentDataSource.Type.PROFILE_RECOMMENDATION_WITH_FALLBACK)
            val rec = RecommendationRequest(params)
            rec.enabled = false

            val searchParams = SearchQueryBuilder.buildSearchQuery(params)
            val search = SearchRequest(searchParams)
            search.resolveContent = true

            searchRequest = FallbackCompositeRequest(rec, search)
        } else if (action.lastSegment.equals(FlowAction.TARGET.ADVANCE_SEARCH.target, ignoreCase = true)) {
            // Advanced search passes the resolved params straight to SearchRequest, with no query
            // building.
            source = ContentDataSourceFactory.createSource(ContentDataSource.Type.SEARCH_RESULT)
            val request = SearchRequest(params)
            request.resolveContent = true
            searchRequest = request
        }

        // Any other last segment leaves source null and is rejected.
        if (source == null) {
            throw IllegalArgumentException("Unsupported Deeplink.")
        }
        return RequestHolder(5, source, searchRequest)
    }

    fun screenName(): String {
        // Yields "SearchDeeplinkAction".
        return SearchDeeplinkAction::class.java.simpleName
    }
}
