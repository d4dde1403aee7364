/*
 * Implements the IMA VideoAdPlayer interface with methods that do nothing: load, play, pause, stop
 * and release have no effect, and queries report zero progress, zero duration and zero volume.
 */
package app.ads

import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate

class NoOpVideoAdPlayer : VideoAdPlayer {
    /**
     * Callbacks are not stored, so no ad event ever reaches them.
     */
    override fun addCallback(videoAdPlayerCallback: VideoAdPlayer.VideoAdPlayerCallback) {}

    override fun removeCallback(videoAdPlayerCallback: VideoAdPlayer.VideoAdPlayerCallback) {}

    override fun getAdProgress(): VideoProgressUpdate =
        VideoProgressUpdate(0L, 0L)

    override fun getVolume(): Int = 0

    override fun loadAd(adMediaInfo: AdMediaInfo, adPodInfo: AdPodInfo) {}

    override fun pauseAd(adMediaInfo: AdMediaInfo) {}

    override fun playAd(adMediaInfo: AdMediaInfo) {}

    override fun release() {}

    override fun stopAd(adMediaInfo: AdMediaInfo) {}
}
