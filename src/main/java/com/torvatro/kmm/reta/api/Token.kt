package com.torvatro.kmm.reta.api

import kotlin.time.DurationUnit
import kotlin.time.TimeSource

data class Token (
    val token:String,
    val expiresIn: Int?,
    val createdTime: TimeSource.Monotonic.ValueTimeMark?,
    val retaResponse: RetaResponse
)
{
    // True while the token has more than the jitter left before it expires
    fun isNearExpiry(timeSource: TimeSource): Boolean
    {
        // An empty token, or one with no expiry or creation time, always gives false.
        if(token.isNotEmpty() && expiresIn != null && createdTime != null)
        {
            // Safety margin in seconds. For example, with expiresIn 3600, the result is true only
            // while less than 3585 seconds have passed.
            val jitter = 15
            val expsec = expiresIn
            val lifeTime = createdTime.elapsedNow().toLong(DurationUnit.SECONDS)
            return (lifeTime + jitter) < expsec
        }
        return false
    }
}
