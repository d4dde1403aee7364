package com.symerex.client.connect.core.recording

import com.symerex.client.rest.MobiRestUtility
import com.symerex.client.rest.data.RecordingUsageSummary
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function
import retrofit2.HttpException

/**
 * A failed usage summary load fails on: HTTP errors as the server's error, others unchanged.
 */
class SeriesSyncErrorResumer : Function<Throwable, SingleSource<RecordingUsageSummary>> {
    override fun apply(error: Throwable): SingleSource<RecordingUsageSummary> =
        Single.error(if (error is HttpException) MobiRestUtility.convertHttpException(error) else error)

    companion object {
        @JvmField
        val INSTANCE = SeriesSyncErrorResumer()
    }
}
