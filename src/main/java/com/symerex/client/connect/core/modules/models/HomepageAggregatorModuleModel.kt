/*
 * Picks a homepage arrangement name from the "homepage" client config, parsed as JSON, and asks
 * the tile source for that arrangement's tiles. The choice narrows by managed or unmanaged
 * settings, then in-home ("ih") or out-of-home ("ooh"), then the profile's UX mode. Each level
 * falls back to a "default" string when the deeper map is missing or empty, and the result is an
 * empty string when nothing matches.
 */
package com.symerex.client.connect.core.modules.models

import app.aggregator.TileSource
import android.content.Context
import androidx.appcompat.widget.j_2
import com.google.gson.Gson
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.util.ClientUtils
import app.connect.component.ConnectComponentImpl
import platform.AppConfig
import rx.Observable

class HomepageAggregatorModuleModel(context: Context, aggregatorModel: TileSource) : TilesAggregatorModuleModel(aggregatorModel, context) {

    override fun fetchTileList(context: Context, aggregatorModel: TileSource): Observable<AggregatorTileListResponse.Tiles>
    {
        val configString = clientConfig.getString("homepage")
        // A null config string parses to null, which becomes an empty map.
        val homeJson = Gson().fromJson(configString, Map::class.java) as? Map<*, *> ?: emptyMap<Any?, Any?>()
        val arrangement = if (homeJson.isNotEmpty())
        {
            // Without either key, only the top-level default is used, and the network and UX mode
            // are ignored.
            if (!homeJson.containsKey("managed") && !homeJson.containsKey("unmanaged"))
            {
                homeJson["default"] as String? ?: ""
            }
            else
            {
                val settingsJson = if (AppConfig.settings.isManaged)
                {
                    homeJson["managed"] as? Map<*, *> ?: emptyMap<Any?, Any?>()
                }
                else
                {
                    homeJson["unmanaged"] as? Map<*, *> ?: emptyMap<Any?, Any?>()
                }
                if (settingsJson.isEmpty())
                {
                    homeJson["default"] as String? ?: ""
                }
                else
                {
                    // For example, {"managed":{"ih":{"M":"a","default":"b"}}} on a managed,
                    // in-home profile with UX mode M gives "a", and any other mode gives "b".
                    val networkJson = settingsJson[if (ClientUtils.isUserOutOfHome) "ooh" else "ih"] as? Map<*, *> ?: emptyMap<Any?, Any?>()
                    if (networkJson.isEmpty())
                    {
                        // This is the default inside the managed or unmanaged map, not the
                        // top-level one.
                        settingsJson["default"] as String? ?: ""
                    }
                    else
                    {
                        val uxModeSetting = (AppManager.appDependencies as ConnectComponentImpl).profileManager.uXMode
                        (networkJson[uxModeSetting] as String? ?: networkJson["default"] as String? ?: "")
                    }
                }
            }
        }
        else
        {
            ""
        }
        // Bridges the tile list into an RxJava 1 Observable, buffering items under backpressure.
        return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Observable(aggregatorModel.getTileList(arrangement), io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER) as Observable<AggregatorTileListResponse.Tiles>
    }
}
