package com.symerex.client.rest.data.device

import com.symerex.client.rest.MobiErrorException
import retrofit2.HttpException

object DeviceErrors {
    private const val HTTP_CONFLICT = 409

    /**
     * True when the registration was refused because the account has reached its device limit,
     * which the server answers with HTTP 409 (Conflict).
     */
    @JvmStatic
    fun isDeviceLimitError(error: Throwable?): Boolean = when (error) {
        is MobiErrorException -> error.httpErrorCode == HTTP_CONFLICT
        is HttpException -> error.code() == HTTP_CONFLICT
        else -> false
    }
}
