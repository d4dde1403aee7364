/*
 * Keeps the current rating and genre selection, builds a search query from them, and loads
 * selectable filter lists from client configuration. Rating changes apply at once through
 * activateRating. Genre filters emitted on genreSubject are delayed, moved to the main thread, and
 * reach activateGenre through GenreActivationConsumer. Both activate methods replace the stored
 * filter and notify the listener only when the dictionary key differs. buildQuery reads whatever
 * filters are stored when it is called.
 */
package filter

import app.connect.component.ConnectComponentImpl
import app.localization.LocalizedStrings
import com.google.gson.Gson
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.filters.FilterConfig
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.recording.SeriesInventoryExtractor
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.observers.LambdaObserver
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.Locale
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Holds the active rating and genre filters and notifies the listener when they change.
 */
class FilterModel(@JvmField val filterConfig: FilterConfig) {
    /**
     * While null, activations still update the stored filters but notify nobody.
     */
    @JvmField
    var listener : FilterListener? = null
    /**
     * Both lookups cast AppManager.appDependencies to ConnectComponentImpl during construction, so
     * any other dependency type makes construction fail with a ClassCastException.
     */
    val clientDictionary: LocalizedStrings =
        (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig()
    val clientConfig: ClientConfig =
        (AppManager.appDependencies as ConnectComponentImpl).getClientConfig()

    /**
     * Both "all" filters carry an empty search value, so while they are selected buildQuery adds
     * nothing for that part, and a fresh model builds an empty query.
     */
    @JvmField
    val genreAllFilter = Filter("filter_genre_all", "")
    @JvmField
    val ratingsAllFilter = Filter("filter_ratings_all", "")
    @JvmField
    var ratingFilter: Filter? = ratingsAllFilter
    @JvmField
    var genreFilter: Filter? = genreAllFilter
    /**
     * Each filter emitted here reaches activateGenre only after the delay below, on the main
     * thread.
     */
    val genreSubject = PublishSubject.create<Filter>()

    // Genre selections are applied only after the configured auto-select delay.
    @JvmField
    var subscription: LambdaObserver<Filter>? =
        genreSubject
            .delay(
                clientConfig.getInt("filter_genre_auto_select_delay_ms")
                    .toLong(), TimeUnit.MILLISECONDS
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                GenreActivationConsumer<Filter>(this),
                SeriesInventoryExtractor.seriesMapper,
                Functions.EMPTY_ACTION
            ) as LambdaObserver<Filter>

    /**
     * Builds the search query from the active rating and genre filters.
     */
    fun buildQuery(): String {
        // A null filter or an empty search value drops that part from the query.
        val rating: String =
            ratingFilter?.searchValue ?: ""
        val genre: String =
            genreFilter?.searchValue ?: ""
        val query = StringBuilder()

        // The separator is written only when both parts are present. For example, rating "PG" with
        // genre "Drama" gives "rating:pg|genre:drama", and an empty rating gives just
        // "genre:drama".
        if (StringUtils.isNotEmpty(rating)) {
            query.append("rating:").append(rating.lowercase(Locale.ROOT))
            if (StringUtils.isNotEmpty(genre)) {
                query.append("|");
            }
        }
        if (StringUtils.isNotEmpty(genre)) {
            query.append("genre:").append(genre.lowercase(Locale.ROOT))
        }
        return query.toString()
    }

    /**
     * Matches on dictionaryKey alone, so filters with equal keys but different search values count
     * as the same genre; a null current genre never matches.
     */
    fun isActiveGenre(genreFilter: Filter): Boolean {
        return genreFilter.dictionaryKey == this.genreFilter?.dictionaryKey;
    }

    fun loadFilters(filterConfigKey: String?): ArrayList<Filter> {
        // A null key is parsed as an empty string; the !! below throws if parsing returns null.
        val config = ClientUtils.parseConfigValue(filterConfigKey.orEmpty())

        val configFilters = ArrayList<Filter>()
        // An absent config key yields an empty list.
        if (clientConfig.hasKey(config!!)) {
            // The config value arrives as a JSON array of objects; it is read as the list of maps it holds.
            val ratingFiltersList =
                Gson().fromJson(clientConfig.getRaw(config).toString(), ArrayList::class.java) as ArrayList<Map<String, String>>
            for (configFilter in ratingFiltersList) {
                // Entries with a missing or empty dictionary_key or search_value are skipped, so
                // the list holds only complete filters in config order.
                if (StringUtils.isNotEmpty(configFilter.get("dictionary_key")) &&
                    StringUtils.isNotEmpty(configFilter.get("search_value"))) {
                    val dictionaryKey = configFilter.get("dictionary_key") as String
                    val searchValue = configFilter.get("search_value") as String
                    configFilters.add(
                        Filter(
                            dictionaryKey,
                            searchValue
                        )
                    )
                }
            }
        }
        return configFilters
    }

    fun activateGenre(genreFilter: Filter) {
        EventHub.getInstance().debug("FilterModel", "onGenreActive: $genreFilter")
        // Reselecting the active genre returns here, so no extra onGenreChanged call is made.
        if (isActiveGenre(genreFilter)) return
        this.genreFilter = genreFilter
        listener?.onGenreChanged(genreFilter)
    }

    fun activateRating(ratingFilter: Filter) {
        EventHub.getInstance().debug("FilterModel", "Active Rating : $ratingFilter")
        // Reselecting the current rating by key leaves the state unchanged and sends no callback.
        if (ratingFilter.dictionaryKey == this.ratingFilter?.dictionaryKey) return
        this.ratingFilter = ratingFilter
        listener?.onRatingChanged(ratingFilter)
    }
}
