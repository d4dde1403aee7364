package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.datasources.RecordingRequestData
import com.symerex.client.connect.core.datasources.RecordingRequestType
import guide.RequestHolder
import io.reactivex.rxjava3.core.Completable

/**
 * The recordings of the manage-recordings screen, one list per [RecordingType], each loaded from
 * the data source its id names.
 */
class ManageRecordingsModel(@JvmField val refreshPolicyHandler: RefreshPolicyHandler) {

    enum class RecordingType { EPISODES, MOVIES, SCHEDULED_SERIES, SCHEDULED_EPISODES, SCHEDULED_MOVIE }

    @JvmField val recordingsByType = HashMap<RecordingType, List<ContentData>>()

    /** Loads every item of the data source named by [id] and keeps it under [type]. */
    @Suppress("UNCHECKED_CAST")
    fun loadRecordings(id: String, type: RecordingType): Completable {
        val holder = create(id) ?: return Completable.complete()
        return (holder.first as ContentDataSource<Any>).load(holder.second).toList()
            .doOnSuccess(RecordingListConsumer(this, type)).ignoreElement()
    }

    fun getRecordings(type: RecordingType): List<ContentData> = recordingsByType[type] ?: emptyList()

    companion object {
        /** The source and request for a manage-recordings list id, or null for an unknown id. */
        @JvmStatic
        fun create(id: String?): RequestHolder? {
            val (sourceType, requestType) = when (id) {
                "recorded_series" -> ContentDataSource.Type.RECENTLY_RECORDED to RecordingRequestType.SERIES
                "recorded_movies" -> ContentDataSource.Type.RECENTLY_RECORDED to RecordingRequestType.INDIVIDUAL_MOVIES
                "scheduled_series" -> ContentDataSource.Type.SCHEDULED_RECORDINGS to RecordingRequestType.SERIES
                "scheduled_individual" -> ContentDataSource.Type.SCHEDULED_RECORDINGS to RecordingRequestType.INDIVIDUAL_EPISODE
                "scheduled_movies" -> ContentDataSource.Type.SCHEDULED_RECORDINGS to RecordingRequestType.INDIVIDUAL_MOVIES
                else -> return null
            }
            return RequestHolder(5, ContentDataSourceFactory.createSource(sourceType), RecordingRequestData(requestType))
        }
    }
}
