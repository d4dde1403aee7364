/*
 * Wraps a Retrofit Call so that its failures reach the caller as mapped exceptions carrying the
 * call's diagnostic code, while every other Call operation is forwarded to the wrapped call.
 * MobiCallAdapterFactory claims each service method declared to return a parameterized Call and
 * wraps the call Retrofit builds. Errors then pass through mapException in both the asynchronous
 * and synchronous paths.
 */
package com.symerex.client.rest.diagcodes

import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

/**
 * Retrofit call that maps its failures with mapException:
 * wrapping the HttpException into an ExtendedHttpException
 * wrapping the IOException into an ExtendedIOException
 */
private class ExceptionInterceptingCall(
    private val realCall: Call<Any>
) : Call<Any> {

    override fun cancel() = realCall.cancel()

    /**
     * Wraps the clone too, so a retried copy keeps mapping its failures.
     */
    override fun clone(): Call<Any> = ExceptionInterceptingCall(realCall.clone())

    override fun enqueue(callback: Callback<Any>) {
        realCall.enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // Hands the wrapper, not the inner call, to the callback. Responses, error
                // statuses included, pass through unmapped.
                callback.onResponse(this@ExceptionInterceptingCall, response)
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                // Each failure is mapped with the code read from this call's request before the
                // caller sees it.
                callback.onFailure(
                    this@ExceptionInterceptingCall,
                    mapException(t, this@ExceptionInterceptingCall.getDiagnosticCode())
                )
            }
        })
    }

    override fun isCanceled(): Boolean = realCall.isCanceled

    override fun isExecuted(): Boolean = realCall.isExecuted

    override fun request(): Request = realCall.request()

    override fun timeout(): Timeout = realCall.timeout()

    override fun execute(): Response<Any> {
        try {
            return realCall.execute()
        } catch (e: IOException) {
            // Only IOException is caught and mapped here; any other exception propagates
            // unchanged.
            throw mapException(e, this.getDiagnosticCode())
        }
    }
}

/**
 * Adapts Retrofit methods that return Call: the call maps its failures with mapException.
 */
internal class MobiCallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null lets Retrofit try the next registered factory, for example for an
        // Observable or a raw Call.
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
        // For Call<User> this yields User, the type the converter must produce.
        val responseType = getParameterUpperBound(0, returnType)
        return object : CallAdapter<Any, Call<Any>> {
            override fun responseType(): Type = responseType
            override fun adapt(call: Call<Any>): Call<Any> = ExceptionInterceptingCall(call)
        }
    }
}
