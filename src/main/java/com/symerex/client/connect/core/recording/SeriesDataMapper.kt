package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.SeriesData
import com.symerex.client.rest.data.SeriesResponse
import io.reactivex.rxjava3.functions.Function

/**
 * The series of one details response; a response without inventories gives an empty list.
 */
class SeriesDataMapper : Function<SeriesResponse, List<SeriesData>> {
    override fun apply(response: SeriesResponse): List<SeriesData> = response.inventories.orEmpty()

    companion object {
        @JvmField
        val INSTANCE = SeriesDataMapper()
    }
}
