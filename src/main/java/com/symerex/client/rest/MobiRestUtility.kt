package com.symerex.client.rest

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.symerex.platform.core.dto.ErrorWrapper
import retrofit2.HttpException
import retrofit2.Response

object MobiRestUtility {
    @JvmStatic
    fun isErrorResponse(response: Response<*>?): Boolean = response == null || !response.isSuccessful

    /** The error body of a failed response as an ErrorWrapper; empty when it cannot be read. */
    @JvmStatic
    fun extractMobiError(response: Response<*>?): ErrorWrapper {
        val body = response?.errorBody() ?: return ErrorWrapper()
        return try {
            body.charStream().use { Gson().fromJson(it, ErrorWrapper::class.java) } ?: ErrorWrapper()
        } catch (e: JsonParseException) {
            ErrorWrapper()
        }
    }

    /** The server error of the HTTP failure as a MobiErrorException with its HTTP status. */
    @JvmStatic
    fun convertHttpException(e: HttpException): MobiErrorException =
        MobiErrorException(extractMobiError(e.response()), e).httpErrorCode(e.code())
}
