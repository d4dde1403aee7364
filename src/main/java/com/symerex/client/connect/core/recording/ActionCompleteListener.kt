/*
 * Single-method callback invoked with no arguments once an action completes.
 */
package com.symerex.client.connect.core.recording

interface ActionCompleteListener {
    fun onComplete()
}
