/*
 * Sends outgoing messages through a PubSub API client and retries failed responses. The hooks
 * receive prepareRequest once before the first attempt and onRetryDelay before every pause. If the
 * client is null, each attempt gets a failed push-event response carrying an explanatory message,
 * which is also retried.
 */
package com.torvatro.kmm.reta.connection

import com.torvatro.kmm.reta.api.PubSubApiClientImpl
import com.torvatro.kmm.reta.api.RetaClient
import com.torvatro.kmm.reta.api.RetaResponse
import com.torvatro.kmm.reta.api.operations.PubSubOperation
import messages.OutgoingMessage
import reta.logging.RetaLogger
import kotlinx.coroutines.delay

class PubSubRestConnection(
    pubSubSettings: RetaClient,
    private val hooks: ConnectionHooks,
    private val logger: RetaLogger?
) : PubSubConnection {

    private val apiClient: PubSubApiClientImpl? = PubSubApiClientImpl(pubSubSettings, logger)

    override suspend fun sendEvents(eventList: List<OutgoingMessage>): RetaResponse {
        return retryApiCall { apiClient?.postMessage(eventList)?: RetaResponse(false,PubSubOperation.PUSH_EVENT.operationName,message = "API client is not initialized") }
    }

    // Runs the block up to maxRetries times, waiting 15 seconds after each failed attempt.
    suspend fun retryApiCall(block: suspend () -> RetaResponse): RetaResponse {
        var response: RetaResponse
        hooks.prepareRequest()
        response = RetaResponse(false,PubSubOperation.PUSH_EVENT.operationName)
        val maxRetries = 3
        var retryCount = 0
        // Three attempts run at most, and a 15-second pause follows every failure, including the
        // last, so a call that never succeeds returns its last failed response after about 45
        // seconds.
        while (retryCount < maxRetries) {
            response = block.invoke()
            if (response.isSuccess) {
                return response
            }
            hooks.onRetryDelay()
            val time = 15 * 1000L
            delay(time)
            retryCount++
            logger?.debug("RetaPubSubApiClient","retrying : $retryCount")
        }
        logger?.debug("RetaPubSubApiClient","max retries reached : $retryCount")
        return response
    }
}
