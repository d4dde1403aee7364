package com.torvatro.kmm.reta.api

/**
 * Supplies the signed JWT the library exchanges for its Pub/Sub access token; an empty string
 * means no token could be made.
 */
interface JwtTokenProvider {
    fun generateToken(): String
}
 * Signs the JWT assertion that is exchanged for a Pub/Sub access token.
    /** The assertion sent to the token end point: a freshly signed JWT. */
    fun assertion(): String = generateToken()
