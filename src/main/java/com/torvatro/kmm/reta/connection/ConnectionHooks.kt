/*
 * Callbacks a connection calls before sending and before each retry wait.
 */
package com.torvatro.kmm.reta.connection

interface ConnectionHooks {
    fun prepareRequest()
    fun onRetryDelay()
}
