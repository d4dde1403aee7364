package com.torvatro.kmm.reta.api

/**
 * Supplies the signed JWT the library exchanges for its Pub/Sub access token; an empty string
 * means no token could be made.
 */
interface JwtTokenProvider {
    fun generateToken(): String
}
