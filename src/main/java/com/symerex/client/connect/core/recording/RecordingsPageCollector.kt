package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.RecordingsSummaryResponse
import com.symerex.client.util.StringUtils
import hu.akarnokd.rxjava3.interop.RxJavaInterop
import kotlin.jvm.internal.Ref

/**
 * Updates the state and continues page fetching or concludes the sequence with onComplete.
 */
class RecordingsPageCollector(
    private val pager: ProgressiveRecordingController,
    private val pageCount: Ref.IntRef) : io.reactivex.rxjava3.functions.BiConsumer<Any, Any> {

    /**
     * Called once for each page. The cursor is carried in the state holder between calls, and a
     * null holder means the first page.
     */
    override fun accept(state: Any, t: Any) {
        var stateHolder = state as ProgressiveRecordingController.RecordingStateHolder?
        val emitter = t as io.reactivex.rxjava3.core.Emitter<Any>?

        // start with an empty state on the first request
        if (stateHolder == null) {
            stateHolder = ProgressiveRecordingController.RecordingStateHolder()
        }

        // The page is fetched with a blocking call on the calling thread.
        val response = fetchPage(stateHolder.state, pager)

        // update state for next run
        stateHolder.state = response.next_page_cursor

        // forward the message (if results were returned)
        if (StringUtils.hasItems(response.recording_summaries) && emitter != null) {
            emitter.onNext(response.recording_summaries)
        }

        // check for the termination condition
        val complete = (!StringUtils.hasItems(response.recording_summaries) ||
                !StringUtils.hasText(response.next_page_cursor))
        // The page count caps paging at Integer.MAX_VALUE calls, so the count cannot overflow.
        pageCount.element++
        if (complete || pageCount.element == Integer.MAX_VALUE) {
            // and completion signal
            emitter?.onComplete()
        }
    }

    /**
     * Fetches a single page.
     * @param cursor any existing cursor, null for first run
     * @return chunk of recordings
     */
    @Throws(Exception::class)
    private fun fetchPage(cursor: String?, pager: ProgressiveRecordingController): RecordingsSummaryResponse {
        // get the authorization token from the holder
        val authToken = pager.api.authToken

        val profileId = pager.api.activeProfileId

        val responseSource = pager.api.api.getAllRecordingsPaginatedV53(authToken, profileId, cursor)

        // process response
        return RxJavaInterop.toV3Single(responseSource).blockingGet() as RecordingsSummaryResponse
    }

}
