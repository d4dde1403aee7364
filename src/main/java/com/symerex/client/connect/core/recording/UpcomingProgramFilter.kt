/*
 * Rx predicate that keeps search hits whose program starts more than five minutes from now. A hit
 * with no result or program yields false.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.SearchHitDetails
import com.symerex.client.util.TimeUtils

object UpcomingProgramFilter : io.reactivex.rxjava3.functions.Predicate<SearchHitDetails> {
    private val QUICK_LAUNCH_BUFFER_IN_MINUTES = 5

    override fun test(hit: SearchHitDetails): Boolean {
            return hit.result?.program?.let {
                it.start_time > TimeUtils.timeFromNow(QUICK_LAUNCH_BUFFER_IN_MINUTES)
            } ?: false
    }
}
