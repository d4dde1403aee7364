package com.symerex.client.connect.core.datasources

import com.symerex.client.rest.data.Recording
import io.reactivex.rxjava3.functions.Function

/** Recording mappers; kind 3: a fetched batch of recordings to their content items. */
class RecordingMapFunctions(private val kind: Int) : Function<List<Recording>, List<ContentData>> {
    override fun apply(value: List<Recording>): List<ContentData> = when (kind) {
        3 -> value.map { ContentDataFactory.fromRecording(it) }
        else -> throw IllegalArgumentException("kind $kind")
    }
}
