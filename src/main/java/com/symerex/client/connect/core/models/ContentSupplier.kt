/*
 * Returns one of three values picked by value, with data cast to that branch's type, and a wrong
 * type throws ClassCastException: for 0 a batched fetch of a series' available recordings, for 1
 * the IntRef's current element, and otherwise a Completable that loads a BrowseLoadTask's next
 * page.
 */
package com.symerex.client.connect.core.models

import com.symerex.client.connect.core.datasources.ContentData
import app.tv.details.BrowseLoadTask
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.rest.data.Recording
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Supplier
import io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty
import io.reactivex.rxjava3.internal.operators.completable.CompletableFromAction
import io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle
import io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty
import io.reactivex.rxjava3.internal.operators.single.SingleDoOnEvent
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.jvm.internal.Ref

/**
 * Loaders for common types of data
 *
 */
class ContentSupplier(val data: Any,val value: Int ) : Supplier<Any?> {

    @Throws(Exception::class)
    override fun get(): Any? {
        return when (value) {
            0 -> {
                val model = data as SeasonsModel
                val upcomingRecordings = ArrayList<Recording>()
                for (recording in RecordingUtils.getRecordingsForSeries(model.seriesId)) {
                    if (RecordingUtils.isRecordingAvailable(recording)) {
                        upcomingRecordings.add(recording)
                    }
                }
                // When no recording passes the availability filter, an empty Observable is
                // returned and no batch fetch is made.
                if (StringUtils.isEmpty(upcomingRecordings))
                    ObservableEmpty.INSTANCE
                else
                    RecordingManager.fetchRecordingsInBatches(upcomingRecordings)
            }
            1 -> {
                val data= data as Ref.IntRef
                return data.element
            }
            else -> {
                val task = data as BrowseLoadTask
                val sourceInProgress = task.source
                if (sourceInProgress.isMoreAvailable) {
                    // startRequest is subscribed here, apart from the returned Completable, so it
                    // is scheduled on the main thread even if the caller never subscribes.
                    CompletableFromAction { task.startRequest() }
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe()
                    val loaded = sourceInProgress
                        .load(task.key)
                        .toList()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                    // The list loads on an io thread and arrives on the main thread. onLoaded runs
                    // only on success, because the page is null on error, and endRequest(false)
                    // runs on success or error. The list is then dropped, leaving only completion.
                    CompletableFromSingle(
                        SingleDoOnEvent(loaded) { page, _ ->
                            if (page != null) task.onLoaded(page as List<ContentData>)
                        }
                    )
                        .doOnTerminate { task.endRequest(false) }
                } else {
                    // When there are no more pages, this completes at once without calling any of
                    // the task's hooks.
                    CompletableEmpty.INSTANCE
                }
            }
        }
    }

}
