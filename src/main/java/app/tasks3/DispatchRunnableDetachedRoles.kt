package app.tasks3

import androidx.media3.exoplayer.source.ads.AdsMediaSource

/*
 * The role of the merged DispatchRunnable that R8 took from media3's ads media source (starting the
 * ads loader with the source's private fields). No call site in the tree builds it and media3 is a
 * stand-in without those internals, so it is kept here as it was, out of the build; DispatchRunnable
 * serves the kinds its call sites use.
 */
internal class DispatchRunnableDetachedRoles(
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
