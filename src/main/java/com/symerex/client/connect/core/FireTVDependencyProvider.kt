package com.symerex.client.connect.core

/**
 * Fire TV only set-up, loaded reflectively by [FireTVDependencyUtils] when the build packages an
 * implementation.
 */
interface FireTVDependencyProvider {
    fun initialize()
}
