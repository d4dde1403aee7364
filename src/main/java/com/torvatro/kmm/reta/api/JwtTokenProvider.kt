package com.torvatro.kmm.reta.api

/**
 * Signs the JWT assertion that is exchanged for a Pub/Sub access token.
 */
interface JwtTokenProvider {
    fun generateToken(): String

    /** The assertion sent to the token end point: a freshly signed JWT. */
    fun assertion(): String = generateToken()
}
