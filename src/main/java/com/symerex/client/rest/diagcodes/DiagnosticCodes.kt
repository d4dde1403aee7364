package com.symerex.client.rest.diagcodes

import retrofit2.HttpException
import retrofit2.Invocation
import retrofit2.Response
import java.io.IOException
import java.util.zip.CRC32

/** An error that carries the diagnostic code of the REST call it came from. */
interface DiagnosticCodeProvider {
    val diagnosticCode: Int?
}

class ExtendedHttpException(response: Response<*>, override val diagnosticCode: Int?) :
    HttpException(response), DiagnosticCodeProvider

class ExtendedIOException(message: String?, cause: Throwable?, override val diagnosticCode: Int?) :
    IOException(message, cause), DiagnosticCodeProvider

/**
 * The diagnostic code of a Retrofit call: a four-digit number fixed by the service interface and
 * method, so that support can tell which call failed. Null for requests not made by Retrofit.
 */
internal fun getDiagnosticCode(invocation: Invocation?): Int? {
    val method = invocation?.method() ?: return null
    val crc = CRC32()
    crc.update((method.declaringClass.simpleName + "." + method.name).toByteArray())
    return (crc.value % 9000 + 1000).toInt()
}
