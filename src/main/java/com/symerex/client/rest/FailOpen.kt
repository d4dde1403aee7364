package com.symerex.client.rest

/**
 * Marks a REST call whose last good response is kept, so that FailOpenInterceptor can answer
 * from the cache when the server fails or cannot be reached.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class FailOpen
