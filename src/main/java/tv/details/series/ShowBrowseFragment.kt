/*
 * Provides a browse screen for TV shows whose content comes from one of two page models chosen in
 * `onCreate`. A non-empty "network" argument selects `NetworkPage`, which restricts the series
 * request to that network. Otherwise `DefaultPageModel` applies the parsed rating and genre
 * filters. The title, screen name and data source overrides all delegate to `pageModel`, so
 * `onCreate` assigns it before calling `super.onCreate`.
 */
package tv.details.series

import android.os.Bundle
import app.connect.component.ConnectComponentImpl
import app.localization.LocalizedStrings
import app.tv.details.BrowseBaseFragment
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.datasources.FallbackCompositeRequest
import com.symerex.client.connect.core.datasources.RecommendationRequest
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.util.ImmutableMap
import contract.ContentSource
import filter.FilterModel
import guide.RequestHolder

class ShowBrowseFragment : BrowseBaseFragment() {

    /**
     * Only `onCreate` assigns this, and reading it earlier throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var pageModel: DefaultPageModel
        private set

    /**
     * This is resolved when the fragment is constructed, and the cast fails if the app
     * dependencies are not a `ConnectComponentImpl`.
     */
    private val dictionary: LocalizedStrings = (AppManager.appDependencies as ConnectComponentImpl)
            .networkConfig

    /**
     * An empty string means no network was given, which selects the default page model.
     */
    var network: String = ""

    override fun getLayoutType(): Int {
        // Fails fast when the page model has not been set up yet.
        pageModel
        // Both page models return the same value here, so only the preceding access can make this
        // method fail.
        return 2
    }

    override fun getBrowseTitle(): String = pageModel.getLabel()

    override fun getReferrerCategory(): ContentInfo.ReferrerCategoryType {
        // Fails fast when the page model has not been set up yet.
        pageModel
        return ContentInfo.ReferrerCategoryType.BROWSE_SHOWS
    }

    /**
     * The screen name is "Shows" for the default model and "TV/Network Details" for a network
     * page.
     */
    override fun getScreenName(): String? = pageModel.getId()

    override fun createDataSource(): RequestHolder? {
        return pageModel.getSource()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Missing arguments and a missing key both yield the empty string.
        network = arguments?.getString("network") ?: ""

        // `filterState` is parsed first because `DefaultPageModel` captures it at construction,
        // while `NetworkPage` ignores it.
        filterState = parseFilterConfig("filter_config_shows")
        val networkPage = network.isNotEmpty()
        pageModel = when {
            networkPage -> NetworkPage(network, dictionary)
            else -> DefaultPageModel(filterState, dictionary)
        }

        filtersEnabled = clientConfig.getBoolean("enable_filter_feature_shows_movies")

        // Calling this last ensures `pageModel`, `filterState` and `filtersEnabled` are all
        // assigned before the base `onCreate` runs.
        super.onCreate(savedInstanceState)
    }

    /**
     * Each `getSource` call builds a new request, so filters are read at request time rather than
     * at construction.
     */
    open class DefaultPageModel(private val filterConfig: FilterModel?,
                                private val dictionary: LocalizedStrings) : ContentSource {

        override fun getId(): String = "Shows"

        override fun getLabel(): String = dictionary.getResolvedString(R.string.all_shows_text)

        override fun getSource(): RequestHolder {
            val request = ContentDataSourceFactory.createSource2(ContentDataSource.Type.SERIES)
            // These casts assume the SERIES source is a fallback composite of a recommendation
            // request followed by a search request, and any other shape throws.
            val compositeRequest = request.defaultRequest as FallbackCompositeRequest
            val recommendationRequest = compositeRequest.originalRequest as RecommendationRequest
            val searchRequest = compositeRequest.fallbackRequest as SearchRequest

            // Each filter is written to both requests under different key names, so the primary
            // and fallback queries carry the same constraint. A null config, a null filter or an
            // empty `searchValue` skips that filter.
            var filter = filterConfig?.ratingFilter
            if (filter != null && filter.searchValue.isNotEmpty()) {
                recommendationRequest.putValue("parental_rating", filter.searchValue, false)
                searchRequest.putValue("child_protection_rating", filter.searchValue, false)
            }
            filter = filterConfig?.genreFilter
            if (filter != null && filter.searchValue.isNotEmpty()) {
                recommendationRequest.putValue("genre", filter.searchValue, false)
                searchRequest.putValue("genre_list", filter.searchValue, false)
            }

            return RequestHolder(5, request, compositeRequest)
        }
    }

    /**
     * This passes a null filter config and replaces `getSource` entirely, so rating and genre
     * filters never apply to a network page.
     */
    class NetworkPage(private val network: String,
                      private val dictionary: LocalizedStrings) : DefaultPageModel(null, dictionary) {

        override fun getId(): String = "TV/Network Details"

        override fun getLabel(): String {
            // The `{NETWORK_NAME}` placeholder in the localized string is replaced with the
            // network value.
            val replacements = ImmutableMap.ofOne("{NETWORK_NAME}", network)
            return dictionary.getStringWithReplacements(R.string.shows_on_network_text, replacements)
        }

        override fun getSource(): RequestHolder {
            val request = ContentDataSourceFactory.createSource2(ContentDataSource.Type.SERIES)
            val compositeRequest = request.defaultRequest as FallbackCompositeRequest
            val recommendationRequest = compositeRequest.originalRequest as RecommendationRequest
            val searchRequest = compositeRequest.fallbackRequest as SearchRequest

            // The same network value goes to both requests under different keys, matching the
            // pattern of the default model.
            recommendationRequest.putValue("network", network, false)
            searchRequest.putValue("provider_networks", network, false)

            return RequestHolder(5, request, compositeRequest)
        }
    }
}
