package com.symerex.client.rest.diagcodes

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import java.lang.reflect.Type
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

/**
 * Adapts Retrofit methods that return rx Observable, Single or Completable: errors of the stream
 * carry the call's diagnostic code.
 */
internal class MobiRxCallAdapterFactory : CallAdapter.Factory() {
    private val rxFactory = RxJavaCallAdapterFactory.create()

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        val realCallAdapter = rxFactory.get(returnType, annotations, retrofit) ?: return null
        return RxJavaWithDiagCodesCallAdapter(realCallAdapter)
    }
}
