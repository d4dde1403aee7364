/*
 * Registers the diagnostic-code call adapters on a Retrofit builder and provides the helpers they
 * share. mapException turns HttpException and IOException into extended exceptions that carry a
 * diagnostic code. The mapError overloads apply it to the error of Observable, Single and
 * Completable streams. The public helpers let other code map errors in streams it builds itself.
 */
package com.symerex.client.rest.diagcodes

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Invocation
import retrofit2.Response
import retrofit2.Retrofit
import rx.Completable
import rx.Observable
import rx.Single
import java.io.IOException

private const val INTERNAL_SERVER_ERROR = 500

/**
 * Rx call adapters that map exceptions to extendedHttpExceptions
 */
fun Retrofit.Builder.addMobiCallAdapterFactories(): Retrofit.Builder {
    // Retrofit asks factories in registration order, so plain Call return types are taken here and
    // rx types fall through to the next factory.
    addCallAdapterFactory(MobiCallAdapterFactory())
    addCallAdapterFactory(MobiRxCallAdapterFactory())
    return this
}

internal fun Call<Any>.getDiagnosticCode(): Int? {
    // Uses the Invocation tag Retrofit attaches to each request it builds, or null if none is
    // present.
    return getDiagnosticCode(request().tag(Invocation::class.java))
}

/**
 * An HttpException without a response gets a synthetic 500 with an empty body. Other throwables
 * are returned unchanged.
 */
internal fun mapException(e: Throwable, diagCode: Int?): Throwable {
    return when (e) {
        is HttpException -> ExtendedHttpException(e.response() ?: Response.error<Any>(INTERNAL_SERVER_ERROR, emptyBody), diagCode)
        is IOException -> ExtendedIOException(e.message, e.cause, diagCode)
        else -> e
    }
}

private val emptyBody = object: ResponseBody() {
    override fun contentLength(): Long {
        return 0
    }

    override fun contentType(): MediaType? {
        return null
    }

    override fun source(): BufferedSource {
        return Buffer()
    }
}

internal fun mapError(observable: Observable<*>, diagCode: Int?): Observable<*> {
    // Values pass through unchanged; only the error is replaced by its mapped form.
    return observable.onErrorResumeNext {
        Observable.error(mapException(it, diagCode))
    }
}

internal fun mapError(single: Single<*>, diagCode: Int?): Single<*> {
    return single.onErrorResumeNext {
        Single.error(mapException(it, diagCode))
    }
}

internal fun mapError(completable: Completable, diagCode: Int?): Completable {
    return completable.onErrorResumeNext {
        Completable.error(mapException(it, diagCode))
    }
}

/** An error stream with the error mapped to carry the diagnostic code. */
fun mapError(diagCode: Int?, e: Throwable): Observable<*> = Observable.error<Any>(mapException(e, diagCode))

/** Applies the function and maps the errors of the Observable it returns. */
fun mapErrorObservable(function: (Any?) -> Any?, t: Any?): Observable<*> = mapError(function(t) as Observable<*>, null)

/** Applies the function and maps the errors of the Completable it returns. */
fun mapErrorCompletable(function: (Any?) -> Any?, t: Any?): Completable = mapError(function(t) as Completable, null)
