/*
 * Configures a movie browse screen whose data source, title and screen name come from a page model
 * chosen in onCreate. A non-empty "network" argument selects a network model; otherwise the
 * default model uses the filter parsed from the movie filter config. Both models take the default
 * movie source's composite request, a recommendation request with a search request as fallback,
 * and write each value into both parts under different key names. pageModel is lateinit, so its
 * getters throw if called before onCreate sets it; onCreate therefore assigns it, together with
 * filterState and filtersEnabled, before calling super.onCreate.
 */
package movies2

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

class MovieBrowseFragment : BrowseBaseFragment() {
    private val dictionary: LocalizedStrings = (AppManager.getAppDependencies() as ConnectComponentImpl).getNetworkConfig()
    private lateinit var pageModel: DefaultMoviesPageModel
    private var network = ""

    override fun getLayoutType(): Int {
        pageModel // fails while onCreate has not set the page model yet
        return 2
    }

    override fun createDataSource(): RequestHolder = pageModel.getSource()

    override fun getScreenName(): String = pageModel.getId()

    override fun getBrowseTitle(): String = pageModel.getLabel()

    override fun getReferrerCategory(): ContentInfo.ReferrerCategoryType {
        pageModel // fails while onCreate has not set the page model yet
        return ContentInfo.ReferrerCategoryType.BROWSE_MOVIES
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val args = arguments
        // A missing arguments bundle or a missing key falls back to an empty string, which selects
        // the default model.
        network = args?.getString("network") ?: ""
        filterState = parseFilterConfig("filter_config_movies")
        pageModel = when {
            (network.isNotEmpty()) -> NetworkMoviesPageModel(network, dictionary)
            else -> DefaultMoviesPageModel(filterState, dictionary)
        }

        filtersEnabled = clientConfig.getBoolean("enable_filter_feature_shows_movies")
        super.onCreate(savedInstanceState)
    }

    /**
     * Open so that the network model can reuse the constructor and dictionary while overriding all
     * three ContentSource methods.
     */
    open class DefaultMoviesPageModel(val filter: FilterModel?, val dictionary: LocalizedStrings) : ContentSource {
        override fun getSource(): RequestHolder {
            val action = 5
            val source = ContentDataSourceFactory.createSource2(ContentDataSource.Type.MOVIE)
            val request = source.getDefaultRequest() as FallbackCompositeRequest
            val rec = request.originalRequest as RecommendationRequest
            val search = request.fallbackRequest as SearchRequest

            // add filter to request if the filter is not null
            val ratingFilter = filter?.ratingFilter
            // A filter is applied only when it is present with a non-empty search value. For
            // example, a rating searchValue of "PG" goes under parental_rating in the
            // recommendation request and under child_protection_rating in the search request.
            if (ratingFilter != null && ratingFilter.searchValue.length > 0) {
                rec.putValue("parental_rating", ratingFilter.searchValue, false)
                search.putValue("child_protection_rating", ratingFilter.searchValue, false)
            }

            val genreFilter = filter?.genreFilter
            // Genre follows the same rule, under genre for recommendations and genre_list for
            // search.
            if (genreFilter != null && genreFilter.searchValue.length > 0) {
                rec.putValue("genre", genreFilter.searchValue, false)
                search.putValue("genre_list", genreFilter.searchValue, false)
            }
            val requestHolder = RequestHolder(action, source, request)

            return requestHolder
        }

        override fun getLabel(): String {
            return dictionary.getResolvedString(R.string.all_movies_text)
        }

        override fun getId(): String = "Movies"
    }

    /**
     * Passes a null filter to the parent and keeps its own reference to the dictionary in
     * dictionary2 for the label.
     */
    class NetworkMoviesPageModel(val network: String, dictionary: LocalizedStrings) : DefaultMoviesPageModel(null, dictionary) {
        val dictionary2: LocalizedStrings = dictionary

        override fun getSource(): RequestHolder {
            val action = 5
            val source = ContentDataSourceFactory.createSource2(ContentDataSource.Type.MOVIE)
            val request = source.getDefaultRequest() as FallbackCompositeRequest
            val rec = request.originalRequest as RecommendationRequest
            val search = request.fallbackRequest as SearchRequest

            // No filters apply here. The network name goes under network for recommendations and
            // under provider_networks for search.
            rec.putValue("network", network, false)
            search.putValue("provider_networks", network, false)

            return RequestHolder(action, source, request)
        }

        override fun getLabel(): String {
            // The {NETWORK_NAME} placeholder in the localized string is replaced with the network
            // argument.
            return dictionary2.getStringWithReplacements(R.string.movies_on_network_text, ImmutableMap.ofOne("{NETWORK_NAME}", network))
        }

        override fun getId(): String {
            return "Movies/Network Details"
        }
    }
}
