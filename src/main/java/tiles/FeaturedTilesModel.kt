/*
 * Fetches featured tiles through the aggregator for a set of offer ids, provider networks and a
 * screen id. When unsubscribed content is hidden, the offer ids are narrowed to those the user has
 * bought. The RxJava 3 result is bridged to the RxJava 1 Observable the base model works with.
 */
package tiles

import app.aggregator.TileSource
import android.content.Context
import androidx.appcompat.widget.j_2
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.modules.models.TilesAggregatorModuleModel
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.RequestParams
import rx.Observable

class FeaturedTilesModel(
    aggregatorModel: TileSource, context: Context,
    @JvmField val offerIds: String,
    @JvmField val providerNetworks: String,
    @JvmField val screenName: String
) : TilesAggregatorModuleModel(aggregatorModel, context) {
    override fun fetchTileList(context: Context, aggregatorModel: TileSource): Observable<AggregatorTileListResponse.Tiles> {
        // No offer ids means no request: the Observable completes at once without emitting.
        return if (offerIds.isEmpty()) {
            Observable.empty()
        } else {
            val params = RequestParams()
            params.addParam("provider_networks", providerNetworks)
            if (!ClientUtils.getShowUnsubscribedContent()) {
                val purchasedProducts = com.symerex.client.vending.VendingManager.getInstance().getPurchasedOfferIds()
                // Keeps only the ids the user has bought, in their original order. For example,
                // "a,b,c" with purchases {c, a} gives "a,c", and no purchases give an empty
                // string.
                params.addParam("offer_ids",
                    offerIds.split(",").toMutableList().apply { retainAll(purchasedProducts) }.joinToString(","))
            } else {
                params.addParam("offer_ids", offerIds)
            }

            // An explicit screenName always wins. Otherwise the id depends on whether enhanced
            // recommendations are supported.
            val ssid = if (screenName.isEmpty()) {
                if (ClientUtils.supportsEnhancedRecommendations()) {
                    "featured-service-screen-v2"
                } else {
                    "featured-service-screen"
                }
            } else {
                screenName
            }

            // BUFFER keeps every item that arrives before the RxJava 1 subscriber asks for it.
            hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Observable(aggregatorModel.getTileListWith(ssid, params), io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER)
        }
    }
}
