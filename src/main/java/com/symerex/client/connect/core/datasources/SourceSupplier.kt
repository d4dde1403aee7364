/*
 * Supplies the Observable that loads a data source's content, chosen by kind. Kind 0 serves a
 * recording data source: it clears hasNext and returns an empty Observable under a zero quota.
 * Otherwise it routes by RecordingRequestType, either to a content stream or to a cursor-backed
 * callable whose result is flat-mapped into content. Any other kind fetches profile
 * recommendations from the guide API with the data source's profile id and auth token, and
 * converts the RxJava 2 result to RxJava 3.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.recording.QuotaType
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.client.rest.data.Recording
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Supplier

class SourceSupplier(val source: ContentDataSource<*>, val argument: Any?, val kind: Int) : Supplier<Any> {

    override fun get(): Any {
        when (this.kind) {
            0 -> {
                val serviceHandle = source as BaseRecordingDataSource
                val type = argument as RecordingRequestType?
                serviceHandle.hasNext = false
                val quota = RecordingManager.quotaType
                if (quota === QuotaType.ZERO) {
                    return Observable.empty<Any>()
                }
                else {
                    // -1 when no type is given, otherwise the branch index of the request type
                    val caseIndex =
                        when (type) { RecordingRequestType.SERIES -> 1; RecordingRequestType.INDIVIDUAL_ALL -> 2; RecordingRequestType.INDIVIDUAL_MOVIES -> 3; RecordingRequestType.INDIVIDUAL_EPISODE -> 4; else -> -1 }
                    // A null type or any other enum value gives -1 and an error Observable;
                    // nothing is thrown from get().
                    when (caseIndex) {
                        1 -> {
                            return serviceHandle.createContentStream()
                        }
                        2 -> {
                            // A cursor already set is reused rather than replaced, so a repeat
                            // call carries on from it. Each type below creates its own cursor only
                            // when none exists.
                            if (serviceHandle.recordingCursor == null) {
                                serviceHandle.recordingCursor = serviceHandle.newRecordingCursor()
                            }
                            // fromCallable defers the cursor read until subscription, and each
                            // callable result is flat-mapped through a mapper bound to the same
                            // data source.
                            return Observable.fromCallable<Any>(
                                RecordingListCallable(
                                    serviceHandle,
                                    0
                                ) as java.util.concurrent.Callable<Any>
                            ).flatMap(
                                RecordingPageMapper<Any, Any>(
                                    serviceHandle
                                )
                            )
                        }
                        3 -> {
                            if (serviceHandle.recordingCursor == null) {
                                serviceHandle.recordingCursor = serviceHandle.newEpisodeCursor()
                            }
                            // CallableTask kind 0 yields the cursor's next result, or an empty
                            // list when there is no cursor or no result.
                            return Observable.fromCallable<Any>(
                                CallableTask(
                                    serviceHandle,
                                    0
                                ) as java.util.concurrent.Callable<Any>
                            ).flatMap(
                                RecordingListMapper<Any, Any>(
                                    serviceHandle
                                )
                            )
                        }
                        4 -> {
                            if (serviceHandle.recordingCursor == null) {
                                serviceHandle.recordingCursor = serviceHandle.newSeriesCursor()
                            }
                            // CallableJob kind 0 behaves the same way, falling back to an empty
                            // list.
                            return Observable.fromCallable<Any>(
                                CallableJob(
                                    serviceHandle,
                                    0
                                ) as java.util.concurrent.Callable<Any>
                            ).flatMap(
                                RecordingsMapper<Any, Any>(serviceHandle)
                            )
                        }
                        else -> {
                            return Observable.error<Any>(SimpleException("This type of ContentData is not supported"))
                        }
                    }
                }
            }
            else -> {
                val serviceHandle = source as ProfileRecommendationDataSource
                val request = argument as RecommendationRequest
                // Profile id and token are read when get() runs, not when the supplier is built.
                val profileId = serviceHandle.authController.getProfileId()
                return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(
                    AppManager.component.getGuideApi().getRecommendationsWithFilters(
                        profileId,
                        serviceHandle.authController.getAuthToken(),
                        request.params
                    )
                )
            }
        }
    }

}
