/*
 * Turns IMA ad events into updates on the shared AdPlaybackHelper. LOADED stores the ad's
 * duration, and each quartile event stores its percentage in statusMessage and logs it with that
 * duration. PAUSED logs the last stored percentage. ALL_ADS_COMPLETED calls onAdEnded once,
 * guarded by adPlaybackPending. Quartile and pause logs use whatever adDuration is present, so
 * they carry this ad's length only after its LOADED event.
 */
package app.adlisteners

import com.google.ads.interactivemedia.v3.api.AdEvent
import com.symerex.client.connect.tv.hpt.playback.AdPlaybackHelper
import com.symerex.client.connect.tv.hpt.playback.SimpleAdListener

/**
 * Listener for receiving video ads.
 *
 * @constructor Creates new instance with given params
 * @param playbackHelper AdPlaybackHelper
 * @param simpleAdListener Simple Ad listener
 */
class TrailerAdEventListener(
  val playbackHelper: AdPlaybackHelper,
  simpleAdListener: SimpleAdListener
) : AdEvent.AdEventListener {
  /**
   * Held under the AdPlaybackListener type, so SimpleAdListener has to be a subtype of it for this
   * assignment to compile.
   */
  val simpleAdListener: AdPlaybackHelper.AdPlaybackListener = simpleAdListener

  /**
   * This function is triggered when any of the advertisement events are fired
   */
  override fun onAdEvent(adEvent: AdEvent) {
    playbackHelper.logMessage("Ad Event Listener: $adEvent")
    when (adEvent.type) {
      // Completion counts only after ad playback has started and while no ad is playing; a null
      // player also passes.
      AdEvent.AdEventType.ALL_ADS_COMPLETED -> if (playbackHelper.adPlaybackStarted
        && (playbackHelper.player == null || !playbackHelper.player!!.isPlayingAd())
      ) {
        // Repeated ALL_ADS_COMPLETED events call onAdEnded only once, until the flag is cleared
        // elsewhere.
        if (!playbackHelper.adPlaybackPending) {
          playbackHelper.adPlaybackPending = true
          simpleAdListener.onAdEnded()
        }
      }
      AdEvent.AdEventType.FIRST_QUARTILE -> {
        playbackHelper.statusMessage = "25"
        playbackHelper.logAdEvent(
          "QUARTILE", "25", playbackHelper.adDuration
        )
      }
      AdEvent.AdEventType.MIDPOINT -> {
        playbackHelper.statusMessage = "50"
        playbackHelper.logAdEvent(
          "QUARTILE", "50", playbackHelper.adDuration
        )
      }
      AdEvent.AdEventType.THIRD_QUARTILE -> {
        playbackHelper.statusMessage = "75"
        playbackHelper.logAdEvent(
          "QUARTILE", "75", playbackHelper.adDuration
        )
      }
      AdEvent.AdEventType.LOADED -> {
        // A null ad stores 0.0, so later quartile logs report a zero duration.
        playbackHelper.adDuration = if (adEvent.ad != null) adEvent.ad.duration else 0.0
      }
      // Logs the last quartile reached; if statusMessage is null, orEmpty logs an empty status.
      AdEvent.AdEventType.PAUSED -> playbackHelper.logAdEvent(
        "PAUSED", playbackHelper.statusMessage.orEmpty(), playbackHelper.adDuration
      )
      else -> {}
    }
  }
}
