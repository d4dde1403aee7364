package com.symerex.client.connect.core.rest.retry

/**
 * hashCode uses only retrySource while equals compares all fields, so equal objects still hash
 * alike, but entries sharing a source collide.
 */
data class RetryData(val api: String, val retrySource: String, val retryOption: RetryOption) {
    // Only the retry source takes part in the hash code.
    override fun hashCode(): Int = retrySource.hashCode()
}
