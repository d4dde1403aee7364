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

class ShowsFragment2 : BrowseBaseFragment() {

    lateinit var pageModel: DefaultPageModel
        private set

    private val dictionary: LocalizedStrings = (AppManager.appDependencies as ConnectComponentImpl)
            .networkConfig

    var network: String = ""

    override val layoutType: Int
        get() {
            // Fails fast when the page model has not been set up yet.
            pageModel
            return 2
        }

    override val browseTitle: String
        get() = pageModel.label

    override val referrerCategory: ContentInfo.ReferrerCategoryType
        get() {
            // Fails fast when the page model has not been set up yet.
            pageModel
            return ContentInfo.ReferrerCategoryType.BROWSE_SHOWS
        }

    override val pageName: String?
        get() = pageModel.id

    override fun createDataSource(): RequestHolder? {
        return pageModel.source
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        network = arguments?.getString("network") ?: ""

        // Filter state and the page model must both be assigned before super.onCreate, because the
        // overridden getters read pageModel.
        filterState = parseFilterConfig("filter_config_shows")
        // An empty or missing "network" argument selects the general shows page.
        val networkPage = network.isNotEmpty()
        pageModel = when {
            networkPage -> NetworkPage(network, dictionary)
            else -> DefaultPageModel(filterState, dictionary)
        }

        filtersEnabled = clientConfig.getBoolean("enable_filter_feature_shows_movies")

        super.onCreate(savedInstanceState)
    }

    open class DefaultPageModel(private val filterConfig: FilterModel?,
                                private val dictionary: LocalizedStrings) : ContentSource {

        override val id: String
            get() = "Shows"

        override val label: String
            get() = dictionary.getResolvedString(R.string.all_shows_text)

        /**
         * Builds a new request on every read, so changing filters later only takes effect on the
         * next read.
         */
        override val source: RequestHolder
            get() {
                val request = ContentDataSourceFactory.createSource2(ContentDataSource.Type.SERIES)
                // The series source is expected to be a fallback composite: recommendations first,
                // with search as the fallback; any other shape throws here.
                val compositeRequest = request.defaultRequest as FallbackCompositeRequest
                val recommendationRequest = compositeRequest.originalRequest as RecommendationRequest
                val searchRequest = compositeRequest.fallbackRequest as SearchRequest

                var filter = filterConfig?.ratingFilter
                // Each filter goes to both requests under that backend's own key, so the fallback
                // returns results matching the primary; a blank value adds no constraint.
                if (filter != null && filter.searchValue.isNotEmpty()) {
                    recommendationRequest.putValue("parental_rating", filter.searchValue, false)
                    searchRequest.putValue("child_protection_rating", filter.searchValue, false)
                }
                // Reuses the same variable for the genre filter; a null filterConfig skips both
                // filters.
                filter = filterConfig?.genreFilter
                if (filter != null && filter.searchValue.isNotEmpty()) {
                    recommendationRequest.putValue("genre", filter.searchValue, false)
                    searchRequest.putValue("genre_list", filter.searchValue, false)
                }

                return RequestHolder(5, request, compositeRequest)
            }
    }

    class NetworkPage(private val network: String,
                      private val dictionary: LocalizedStrings) : DefaultPageModel(null, dictionary) {

        override val id: String
            get() = "TV/Network Details"

        override val label: String
            get() {
                // For example, network "ABC" replaces {NETWORK_NAME} in the localized template
                // with "ABC".
                val replacements = ImmutableMap.ofOne("{NETWORK_NAME}", network)
                return dictionary.getStringReplaced(R.string.shows_on_network_text, replacements)
            }

        override val source: RequestHolder
            get() {
                val request = ContentDataSourceFactory.createSource2(ContentDataSource.Type.SERIES)
                val compositeRequest = request.defaultRequest as FallbackCompositeRequest
                val recommendationRequest = compositeRequest.originalRequest as RecommendationRequest
                val searchRequest = compositeRequest.fallbackRequest as SearchRequest

                // The network name is only written into the requests as a value; with no filters,
                // this is the page's only constraint.
                recommendationRequest.putValue("network", network, false)
                searchRequest.putValue("provider_networks", network, false)

                return RequestHolder(5, request, compositeRequest)
            }
    }
}
