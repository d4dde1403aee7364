/*
 * Performs one RxJava mapping step chosen by kind: 0 maps a search response's hits, 1 pairs
 * recordings with their series, 2 takes the first shared ref, and any other kind downloads an
 * alert file. The constructor's first and second values are cast to what that kind's helper
 * expects, so a mismatch fails with ClassCastException when apply runs.
 */
package app.connect.search

import alert.EasAlertService
import alert.SingleFileDownloader
import alert.HttpClientHolder
import com.symerex.client.connect.core.MultiCallback
import com.symerex.client.connect.core.recording.QueryParamStore
import com.symerex.client.connect.core.recording.RecordingContentMapper
import com.symerex.client.rest.data.SearchDetailsResponse
import com.symerex.client.rest.data.SeriesData
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.sharedref.SharedRef
import com.symerex.client.rest.data.sharedref.SharedRefDetailsResponse
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.URL
import java.util.HashMap
import java.util.LinkedList

/**
 * The incoming LinkedList is handed to MultiCallback(it, 6) as the mapping function; the mapped
 * hits are emitted together as one list.
 */
private fun searchHitsMapper(
    searchDetails: SearchDetailsResponse
) = Function<LinkedList<*>, Observable<*>> {
    Observable.fromIterable(searchDetails.hits)
        // Hits without a result are skipped, as the typed search skips them.
        .filter { hit -> hit.result != null }
        .map(MultiCallback(it, 6))
        .toList()
        .toObservable()
}

private fun recordingSeriesMapper(recordings: List<*>,
    transform: (Any?, Any?) -> Any?) = Function<List<SeriesData>, Observable<*>> { seriesDataList ->
    if (StringUtils.isEmpty(seriesDataList))
        // With no series, no recording can match, so nothing is emitted.
        Observable.empty<Any>()
    else {
        // Indexes series by id so each recording's series_id check is a map lookup; a duplicate id
        // keeps the last SeriesData.
        val seriesDataMap = HashMap<String, SeriesData>().apply {
            seriesDataList.forEach{
                put(it.id, it)
            }
        }

        Observable.fromIterable(recordings as List<Recording>)
            .filter { seriesDataMap.containsKey(it.series_id) }
            .map(RecordingContentMapper(transform, seriesDataMap))
    }
}

private fun resolveAlertContent(alertFile: EasAlertService, clientHolder: HttpClientHolder) =
    Function<URL, MaybeSource<*>> {
        val cacheDir = alertFile.context.cacheDir
        // Passes the app cache directory to SingleFileDownloader; the call runs on an IO thread
        // once subscribed.
        Maybe.fromCallable(SingleFileDownloader(clientHolder, cacheDir, it))
            .subscribeOn(Schedulers.io()) // download off the UI thread
    }

private fun toSharedRef(value: String?, type: String?) = Function<SharedRefDetailsResponse, SharedRef> {
    // Only the first shared ref is returned; when StringUtils reports the list empty, the stream
    // fails with IllegalStateException.
    if (!StringUtils.isNotEmpty(it.shared_refs))
        // a response without shared refs is an error
        throw IllegalStateException("Could not load content for refId = $value" + "refType" + type)
    else
        it.shared_refs[0] as SharedRef
}

class RecordingSeriesTransform(val kind: Int,
                               val first: Any?,
                               val second: Any?) : Function<Any, Any> {
    override fun apply(t: Any): Any {
        return when(kind) {
            0 -> searchHitsMapper(second as SearchDetailsResponse)
                .apply(t as LinkedList<*>)
            1 -> recordingSeriesMapper(first as List<*>, second as (Any?, Any?) -> Any?)
                .apply(t as List<SeriesData>)
            2 -> toSharedRef(first as String?, second as String?).apply(t as SharedRefDetailsResponse)
            else -> resolveAlertContent(first as EasAlertService, second as HttpClientHolder).apply(t as URL)
        }
    }
}
