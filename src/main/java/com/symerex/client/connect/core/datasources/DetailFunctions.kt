package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.SeriesResponse
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

/** Steps of the recents details load; [kind] 0 emits a series response's series, 1 completes a program from the EPG cache. */
class DetailFunctions(private val kind: Int) : Function<Any, Any> {
    override fun apply(value: Any): Any = when (kind) {
        0 -> Observable.fromIterable<Any>((value as SeriesResponse).inventories ?: emptyList())
        // The program takes its channel number from the cached channel, as EpgUtils does.
        1 -> (value as ProgramData).also { program ->
            program.channel_id?.let { AppManager.mainController.getEpgRepository().getChannel(it) }
                ?.let { program.linked_channel_number = it.channelNumber }
        }
        else -> throw UnsupportedOperationException("DetailFunctions kind $kind")
    }
}
