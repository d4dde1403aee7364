package com.symerex.client.auth.data

/**
 * Each getter returns 0 by default, and a caller can swap in another lambda at runtime.
 */
object Overrides {
    /**
     * Supplies the TTL override for Mobi access tokens.
     */
    var mobiAccessTokenTtlGetter: () -> Int = { 0 }

    /**
     * Supplies the TTL override for Mobi refresh tokens.
     */
    var mobiRefreshTokenTtlGetter: () -> Int = { 0 }

    /**
     * Supplies the TTL override for IDM access tokens.
     */
    var idmAccessTokenTtlGetter: () -> Int = { 0 }

    /**
     * Supplies the TTL override for IDM refresh tokens.
     */
    var idmRefreshTokenTtlGetter: () -> Int = { 0 }
}
