/*
 * Builds deferred work chosen by caseId. Case 0 builds the recording-series stream for a
 * BaseRecordingDataSource, and any other case applies profile settings through ProfileManager
 * using the two maps.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.recording.QuotaType
import com.symerex.client.connect.core.recording.RecordingCallbackBinder
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.ui.alert.SimpleException
import io.reactivex.rxjava3.internal.operators.observable.ObservableCreate

class RecordingRequestTask(
    val caseId: Int, val target: Any?, val secondValue: Any?, val thirdValue: Any?,
) : io.reactivex.rxjava3.functions.Supplier<Any?> {

    override fun get(): Any? {
        when (caseId) {
            0 -> {
                val dataSource = target as BaseRecordingDataSource
                val type = secondValue as RecordingRequestType?
                val request = thirdValue as RecordingRequestData

                // hasNext is cleared first, so an empty, skipped or failed request reports no
                // further pages unless something sets it again.
                dataSource.hasNext = false

                val result: io.reactivex.rxjava3.core.Observable<*>
                // A zero quota returns an empty stream before the request type is checked, so even
                // series requests produce nothing.
                if (RecordingManager.quotaType === QuotaType.ZERO) {
                    result = io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty.INSTANCE
                } else if (type == RecordingRequestType.RECORDING_SERIES) {
                    // The cursor is created only once and then reused across pages, wrapped in
                    // MovieOrSeriesFilter with the source's page size.
                    if (dataSource.recordingCursor == null) {
                        dataSource.recordingCursor =
                            dataSource.MovieOrSeriesFilter(dataSource.pageSize, dataSource.newRecordingCursor())
                    }
                    val binder = RecordingCallbackBinder(dataSource, request)
                    // ObservableCreate hands each subscriber's emitter to the binder.
                    result = ObservableCreate(binder)
                } else {
                    // Any other type, null included, gives an error stream instead of throwing
                    // from get.
                    val contentError = "This type of ContentData is not supported"
                    result = io.reactivex.rxjava3.core.Observable.error<Any>(SimpleException(contentError))
                }
                return result
            }
            else -> return (target as ProfileManager).setProfileSettings(
                secondValue as Map<*, *>,
                thirdValue as Map<*, *>
            )
        }
    }
}
