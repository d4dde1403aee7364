package com.symerex.client.connect.core.location

import android.util.TimingLogger
import app.player2.ResolutionErrorHandler
import rx.functions.Action0

/**
 * Completion step on [target], picked by [kind]: 1 a recording deletion of a
 * ResolutionErrorHandler ended, so its request is no longer running; 2 the player of a new
 * playback started, which ends the timing log of the start.
 */
class MiscActionDispatcher(@JvmField val target: Any?, @JvmField val kind: Int) : Action0 {

    override fun call() {
        when (kind) {
            1 -> (target as ResolutionErrorHandler).subscription = null
            2 -> {
                val logger = target as TimingLogger?
                if (logger != null) {
                    logger.addSplit("player started")
                    logger.dumpToLog()
                }
            }
            else -> throw UnsupportedOperationException("MiscActionDispatcher kind $kind")
        }
    }
}
