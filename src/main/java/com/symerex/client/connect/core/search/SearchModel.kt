/*
 * Two ways to search are offered. search(query) runs one search per section type, waits for all of
 * them, and gives the listener the finished sections on the main thread. search(type, query)
 * returns one stream of results for a single type and works without a listener. searchDisposable
 * is the only state kept between calls, so each new query replaces the one before it.
 */
package com.symerex.client.connect.core.search

import app.search3.EmptyListOnError
import app.search3.SearchFilter
import app.support.utils.TimeFormatter
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.util.ClientUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Runs a catalogue search per result type and hands the sections to the listener. Content the
 * active profile's parental rating blocks is left out.
 */
class SearchModel(
    private val listener: SearchListener?,
    val profileManager: ProfileManager,
    val timeFormatter: TimeFormatter
) {
    /**
     * Without a listener, search(query) returns at once, so only search(type, query) and accepts
     * are useful.
     */
    constructor(profileManager: ProfileManager, timeFormatter: TimeFormatter) : this(null, profileManager, timeFormatter)

    /** key orders the sections; titleKey is the string resource of the section title. */
    enum class SearchType(val key: Int, val titleKey: Int, val refType: SearchRequest.RefType) {
        LIVE_CHANNEL(0, R.string.channel_text, SearchRequest.RefType.CHANNEL),
        LIVE(1, R.string.on_now_text, SearchRequest.RefType.PROGRAM),
        SERIES(2, R.string.shows, SearchRequest.RefType.SERIES),
        MOVIES(3, R.string.movies, SearchRequest.RefType.VOD),
        VOD(4, R.string.shows, SearchRequest.RefType.VOD)
    }

    class Section(val type: SearchType, val items: List<ContentData>)

    class SearchResult(val type: SearchType, val contents: List<ContentData>)

    interface SearchListener {
        fun showProgress()
        fun onAllSectionsLoaded(sections: List<Section>)
        fun onSearchError(throwable: Throwable)
        fun onSuggestionsLoaded(suggestions: List<String>)
    }

    /**
     * Holds the running zip so the next search(query) can dispose it; a disposed run delivers
     * neither sections nor an error.
     */
    private var searchDisposable: Disposable? = null

    /** Searches the screen's section types; a new query cancels the one still running. */
    fun search(query: String) {
        val target = listener ?: return
        // Disposing before showProgress means an older query cannot deliver its sections after the
        // new progress state is shown.
        searchDisposable?.dispose()
        target.showProgress()
        // Single.zip keeps the order of its sources, so this list fixes the order of the sections
        // handed to onAllSectionsLoaded.
        val sections = listOf(SearchType.LIVE_CHANNEL, SearchType.LIVE, SearchType.SERIES, SearchType.MOVIES, SearchType.VOD)
            .map { type -> sectionOf(type, query) }
        // The Iterable form of zip passes an Array<Any>, hence the cast of each entry back to
        // Section; the listener is called only when all five sections are ready.
        searchDisposable = Single.zip(sections) { loaded -> loaded.map { it as Section } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ target.onAllSectionsLoaded(it) }, { target.onSearchError(it) })
    }

    /**
     * Only the first emission counts. An error, or a stream that ends empty (firstOrError then
     * fails), becomes an empty section, so one failing type does not fail the others.
     */
    private fun sectionOf(type: SearchType, query: String): Single<Section> =
        search(type, query).firstOrError()
            .map { it.contents }
            .onErrorReturn { emptyList() }
            .map { Section(type, it) }

    /** One search of the given type; the results hold only content the profile may see. */
    fun search(type: SearchType, query: String): Observable<SearchResult> {
        val request = SearchRequest()
        // The query goes in under the key "q".
        request.putValue("q", query, false)
        request.setRefType(type.refType)
        // The series flag is set only for the SERIES type; every other type searches with it
        // false.
        request.seriesSearch = type == SearchType.SERIES
        request.setPageSize(ServiceAccessor.getClientConfig().getInt("max_search_items"))
        request.profileId = profileManager.activeProfileId
        // Each emitted page is passed through SearchFilter built on this model. If that filtering
        // fails, EmptyListOnError turns the failure into an empty list for that page.
        return AppManager.mainController.getOnDemandManager().searchDetailsWithLimit(request)
            .flatMapSingle { results ->
                Observable.fromIterable(results.contents).filter(SearchFilter<ContentData>(this)).toList()
                    .onErrorReturn(EmptyListOnError as io.reactivex.rxjava3.functions.Function<Throwable, List<ContentData>>)
            }
            .map { SearchResult(type, it) }
    }

    /** False for content the active profile's parental rating blocks. */
    fun accepts(content: ContentData): Boolean =
        !ClientUtils.isBlockedByParentalRating(ServiceAccessor.getClientConfig(), content, profileManager)
}
