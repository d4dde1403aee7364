package com.symerex.client.rest.diagcodes

import retrofit2.Call
import retrofit2.CallAdapter
import rx.Completable
import rx.Observable
import rx.Single

/**
 * Call adapter for Retrofit
 * wrapping the HttpException into an ExtendedHttpException
 * wrapping the IOException into an extendedIOException
 */
private class RxJavaWithDiagCodesCallAdapter(private val realCallAdapter: CallAdapter<*, *>) : CallAdapter<Any, Any> by (realCallAdapter as CallAdapter<Any, Any>) {
    /**
     * The diagnostic code is read once when adapting, before the Rx stream is built.
     */
    override fun adapt(call: Call<Any>): Any {
        val diagCode = call.getDiagnosticCode()
        return (realCallAdapter as CallAdapter<Any, Any>).adapt(call).let {
            // Only Observable, Single and Completable results get mapped errors; any other adapted
            // type is returned unchanged.
            when (it) {
                is Observable<*> -> mapError(it, diagCode)
                is Single<*> -> mapError(it, diagCode)
                is Completable -> mapError(it, diagCode)
                else -> it
            }
        }
    }
}
