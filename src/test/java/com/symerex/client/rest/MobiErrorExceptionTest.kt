/*
 * Checks how MobiErrorException.handleSingleErrorRX3 turns a failure into the error a Single
 * emits. An HTTP failure becomes a MobiErrorException with the body's error code and message and
 * the response status. Any other throwable is passed on as the very same object.
 */
package com.symerex.client.rest

import io.reactivex.rxjava3.core.Single
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

class MobiErrorExceptionTest {

    /**
     * Subscribes to the returned Single and keeps the error it emits. The test reads it right
     * after subscribe returns, so it relies on the error arriving during subscribe.
     */
    private fun failure(t: Throwable): Throwable? {
        var error: Throwable? = null
        (MobiErrorException.handleSingleErrorRX3(t) as Single<*>).subscribe({}, { error = it })
        return error
    }

    @Test
    fun httpFailuresBecomeServerErrorsOtherFailuresPassThrough() {
        val body = """{"error_code":"DEVICE_LIMIT","error_message":"Too many devices"}""".toResponseBody("application/json".toMediaType())
        val e = failure(HttpException(Response.error<Any>(403, body))) as MobiErrorException
        // The body has no detail, so errorDetail comes back as an empty string.
        assertEquals(listOf("DEVICE_LIMIT", "Too many devices", "", 403), listOf(e.errorCode, e.errorMessage, e.errorDetail, e.httpErrorCode))
        assertEquals("Diagnostic Code = null", e.toString())

        // A body that is not JSON still yields a MobiErrorException: errorCode falls back to an
        // empty string and the status 500 is kept.
        val unreadable = failure(HttpException(Response.error<Any>(500, "<html>".toResponseBody(null)))) as MobiErrorException
        assertEquals(listOf("", 500), listOf(unreadable.errorCode, unreadable.httpErrorCode))

        val io = IOException("offline")
        assertSame(io, failure(io))
    }
}
