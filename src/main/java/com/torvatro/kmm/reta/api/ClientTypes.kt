package com.torvatro.kmm.reta.api

import kotlin.time.TimeSource

/** A Pub/Sub message as the client builds it. */
typealias Message2 = Message

/** The access token as the client builds it. */
typealias Token2 = Token

/**
 * A token from a token end point answer: the token, when it was received and its lifetime in
 * seconds.
 */
fun Token2(
    retaResponse: RetaResponse,
    token: String = "",
    expiryTime: TimeSource.Monotonic.ValueTimeMark? = null,
    timeToExpire: Int? = null
): Token = Token(token, timeToExpire, expiryTime, retaResponse)

/** Simple class name of the exception, for reporting. */
fun Throwable.classSimpleName(): String = this::class.simpleName ?: ""
