package androidx.media3.exoplayer

import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.aggregator.rest.Tile
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.ContentRefResolver
import com.symerex.client.connect.core.util.Optional
import com.symerex.client.rest.data.ChannelData
import com.symerex.client.rest.data.NetworkData
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.ProgramResponse
import com.symerex.client.rest.data.SearchHitDetails
import com.symerex.client.rest.data.SeriesData
import com.symerex.client.rest.data.VideoOnDemandResponse
import com.symerex.client.rest.data.sharedref.SharedRef
import com.symerex.client.rest.data.sharedref.SharedRefDetailsResponse
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.functions.Predicate
import rx.functions.Action1

/**
 * Stateless callback shared by many streams; [selector] picks the step. Each interface method has
 * its own set of selectors.
 */
@Suppress("UNCHECKED_CAST")
class c0_2(val selector: Int) : Function<Any, Any>, BiFunction<Any, Any, Any>, Predicate<Any>,
    Consumer<Any>, Action1<Any?> {

    override fun apply(value: Any): Any = when (selector) {
        // A tile response is emitted tile by tile.
        0 -> Observable.fromIterable((value as AggregatorTileListResponse.Tiles).tile_items)
        2 -> ContentDataFactory.fromTile(value as Tile)
        3, 5 -> ContentDataFactory.fromProgram(value as ProgramData)
        4 -> ContentDataFactory.fromSeries(value as SeriesData)
        6 -> (value as List<SharedRef>).map { ContentDataFactory.fromSharedRef(it) }
        // The first season's episode groups of a series page go on as they are.
        7 -> value as com.symerex.client.connect.core.models.EpisodeGroups
        9 -> (value as ProgramResponse).programs!!
        // The catch-up recording could not be fetched: the session goes on without one.
        10 -> Observable.just(Optional.None)
        // The request carried one network id, so its network is the first of the list.
        12 -> (value as List<NetworkData>)[0]
        13 -> Observable.fromIterable((value as VideoOnDemandResponse).vods)
        // The shared refs of the search hits are fetched in one details request; an empty id list makes
        // none and goes on as an empty answer, so the hits are built from their own results.
        14 -> if ((value as List<*>).isEmpty()) Observable.just(SharedRefDetailsResponse().apply { shared_refs = emptyList() })
            else ContentRefResolver.fetchSharedRef(StringUtils.join(value))
        16 -> Single.just(value as Boolean)
        17 -> Observable.fromIterable(value as List<Any>)
        else -> throw IllegalStateException("c0_2 apply $selector")
    }

    override fun apply(first: Any, second: Any): Any = when (selector) {
        // EPG channels of the search results, in EPG order.
        0 -> {
            val ids = (first as List<ChannelData>).map { it.id }.toHashSet()
            (second as List<EpgChannel>).filter { ids.contains(it.channelId) }
        }
        // Channel lists of the regions are joined.
        1 -> (first as List<Any?>) + (second as List<Any?>)
        else -> throw IllegalStateException("c0_2 apply2 $selector")
    }

    override fun test(value: Any): Boolean = when (selector) {
        0 -> StringUtils.isNotEmpty((value as ProgramData).id)
        1 -> (value as ProgramData).start_time > TimeUtils.now()
        2 -> (value as ContentData).isFuture()
        3 -> (value as SearchHitDetails).result?.shared_ref != null
        // A failed poll tick completes, so polling goes on.
        8 -> true
        else -> throw IllegalStateException("c0_2 test $selector")
    }

    override fun accept(value: Any) {
        EventHub.getInstance().error("c0_2", "stream error {} ({})", value, selector)
    }

    override fun call(value: Any?) {
        EventHub.getInstance().error("c0_2", "stream error {} ({})", value, selector)
    }
}
