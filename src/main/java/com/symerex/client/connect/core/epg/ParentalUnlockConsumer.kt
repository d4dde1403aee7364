package com.symerex.client.connect.core.epg

import app.session.MediaSession
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.mobile.playback.MobileZaldaFen
import io.reactivex.rxjava3.functions.Consumer

/**
 * Result of the parental check of [content], asked while [session] was paused for it. Kind 2 is
 * the phone player: an allowed content goes through the playback flow, a refused one lets the
 * paused playback go on.
 */
class ParentalUnlockConsumer(
    val kind: Int,
    val target: Any,
    val session: MediaSession?,
    val content: ContentData
) : Consumer<Boolean> {
    override fun accept(allowed: Boolean) {
        when (kind) {
            2 -> {
                val fragment = target as MobilePlaybackFragment
                if (allowed) {
                    MobileZaldaFen.resolvePlayback(fragment.activity, content, null, false)
                } else {
                    session?.mediaController?.transportControls?.play()
                }
            }
            else -> throw UnsupportedOperationException("ParentalUnlockConsumer kind $kind")
        }
    }
}
