/*
 * Answers system search suggestion queries by running live, live channel, movie and series
 * searches through one SearchModel. It merges their result streams and blocks the calling thread
 * until they finish or a 10 s timeout fires. Each content item becomes a MatrixCursor row with
 * title, subtitle, thumbnail URL, live flag, duration in milliseconds, a year value, a deep link
 * and a fixed intent action. Duration comes from rank, children, hinted assets or other fields,
 * chosen by the data type ordinal. Only query and getType are supported; insert, update and delete
 * throw.
 */
package com.symerex.client.connect.tv.search

import android.app.SearchManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.BaseColumns

import app.tv.browse2.CardBindings
import app.connect.component.ConnectComponentImpl
import app.deeplink.DeepLinkUrls
import app.support.utils.TimeFormatter
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataUtils
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.search.ChannelResultsMapper
import com.symerex.client.connect.core.search.EpisodeResultsMapper
import com.symerex.client.connect.core.search.EpisodeSourceFunction
import com.symerex.client.connect.core.search.MovieResultsMapper
import com.symerex.client.connect.core.search.MovieSourceFunction
import com.symerex.client.connect.core.search.SearchModel
import com.symerex.client.connect.core.search.TvResultsFlatMapper
import com.symerex.client.util.StringUtils

import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.operators.observable.ObservableTimeoutTimed
import io.reactivex.rxjava3.internal.operators.observable.ObservableMap

import java.util.concurrent.TimeUnit

import io.reactivex.rxjava3.core.Observable

/**
 * Provides search suggestions for the system search. The rows are built from the results of [SearchModel].
 */
class GlobalSearchContentProvider : ContentProvider() {

    companion object {
        private const val TAG = "GlobalSearchContentProvider"
        private const val GLOBAL_SEARCH = 1
        private const val AGENT_REQUEST_ID = "google_assistent_search_intent_actoin"

        /**
         * Column set for every cursor query builds; each row fills only some of these columns by
         * name, and MatrixCursor leaves the rest null.
         */
        @JvmField
        val SUGGEST_COLUMNS: Array<String> = arrayOf(
            BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,
            SearchManager.SUGGEST_COLUMN_CONTENT_TYPE,
            SearchManager.SUGGEST_COLUMN_IS_LIVE,
            SearchManager.SUGGEST_COLUMN_VIDEO_WIDTH,
            SearchManager.SUGGEST_COLUMN_VIDEO_HEIGHT,
            SearchManager.SUGGEST_COLUMN_AUDIO_CHANNEL_CONFIG,
            SearchManager.SUGGEST_COLUMN_PURCHASE_PRICE,
            SearchManager.SUGGEST_COLUMN_RENTAL_PRICE,
            SearchManager.SUGGEST_COLUMN_RATING_STYLE,
            SearchManager.SUGGEST_COLUMN_RATING_SCORE,
            SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR,
            SearchManager.SUGGEST_COLUMN_DURATION,
            SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
            SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA
        )
    }

    /**
     * Built again on every query and getType call. Both patterns map to GLOBAL_SEARCH, so the bare
     * suggest path and the same path with one trailing segment are handled alike, with the package
     * name as authority.
     */
    fun createUriMatcher(): UriMatcher {
        val matcher = UriMatcher(UriMatcher.NO_MATCH)

        /*
          * Use this to match incoming requests.
          */
        matcher.addURI(
            context?.packageName,
            "search/${SearchManager.SUGGEST_URI_PATH_QUERY}",
            GLOBAL_SEARCH
        )
        matcher.addURI(
            context?.packageName,
            "search/${SearchManager.SUGGEST_URI_PATH_QUERY}/*",
            GLOBAL_SEARCH
        )
        return matcher
    }

    /**
     * Returns a cursor with the search results, or null if there are none.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        EventHub.getInstance().debug(TAG, "query :$uri")

        // A URI the matcher does not recognize throws UnsupportedOperationException instead of
        // returning a null cursor.
        when (createUriMatcher().match(uri)) {
            GLOBAL_SEARCH -> {
                // Only the first selection argument is used as the search text; with no arguments
                // the searches run on an empty string.
                val query: String = if (!selectionArgs.isNullOrEmpty()) {
                    selectionArgs[0]
                } else {
                    ""
                }
                // One SearchModel serves all four searches. The cast throws if the dependency
                // provider is not a ConnectComponentImpl.
                val searchModel =
                    SearchModel(null, (AppManager.getDependencyProvider() as ConnectComponentImpl).getProfileManager(), TimeFormatter())
                // Live results are flat-mapped through TvResultsFlatMapper. Channel results go
                // through a mapper, and movies and series each go through a source function and
                // then a result mapper. Every stream ends up emitting objects that carry a
                // contents list, which the loop below reads.
                val liveSource = searchModel.search(SearchModel.SearchType.LIVE, query).flatMap(TvResultsFlatMapper(searchModel))
                val channelSource = searchModel.search(SearchModel.SearchType.LIVE_CHANNEL, query)
                    .map(ChannelResultsMapper.INSTANCE)
                val vodTvSource = ObservableMap(
                    searchModel.search(SearchModel.SearchType.MOVIES, query),
                    MovieSourceFunction(searchModel)
                )
                    .map(MovieResultsMapper.INSTANCE)
                val seriesSource = ObservableMap(
                    searchModel.search(SearchModel.SearchType.SERIES, query),
                    EpisodeSourceFunction(searchModel)
                )
                    .map(EpisodeResultsMapper.INSTANCE)
                var cursor: MatrixCursor? = null
                // flatMap with identity and a concurrency of 4 subscribes to all four sources at
                // once and interleaves their emissions as they arrive. Cursor rows therefore
                // follow which search answers first, not the order listed here.
                val merged = Observable.fromArray(
                    liveSource,
                    channelSource,
                    seriesSource,
                    vodTvSource
                ).flatMap(Functions.identity(), 4)
                // The merged results are bounded by a timeout and then read synchronously, so this
                // query call blocks until results arrive or time runs out.
                // The recovered source lost the timeout value; 10 s bounds the blocking query.
                val searchResults = ObservableTimeoutTimed(merged, 10L, TimeUnit.SECONDS, io.reactivex.rxjava3.schedulers.Schedulers.computation(), Observable.empty())
                    .observeOn(searchModel.timeFormatter.io())
                    .toList()
                // The timeout applies to the first item and to each gap between items, so a
                // steadily emitting search can run past 10 s in total. When it fires, the merge is
                // disposed and the empty fallback lets toList finish with the items already
                // received.
                @Suppress("UNCHECKED_CAST")
                val maybeResults = searchResults.toMaybe()
                // blockingGet holds the calling thread until the list is ready. An error from any
                // search is thrown out of query rather than turned into an empty result.
                for (events in maybeResults.blockingGet(emptyList())) {
                    for (contentData in events.contents) {
                        val name = contentData.title
                        val description = CardBindings.getSubtitleText(contentData)
                        // With no subheading there is no card image, and the item is later dropped
                        // by the null check before a row is added.
                        val cardImageUrl = if (contentData.subheading == null) null else AppManager.mainController.getRestUrl().getThumbnailURL(
                            contentData.subheading,
                            300,
                            300,
                            true,
                            contentData.secondaryLabel
                        )
                            .toString()
                        val year = contentData.imageUrl
                        var duration = contentData.rank
                        // Runtime is taken from the first child or hinted asset with a non-zero value
                        duration = when (contentData.dataType.ordinal) {
                            // Children ranks of 0, 0, 2700 give 2700. An empty list or all-zero
                            // ranks give 0, which sends the item into the fallback below.
                            8 -> {
                                var latestDule = 0L
                                val seasons = contentData.children
                                if (StringUtils.isNotEmpty(seasons)) {
                                    for (season in seasons) {
                                        latestDule = season.rank
                                        if (latestDule != 0L) {
                                            break
                                        }
                                    }
                                }
                                latestDule
                            }

                            9 -> {
                                var latestDule = 0L
                                val episodes = contentData.hintedAssetRefs
                                if (StringUtils.isNotEmpty(episodes)) {
                                    for (episode in episodes) {
                                        // Each hinted asset's length is end_time minus start_time,
                                        // so start 1000 and end 4600 give 3600. The first non-zero
                                        // difference wins.
                                        latestDule = episode.end_time - episode.start_time
                                        if (latestDule != 0L) {
                                            break
                                        }
                                    }
                                }
                                latestDule
                            }

                            else -> {
                                EventHub.getInstance().debug("ContentUtils", "Content runtime {}", duration)
                                duration
                            }
                        }
                        // The fallback runs only when the first pass yields 0. Ordinal 5 uses the
                        // series' latest_duration, 8 and 9 ask ContentDataUtils.getDuration, and
                        // every other type keeps sortOrder.
                        if (duration == 0L) {
                            duration = contentData.sortOrder
                            duration = when (contentData.dataType.ordinal) {
                                5 -> {
                                    contentData.seriesData.latest_duration.toLong()
                                }

                                8, 9 -> {
                                    ContentDataUtils.getDuration(contentData)
                                }

                                else -> {
                                    EventHub.getInstance().debug("ContentUtils", "Content duration {}", duration)
                                    duration
                                }
                            }
                        }
                        val deepLinkUrl = DeepLinkUrls.playPathFor(contentData)

                        EventHub.getInstance().debug(
                            TAG,
                            "getCursor - name :$name, duration: $duration, year: $year, deeplink Url :$deepLinkUrl "
                        )

                        // The cursor is created on the first kept row. When no item qualifies,
                        // including when the searches return nothing, query returns null instead
                        // of an empty cursor.
                        if (name != null && cardImageUrl != null && deepLinkUrl != null) {
                            if (cursor == null) {
                                cursor = MatrixCursor(SUGGEST_COLUMNS)
                            }

                            cursor.newRow().apply {
                                // The id is read from the cursor's count as the row is added, so
                                // each row gets a distinct, increasing id.
                                add(BaseColumns._ID, cursor!!.count)
                                add(SearchManager.SUGGEST_COLUMN_TEXT_1, name)
                                add(SearchManager.SUGGEST_COLUMN_TEXT_2, description)
                                add(SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE, cardImageUrl)
                                add(SearchManager.SUGGEST_COLUMN_INTENT_DATA, deepLinkUrl)
                                add(
                                    SearchManager.SUGGEST_COLUMN_IS_LIVE,
                                    if (contentData.isAvailableInHintedRefs) 1 else 0
                                )
                                // SUGGEST_COLUMN_DURATION is in milliseconds, so duration is
                                // treated as seconds here: 3600 becomes 3600000.
                                add(SearchManager.SUGGEST_COLUMN_DURATION, duration * 1000)
                                add(SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR, year)
                                // Every row carries the same fixed intent action constant,
                                // whatever the content type.
                                add(
                                    SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
                                    AGENT_REQUEST_ID
                                )
                            }
                        }
                    }
                }
                return cursor
            }

            else -> throw UnsupportedOperationException("Unknown uri: $uri")
        }
    }

    /**
     * Uses the same matcher as query; an unknown URI throws instead of returning a null type.
     */
    override fun getType(uri: Uri): String? {
        return when (createUriMatcher().match(uri)) {
            GLOBAL_SEARCH -> SearchManager.SUGGEST_MIME_TYPE
            else -> throw UnsupportedOperationException("Unknown uri: $uri")
        }
    }

    /**
     * Provider creation fails with an exception rather than returning false when no content
     * resolver is available.
     */
    override fun onCreate(): Boolean {
        if (context?.contentResolver == null) {
            throw IllegalStateException("context/content resolver is null?!?")
        }

        return true
    }

    /**
     * The provider is read-only: insert, update and delete all throw
     * UnsupportedOperationException.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw UnsupportedOperationException()
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        throw UnsupportedOperationException()
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        throw UnsupportedOperationException()
    }
}
