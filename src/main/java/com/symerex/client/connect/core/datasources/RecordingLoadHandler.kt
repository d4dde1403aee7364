/*
 * Two shared RxJava helpers come from one class: as a consumer it logs an error loading series
 * recordings, and as a function it emits a list's items in order. LOG_ERROR and FLATTEN name the
 * role a caller uses.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.log.EventHub
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function

class RecordingLoadHandler : Consumer<Throwable>, Function<List<Any>, Observable<Any>> {

    override fun accept(t: Throwable) {
        EventHub.getInstance().log("RecordingLoader", "Error loading series recordings " + t)
    }

    override fun apply(t: List<Any>): Observable<Any> {
        return Observable.fromIterable(t)
    }

    companion object {
        @JvmField
        val LOG_ERROR = RecordingLoadHandler()

        @JvmField
        val FLATTEN = RecordingLoadHandler()
    }
}
