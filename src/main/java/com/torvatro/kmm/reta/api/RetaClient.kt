package com.torvatro.kmm.reta.api

import com.torvatro.kmm.reta.api.operations.PubSubOperation

/**
 * RetaClient is a handle to a Reta (Pub/Sub based) client.
 */
class RetaClient(
        val endpoint: String,
        val apiKey: String,
        val config: JwtTokenProvider
)
{
    /**
     * The token for use by the library.
     */
    var token :Token = Token("", null, null, RetaResponse(false, PubSubOperation.RENEW_TOKEN.toInt()))
}
