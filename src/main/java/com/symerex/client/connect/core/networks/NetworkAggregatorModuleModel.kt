/*
 * Loads tile modules for a given provider-networks value. fetchTileList requests the tile list for
 * a screen and passes that value as the provider_networks request parameter. fetchModules copies
 * the same value onto each module section that comes from the parent loader. An empty
 * providerNetworks yields no tiles at all. screenName overrides the default screen, but only when
 * it is non-empty.
 */
package com.symerex.client.connect.core.networks

import android.content.Context

import androidx.appcompat.widget.j_2

import app.aggregator.TileSource

import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.modules.models.TilesAggregatorModuleModel
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.RequestParams

import tilelist.ModuleSection

import rx.Observable
import rx.internal.operators.EmptyObservableHolder

class NetworkAggregatorModuleModel(
    aggregatorModel: TileSource,
    appContext: Context,
    private val providerNetworks: String,
    private val screenName: String
) : TilesAggregatorModuleModel(aggregatorModel, appContext) {
    override fun fetchModules(vararg sections: String): Observable<ModuleSection> {
        return super.fetchModules(*sections)
            // Add requested network ID to tiles
            .map { content: ModuleSection? ->
                content?.networkId = (providerNetworks)
                // A null section passes through as null; each non-null section gets
                // providerNetworks as its networkId, overwriting any earlier value.
                content
            }
    }

    override fun fetchTileList(context: Context, aggregatorModel: TileSource): Observable<AggregatorTileListResponse.Tiles> {
        // When providerNetworks is empty, no request is made; the empty observable completes
        // without emitting anything.
        return if (providerNetworks.isNotEmpty()) {
            // Converts the RxJava 3 result to RxJava 1 and buffers it. A blank screenName falls
            // back to the v2 featured screen only if enhanced recommendations are supported.
            hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Observable(
                aggregatorModel.getTileListWith(
                    screenName.ifEmpty { if (ClientUtils.supportsEnhancedRecommendations()) "featured-network-screen-v2" else "featured-network-screen" },
                    RequestParams().apply { addParam("provider_networks", providerNetworks) }
                )
            , io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER)
        } else EmptyObservableHolder.instance()
    }

    companion object {
        const val ZERO = 0
    }
}
