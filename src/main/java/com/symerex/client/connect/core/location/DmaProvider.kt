/*
 * Fetches the account's DMA, either for a given region or for one the server picks, and keeps the
 * returned name and zip code. updateDma first stores the region, then runs the request on the IO
 * scheduler. On success it sets dmaName, whose setter also feeds dmaCache, then sets zipCode and
 * passes it to the event context. Errors go to EpgActionHandler, and the returned Completable then
 * completes normally.
 */
package com.symerex.client.connect.core.location

import com.symerex.client.connect.core.device.DispatchAction
import com.symerex.client.connect.core.epg.EpgActionHandler
import com.symerex.client.connect.core.log.EventHub
import com.symerex.platform.core.dto.DmaResponse
import com.symerex.platform.core.rest.DmaServiceApi
import rx.schedulers.Schedulers

class DmaProvider(private val dmaService: DmaServiceApi) {

    var zipCode: String? = null
    var dmaName: String? = null
        set(value) {
            field = value
            // Every assignment, null included, is pushed into the cache.
            dmaCache.put(value)
        }

    /** The last DMA name, replayed to whoever watches it. */
    val dmaCache = DmaCache()

    /** The region of the last DMA request; null when the server chose the region. */
    var regionId: String? = null

    fun updateDma(regionId: String?): rx.Completable {
        // Stored before the request runs, so it holds the latest requested region even if the
        // request fails.
        this.regionId = regionId
        // Both branches differ only in the region argument; null leaves the choice to the server.
        return if (regionId != null) {
            dmaService.getDMA("account", regionId, null, null).toSingle().subscribeOn(Schedulers.io()).doOnSuccess(DispatchAction({ dmaResponse: Any? ->
                dmaName = (dmaResponse as DmaResponse?)?.dmaName
                // A null response leaves both the name and the zip code null.
                zipCode = dmaResponse?.zipCode
                EventHub.instance.debug(TAG, "DMA response - Name: $dmaName, Zip code: $zipCode")
                EventHub.instance.eventContext.updateZipCode(zipCode)
            }, 1)).doOnError(EpgActionHandler(this, 1) as rx.functions.Action1<Throwable>).toCompletable().onErrorComplete()
        } else {
            dmaService.getDMA("account", null, null, null).toSingle().subscribeOn(Schedulers.io()).doOnSuccess(DispatchAction({ dmaResponse: Any? ->
                dmaName = (dmaResponse as DmaResponse?)?.dmaName
                zipCode = dmaResponse?.zipCode
                EventHub.instance.debug(TAG, "DMA response - Name: $dmaName, Zip code: $zipCode")
                EventHub.instance.eventContext.updateZipCode(zipCode)
            }, 1)).doOnError(EpgActionHandler(this, 1) as rx.functions.Action1<Throwable>).toCompletable().onErrorComplete()
        }
    }

    companion object {
        private const val TAG = "DmaProvider"
    }

}
