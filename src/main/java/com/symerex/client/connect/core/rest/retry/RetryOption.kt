package com.symerex.client.connect.core.rest.retry

/**
 * How failed calls to one API are retried. Type 1 rules allow up to [maxAttempts] attempts;
 * type 2 rules (authentication calls) retry once, and [retryAuthErrors] says whether an
 * authentication error is retried as well. [blocking] makes the user wait for the retries.
 */
data class RetryOption(
    val type: Int,
    val blocking: Boolean,
    val maxAttempts: Int,
    val retryAuthErrors: Boolean
) {
    constructor(type: Int, blocking: Boolean, maxAttempts: Int) : this(type, blocking, maxAttempts, false)

    constructor(type: Int, blocking: Boolean, retryAuthErrors: Boolean) : this(type, blocking, 1, retryAuthErrors)
}
