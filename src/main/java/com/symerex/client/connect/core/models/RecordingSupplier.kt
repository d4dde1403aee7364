/*
 * Builds one of three deferred Rx results chosen by value, with owner and argument cast to that
 * branch's types. For 0 it fetches content details for a recording list in id batches and stores
 * them as a SeasonsModel's seasonEpisodes. For 1 it gets networks for a list of ids, reusing them
 * when found for every id and loading them otherwise. Otherwise it wraps one program's recording
 * in an Optional.
 */
package com.symerex.client.connect.core.models

import com.symerex.client.connect.core.networks.NetworkConstants
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.datasources.ContentRequest
import com.symerex.client.connect.core.datasources.DispatchAdapter
import com.symerex.client.connect.core.recording.RecordingSyncRepository
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.Optional
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.RecordingsResponse
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Supplier
import io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle
import io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty
import io.reactivex.rxjava3.internal.operators.single.SingleCreate
import io.reactivex.rxjava3.internal.operators.single.SingleMap
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Collections

/**
 * Deferred loaders for recordings and networks.
 *
 */
class RecordingSupplier( val value: Int, val owner: Any, val argument: Any) : Supplier<Any> {

    @Throws(Exception::class)
    override fun get(): Any {
        return when (value) {
            0-> {
                val recordings = (argument as List<Recording>)
                val fetchRecordingList = ArrayList(recordings)
                val contentIdListObservable: Observable<*>
                if (!StringUtils.isEmpty(fetchRecordingList)) {
                    val contendId = ArrayList<String>()
                    for (recording in fetchRecordingList) {
                        val item = recording.shared_ref_id
                        // Collects distinct, non-empty shared_ref_id values in first-seen order;
                        // for example ids a, b, a and an empty one give [a, b].
                        if (StringUtils.isNotEmpty(item) && !contendId.contains(item)) {
                            contendId.add(item)
                        }
                    }
                    // With no usable ids, the empty Observable makes toList emit an empty list, so
                    // seasonEpisodes is cleared rather than left unchanged.
                    contentIdListObservable = if (StringUtils.isEmpty(contendId)) {
                        ObservableEmpty.INSTANCE
                    } else {
                        (RecordingUtils
                            .observeInChunks(50, contendId) as Observable<List<String>>)
                            .concatMapSingle { ids ->
                                ContentDataSourceFactory.createSource2(ContentDataSource.Type.SHARED_REF_DETAILS).load(ContentRequest(StringUtils.csv(ids))).toList()
                            }
                            .doOnNext { r -> Collections.sort(r, ContentDataSortComparator()) }
                            .flatMap {
                                // Each batch of ids becomes one csv SHARED_REF_DETAILS request,
                                // and the requests run one after another in batch order. Results
                                // are sorted by channelId within each batch only, then flattened
                                // into single items.
                                Observable.fromIterable(it)
                                     }
                    }
                } else {
                    contentIdListObservable =  ObservableEmpty.INSTANCE
                }
                val typeProvider = owner as SeasonsModel
                // Each item passes through DispatchAdapter(typeProvider, 4) first. The collected
                // list replaces seasonEpisodes, and the Completable reports only completion or
                // error.
                CompletableFromSingle(
                    SingleMap(
                        contentIdListObservable
                            .doOnNext(DispatchAdapter(typeProvider, 4))
                            .toList()
                    ) { typeProvider.seasonEpisodes = it as List<com.symerex.client.connect.core.datasources.ContentData>
                    }
                )


            }
            1-> {
                val services = owner as NetworkConstants
                val ids = argument as List<String>
                // LinkedHashSet drops repeats but keeps first-seen order, so [x, y, x] becomes [x,
                // y]; sortNetworks later follows that order.
                val serviceIds = LinkedHashSet(ids) // De duplication
                val sortedServiceIds = ArrayList(serviceIds)
                val sortableServiceIdList = services.findNetworks(sortedServiceIds)
                // Only counts are compared: if there are as many found networks as distinct ids,
                // they are returned at once with no load.
                if (sortableServiceIdList != null && sortableServiceIdList.size == sortedServiceIds.size)
                {
                    Single.just(sortableServiceIdList)
                } else {
                    // Otherwise loadNetworks gets the emitter, and sortNetworks reorders its
                    // result to the distinct id order; all of this is subscribed on an io thread.
                    val source = SingleCreate<Any> { subscriber ->
                        services.loadNetworks(sortedServiceIds, subscriber)
                    }
                    SingleMap(source) { services.sortNetworks(it, sortedServiceIds) }
                        .subscribeOn(Schedulers.io())
                }

            }
            else-> {
                val repository = owner as RecordingSyncRepository
                val programId = argument as String
                val api = repository.api!!
                val listSingleRecording = api.api.getListSingleRecording(api.authToken, api.activeProfileId, "all",
                    null, null, programId, null, null, null, false)
                // singleOrError fails unless exactly one response arrives. A null or empty
                // recording list gives Optional.None; otherwise the first recording is wrapped.
                SingleMap(hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(listSingleRecording).singleOrError()) { response: RecordingsResponse ->
                    // The program's recording, as the Optional that fetchRecording promises.
                    response.recording?.firstOrNull()?.let { Optional.Some(it) } ?: Optional.None
                }
            }
        }
    }
}
