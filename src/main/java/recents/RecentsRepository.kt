/*
 * Stores and reads recently watched entries for each profile in an ObjectBox box, and toListItem
 * converts stored RecentsData rows into RecentsEntry objects. Every filter matches the profile ID
 * exactly and case-sensitively. findByProfile returns rows newest first, and listByProfile
 * converts them in that order. save first removes any row with the same profile and ref ID and
 * then puts a new row, so each pair keeps one row. findById reuses one prebuilt query and sets its
 * parameters on each call.
 */
package recents

import com.symerex.client.personalization.objectbox.RecentsData
import com.symerex.client.personalization.objectbox.RecentsData_
import com.symerex.client.personalization.objectbox.SearchRecentsData
import com.symerex.client.rest.data.RecentsListItem
import app.recents.RecentsEntry
import io.objectbox.Box
import io.objectbox.BoxStore
import io.objectbox.exception.DbMaxReadersExceededException
import io.objectbox.query.Query
import io.objectbox.query.QueryBuilder
import org.slf4j.LoggerFactory

class RecentsRepository(val boxStore: BoxStore) {
    private val logger = LoggerFactory.getLogger(RecentsRepository::class.java)

    val recentsBox: Box<RecentsData> = boxStore.boxFor(RecentsData::class.java)
    val searchRecentsBox: Box<SearchRecentsData> = boxStore.boxFor(SearchRecentsData::class.java)

    /** matches a single profileID and refID */
    private val byIdQuery: Query<RecentsData> = recentsBox.query().apply {
        // These values are replaced through setParameter in findById before each run.
        equal(RecentsData_.profileIdProperty, "", QueryBuilder.StringOrder.CASE_SENSITIVE)
        equal(RecentsData_.refIdProperty, "", QueryBuilder.StringOrder.CASE_SENSITIVE)
    }.build()

    /** Conditions on profileID and seriesID, limited to the listed ref types */
    private val seriesQuery: Query<RecentsData> = recentsBox.query().apply {
        equal(RecentsData_.profileIdProperty, "", QueryBuilder.StringOrder.CASE_SENSITIVE)
        equal(RecentsData_.seriesIdProperty, "", QueryBuilder.StringOrder.CASE_SENSITIVE)
        `in`(RecentsData_.refTypeProperty, arrayOf("recording", "program", "vod", "shared_ref"), QueryBuilder.StringOrder.CASE_SENSITIVE)
    }.build()


    fun findByProfile(profileID: String): List<RecentsData> {
        return recentsBox.query().apply {
            equal(RecentsData_.profileIdProperty, profileID, QueryBuilder.StringOrder.CASE_SENSITIVE)
            // Newest first: rows created at 100 and 200 come back as 200, then 100.
            order(RecentsData_.createdTimeProperty, QueryBuilder.DESCENDING)
        }.build().find()
    }

    fun listByProfile(profileID: String): ArrayList<RecentsEntry> {
        val result = ArrayList<RecentsEntry>()

        val items = findByProfile(profileID)
        for (item in items) {
            result.add(toListItem(item))
        }
        return result
    }

    /**
     * @return null if not found
     */
    fun findById(profileID: String, refId: String): RecentsEntry? {
        try {
            return byIdQuery
                .setParameter(RecentsData_.profileIdProperty, profileID)
                .setParameter(RecentsData_.refIdProperty, refId)
                .findFirst()
                ?.let { toListItem(it) }
        } catch (maxReaders: DbMaxReadersExceededException) {
            // On this exception the store's diagnosis is logged and the method falls through to
            // return null, the same result as no match.
            logger.error("searchByIdQuery failed : ${maxReaders.message}:${boxStore.diagnose()}")
        }
        return null
    }

    /** Save without comparing timestamp with existing entries. */
    fun save(profileId: String, event: RecentsEntry) {
        // This query matches on ref_id within the given profile, so rows of other profiles are
        // kept.
        recentsBox
            .query()
            .equal(RecentsData_.profileIdProperty, profileId, QueryBuilder.StringOrder.CASE_SENSITIVE)
            .equal(RecentsData_.refIdProperty, event.item.ref_id, QueryBuilder.StringOrder.CASE_SENSITIVE)
            .build()
            .remove()

        event.item.run {
            // An ID of 0 makes ObjectBox assign a new ID on put, so this always adds a row instead
            // of updating one.
            recentsBox.put(RecentsData(
                0,
                ref_id,
                ref_type,
                duration,
                current_stream_position,
                creation_time.toLong(),
                event.watched,
                completed,
                category,
                em_format,
                percent_completed,
                profileId,
                lineup,
                ottProvider,
                series_id,
                shared_ref_id
            ))
        }
    }

    companion object {
        fun toListItem(data: RecentsData): RecentsEntry {
            return RecentsEntry(RecentsListItem().apply {
                ref_id = data.ref_id
                ref_type = data.ref_type
                current_stream_position = data.current_stream_position
                duration = data.duration
                creation_time = data.created_time
                completed = data.completed
                category = data.category
                em_format = data.em_format
                percent_completed = data.percent_completed
                lineup = data.lineup
                ottProvider = data.ott_provider
                series_id = data.series_id
                shared_ref_id = data.shared_ref_id
            }).apply {
                // watched is set only when the server has confirmed the row; otherwise it keeps
                // whatever value RecentsEntry starts with.
                if (data.server_confirmed) {
                    watched = true
                }
            }
        }

    }
}
