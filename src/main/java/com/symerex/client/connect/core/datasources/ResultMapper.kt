/*
 * An RxJava 1 function whose work depends on the kind given at construction. Kind 0 turns a series
 * response into a list of content items. Kind 1 builds the work that syncs recordings for the
 * tuned content. Kinds 2 and 3 unwrap a value, and any other kind returns the offers of an
 * offer-details response. Kind 1 builds its Completable with RxJava 3 operators and then converts
 * it back to RxJava 1 through the interop bridge.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.media.session.MediaSessionFactory
import com.symerex.client.connect.core.recording.IndividualRecordingsSyncConsumer
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.Optional
import com.symerex.client.rest.data.OfferDetailsResponse
import com.symerex.client.rest.data.RecordingsResponse
import com.symerex.client.rest.data.SeriesResponse
import com.symerex.client.util.StringUtils

import io.reactivex.rxjava3.internal.operators.observable.ObservableFlatMapSingle

import java.util.ArrayList
import java.util.Collections

import recordings2.RecordingsListMapper

class ResultMapper(@JvmField val kind: Int) : rx.functions.Func1<Any?, Any?> {

    override fun call(o: Any?): Any? {
        when (kind) {
            0 -> {
                val seriesResponse = o as SeriesResponse?
                val items = ArrayList<Any?>()
                if (seriesResponse != null && StringUtils.isNotEmptyList(seriesResponse.inventories)) {
                    for (seriesData in seriesResponse.inventories) {
                        items.add(ContentDataFactory.fromSeries(seriesData))
                    }
                }
                // Returns the plain list, where ResponseMapper's kind 0 wraps it in an Observable.
                // The list is empty when the response or its inventories are missing.
                return items
            }
            1 -> {
                val tuneContent = o as ContentData?
                val completable: io.reactivex.rxjava3.core.Completable
                // With no content there is nothing to sync, so the empty Completable completes at
                // once.
                if (tuneContent == null) {
                    completable = io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty.INSTANCE
                } else if (RecordingManager.supportsSharedRefRecording) {
                    val idsOfAiringSubPrograms: List<String?>
                    if (!"shared_ref".equals(tuneContent.refType, ignoreCase = true)) {
                        idsOfAiringSubPrograms = Collections.emptyList()
                    } else {
                        val airingIds = ArrayList<String?>()
                        val children = tuneContent.children
                        for (child in children) {
                            if (child.isAiringNow) {
                                airingIds.add(child.contentId)
                            }
                        }
                        idsOfAiringSubPrograms = airingIds
                    }
                    val airingIdSource = io.reactivex.rxjava3.core.Observable.fromIterable(idsOfAiringSubPrograms as Iterable<String>)
                    // Errors are not delayed, so the first failing fetch fails the whole
                    // Completable. The values of the singles are discarded.
                    completable = io.reactivex.rxjava3.internal.operators.completable.CompletableFromObservable(
                        ObservableFlatMapSingle(airingIdSource, com.symerex.client.connect.core.recording.RecordingFetchMapper, false)
                    )
                } else {
                    val contentId = tuneContent.contentId
                    // contentId must not be null here, because !! throws NullPointerException
                    // otherwise. The recording ids are read synchronously, before the request is
                    // subscribed, and are handed to the sync consumer.
                    val recordingIds = RecordingUtils.getRecordingsForSharedRef(contentId!!)
                    val api = RecordingManager.api
                    val listSingleRecording: rx.Observable<RecordingsResponse> = api.api.getListSingleRecording(
                        api.authToken,
                        api.activeProfileId,
                        "all", null, null, null, null, null, contentId, false
                    )
                    // singleOrError fails if the RxJava 1 call emits no response or more than one.
                    val recordings = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(listSingleRecording).singleOrError()
                    val responses = io.reactivex.rxjava3.internal.operators.single.SingleMap(
                        recordings,
                        RecordingsListMapper
                    )
                    // The sync consumer runs as a side effect of a successful mapped response.
                    // After that the Completable completes and the mapped value is dropped.
                    completable = io.reactivex.rxjava3.core.Completable.fromSingle(
                        io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess(responses, IndividualRecordingsSyncConsumer(recordingIds))
                    )
                }
                // The result goes back to RxJava 1, because this Func1 returns into an RxJava 1
                // chain.
                return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Completable(completable)
            }
            2 -> {
                val optional = o as Optional<*>
                // Any value other than Optional.Some maps to null. A Some holding something that
                // is not ContentData throws ClassCastException.
                return if (optional is Optional.Some<*>) optional.value as ContentData? else null
            }
            3 -> return (o as MediaSessionFactory.SessionHandle).session
            else -> return (o as OfferDetailsResponse).offers
        }
    }
}
