package com.symerex.client.connect.core.recording

/**
 * Single callback for signalling that an action has finished.
 */
internal interface ActionCompleteListener {
    fun onComplete()
}
