package app.tasks3

import androidx.media3.exoplayer.source.ads.AdsMediaSource

/*
 * Role of the merged DispatchRunnable that no call site in the tree builds (kind 3): it reaches into
 * media3's AdsMediaSource internals (c_2, n, o, p, q), which the AdsMediaSource stand-in does not have.
 * Kept here as it was, out of the build; the kinds the call sites use are served by DispatchRunnable.
 */
class DispatchRunnableDetachedRoles(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?
) : Runnable {
    override fun run() {
        when (kind) {
            3 -> {
                val adsMediaSource = target as AdsMediaSource
                val listener = argument as AdsMediaSource.c_2
                adsMediaSource.n.d(adsMediaSource, adsMediaSource.p, adsMediaSource.q, adsMediaSource.o, listener)
            }
        }
    }
}
