package com.torvatro.kmm.reta.api

/**
 * Signs the JWT assertion that is exchanged for a Pub/Sub access token.
 */
interface JwtTokenProvider {
    fun generateToken(): String
}
