/*
 * Turns a list of IDs into an Observable of recorded-program details, fetched with one
 * RecordingManager.api call that takes the IDs joined by StringUtils.csv.
 */
package com.symerex.client.connect.core.recording

import io.reactivex.rxjava3.functions.Function
import com.symerex.client.util.StringUtils

object ListToRecordingsMapper : Function<List<String>, Any> {

    @Throws(Throwable::class)
    override fun apply(ids: List<String>): Any {
        val fullRecordedProgramList = RecordingManager.api.fetchRecordedProgramDetails(StringUtils.csv(ids)).toObservable()
        return fullRecordedProgramList
    }
}
