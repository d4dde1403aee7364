package com.symerex.client.connect.core

import android.support.v4.media.session.PlaybackStateCompat
import app.captions.MediaSessionHolder
import io.reactivex.rxjava3.functions.Predicate

/** Predicate over timer ticks; kind picks the use (target is the caller that polls). */
class PlaybackTickPredicate(val target: Any, val kind: Int) : Predicate<Any> {
    override fun test(tick: Any): Boolean = when (kind) {
        // Used with skipWhile: ticks are skipped until the main session reports it is playing.
        2 -> MediaSessionHolder.getInstance().mediaController?.playbackState?.state != PlaybackStateCompat.STATE_PLAYING
        else -> throw IllegalStateException("PlaybackTickPredicate $kind")
    }
}
