/*
 * Applies one of several stream transformations chosen by kind, using target as the object it
 * works on and input as the upstream value. Kinds 0 to 4 turn a page of results into an Observable
 * of its items, and kinds 1 to 4 also set the target data source's hasNext paging flag. Kind 5
 * turns an error into a deferred Single that loads series data on the io scheduler, and any other
 * kind limits and switch-maps a catchup stream. A target or input of the wrong type fails with
 * ClassCastException at the first cast.
 */
package app.aggregator

import androidx.media3.exoplayer.b0_2
import app.catchup.CatchupSource
import app.connect.component.ConnectComponentImpl
import app.connect.search.SearchResults
import app.deferred.SeriesLoaderSupplier
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.datasources.CallbackHandler
import com.symerex.client.connect.core.datasources.LiveEpgDataSource
import com.symerex.client.connect.core.datasources.OfferDataSource
import com.symerex.client.connect.core.datasources.ProfileRecommendationDataSource
import com.symerex.client.connect.core.datasources.SearchResultDataSource
import com.symerex.client.connect.core.recording.FirstProgramMapper
import com.symerex.client.rest.data.SearchDetailsResponse
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty
import io.reactivex.rxjava3.internal.operators.observable.ObservableSwitchMap
import io.reactivex.rxjava3.internal.operators.single.SingleMap
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import java.util.Locale
import io.reactivex.rxjava3.schedulers.Schedulers

class TileResponseMapper(
    val target: Any,
    val kind: Int,
) : Function<Any, Any> {
    override fun apply(input: Any): Any {
        when (kind) {
            0 -> {
                val repository = target as AggregatorTileRepository
                val response = input as AggregatorTileListResponse
                val result = if (StringUtils.isEmpty(response.tiles)) {
                    ObservableEmpty.INSTANCE
                } else {
                    val tiles = response.tiles
                    // Names are rewritten on the response objects themselves before emission. For
                    // example, "Top Picks!" becomes the key aggregator_top_picks_, and if the
                    // network config returns an empty string for that key, the original name is
                    // kept.
                    for (tile in tiles) {
                        val tileName = tile.tile_name
                        val formatted = tileName.lowercase(Locale.ROOT)
                        val normalized = AggregatorTileRepository.NON_ALPHANUMERIC.replace(formatted, "_")
                            .let { "aggregator_$it" }
                        val component = (AppManager.appDependencies as ConnectComponentImpl)
                            .getNetworkConfig()
                        val localName = component.getStringByKey(normalized)
                        if (localName.isNotEmpty()) {
                            tile.tile_name = localName
                        }
                    }
                    Observable.fromIterable(response.tiles)
                }
                return result
            }

            1 -> {
                val repository = target as OfferDataSource
                val offers = input as Collection<Any>
                // The offer collection is treated as the only page, so paging stops after it.
                repository.hasNext = false
                return Observable.fromIterable(offers)
            }

            2 -> {
                val repository = target as LiveEpgDataSource
                val response = input as SearchDetailsResponse
                // offset counts the hits received so far. With total 45 and pages of 20, offset
                // becomes 20 and then 40 with hasNext true, then 45 with hasNext false. An empty
                // page also stops paging, whatever total says.
                repository.offset += response.hits.size
                val hasMore = response.hits.size > 0 && response.total > repository.offset
                repository.hasNext = hasMore
                return Observable.fromIterable(response.hits)
            }

            3 -> {
                val repository = target as ProfileRecommendationDataSource
                val results = input as SearchResults
                repository.hasNext = results.hasMore
                val contents = results.contents
                // Unlike kind 4, an empty result keeps whatever hasMore reported.
                val result = if (StringUtils.isNotEmpty(contents)) {
                    Observable.fromIterable(contents)
                } else {
                    ObservableEmpty.INSTANCE
                }
                return result
            }

            4 -> {
                val repository = target as SearchResultDataSource
                val results = input as SearchResults
                repository.hasNext = results.hasMore
                val contents = results.contents
                val result = if (!StringUtils.isEmpty(contents)) {
                    Observable.fromIterable(contents)
                } else {
                    // An empty page ends paging even when hasMore was true.
                    repository.hasNext = false
                    ObservableEmpty.INSTANCE
                }
                return result
            }

            5 -> {
                val programId = target as String
                // The error is not inspected, so any failure leads to the same series lookup for
                // programId.
                val error = input as Throwable
                val seriesSource = SeriesLoaderSupplier(programId, 3)
                // SingleDefer calls the supplier only on subscription, so the lookup starts then,
                // and again for each new subscriber. subscribeOn moves that work to the io
                // scheduler, and CallbackHandler(12) maps the first-program result last.
                val single = io.reactivex.rxjava3.internal.operators.single.SingleDefer(seriesSource as io.reactivex.rxjava3.functions.Supplier<io.reactivex.rxjava3.core.SingleSource<Any>>)
                val subscribed = SingleMap(single, FirstProgramMapper.instance)
                    .subscribeOn(Schedulers.io())
                return SingleMap(subscribed, CallbackHandler(12))
            }

            else -> {
                val source = target as CatchupSource
                // The repeats end once the source has no page left.
                val response = (input as Observable<Any>).takeWhile { source.dataSource.isMoreAvailable() }
                // As a switch map, each new upstream item disposes the inner stream that b0_2
                // built for the previous item.
                return ObservableSwitchMap(response, b0_2(source, 1), io.reactivex.rxjava3.core.Flowable.bufferSize(), false)
            }
        }
    }
}
