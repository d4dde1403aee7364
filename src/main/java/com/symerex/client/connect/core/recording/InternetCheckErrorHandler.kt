/*
 * Holds two shared Rx callbacks for recording requests. ERROR_MAPPER turns an HttpException into
 * the Completable returned by RecordingManager.mapSeriesRecordingError. Every other error is
 * passed on unchanged through Completable.error. ERROR_LOGGER only writes the error to EventHub
 * under the NetworkManager tag.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.log.EventHub
import retrofit2.HttpException

/**
 * Maps recording request errors and logs internet check errors.
 */
internal class InternetCheckErrorHandler {
    companion object {
        val ERROR_MAPPER = object : io.reactivex.rxjava3.functions.Function<Throwable, io.reactivex.rxjava3.core.Completable> {
            override fun apply(throwable: Throwable): io.reactivex.rxjava3.core.Completable {
                // The branch is chosen by the runtime type of the error, so subclasses of
                // HttpException are mapped too.
                return when (throwable) {
                    is HttpException -> {
                        RecordingManager.mapSeriesRecordingError(throwable)
                    }
                    else -> io.reactivex.rxjava3.core.Completable.error(throwable)
                }
            }
        }
        val ERROR_LOGGER: io.reactivex.rxjava3.functions.Consumer<Throwable> = object : io.reactivex.rxjava3.functions.Consumer<Throwable> {
            override fun accept(throwable: Throwable) {
                EventHub.getInstance().error("NetworkManager", "Error during internet check: $throwable")
            }
        }
    }
}
