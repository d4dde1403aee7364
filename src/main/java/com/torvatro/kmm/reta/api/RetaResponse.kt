package com.torvatro.kmm.reta.api

/**
 * Description of the server's response to an operation.
 *
 * isSuccess: True, if the operation was performed on server side.
 * operationCode: Code of the operation (PubSubOperation) that was executed on server.
 *
 * httpErrorCode: The value of HTTP response code, -1 if none was set.
 *
 * errorMessage: The server response message.  e.g. Unauthorized, Server error, etc.
 *
 * isException: True, if there was an exception during the Pub/Sub operation.
 * exceptionClassName: Name of the class for the exception.
 */

data class RetaResponse(
        val isSuccess: Boolean = false,
        val operationCode: Int,
        val httpErrorCode: Int = -1,
        val errorMessage: String = "",
        val isException: Boolean = false,
        val exceptionClassName: String = ""
) {
    companion object {
        /** The response under the names the Pub/Sub client uses; message is the error message. */
        operator fun invoke(
                success: Boolean,
                retaApiOperation: Int,
                statusCode: Int = -1,
                statusDescription: String = "",
                exceptionOccurred: Boolean = false,
                exceptionName: String = "",
                message: String = ""
        ): RetaResponse = RetaResponse(success, retaApiOperation, statusCode,
                message.ifEmpty { statusDescription }, exceptionOccurred, exceptionName)
    }
}
