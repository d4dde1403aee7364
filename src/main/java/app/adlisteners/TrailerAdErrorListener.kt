/*
 * Handles IMA ad errors for the trailer ad held by an AdPlaybackHelper. It logs the event, treats
 * an error while the player exists but is not set to play as a preload error, and notifies the
 * helper's listener. If an ad item is current, it reports the error through the helper's ad
 * logger. The report carries a label and an "HPT" ErrorCodeBuilder whose subcode depends on the
 * error type.
 */
package app.adlisteners

import app.errors.ErrorCodeBuilder
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.symerex.client.connect.tv.hpt.playback.AdPlaybackHelper

/**
 * Listener called when any errors are encountered in playing ads.
 *
 * @constructor Creates new instance with associated AdPlaybackHelper
 */
class TrailerAdErrorListener(
  val playbackHelper: AdPlaybackHelper
) : AdErrorEvent.AdErrorListener {
  /**
   * Handle the Ad errors that are reported when it occurs
   */
  override fun onAdError(adErrorEvent: AdErrorEvent) {
    playbackHelper.logMessage("On Ad Error: $adErrorEvent")

    // True only when a player exists and playWhenReady is false; with a null player, inPreload is
    // false.
    val inPreload = playbackHelper.player != null && !(playbackHelper.player?.playWhenReady ?: false)
    if (inPreload) {
      playbackHelper.logMessage("Encountered Preloading Ad Error")
      // Set only on the preload path; an error during playback leaves adLoaded unchanged.
      playbackHelper.adLoaded = true
    }

    // Runs whether or not an ad item is current; a null listener skips the call.
    playbackHelper.listener?.onAdError(inPreload)

    // With no current ad item the error is logged and passed to the listener but never reported.
    val mAdPayload = playbackHelper.currentAdItem
    if (mAdPayload != null) {
      // Only square brackets are changed, so a text such as "[1009]" is reported as "(1009)".
      val errorCode =
        adErrorEvent.error.errorCode.toString().replace("[", "(").replace("]", ")")
      val errorMessage = adErrorEvent.error.toString().replace("[", "(").replace("]", ")")

      // LOAD maps to subcode 51, PLAY to 52, and any other type, including a null one, to 53.
      if (adErrorEvent.error.errorType == AdError.AdErrorType.LOAD) {
        val err =  ErrorCodeBuilder("HPT").apply {
           subcode = 51
        }
        playbackHelper.adLogger.reportAdError(
          mAdPayload, "TRAILER_LOAD_FAIL",
          errorCode,
          errorMessage,
          err.describe())
      } else if (adErrorEvent.error.errorType == AdError.AdErrorType.PLAY) {
        val err =  ErrorCodeBuilder("HPT").apply {
          subcode = 52
        }
        playbackHelper.adLogger.reportAdError(
          mAdPayload, "TRAILER_PLAY_FAIL",
          errorCode,
          errorMessage,
          err.describe())
      } else {
        val err =  ErrorCodeBuilder("HPT").apply {
          subcode = 53
        }
        playbackHelper.adLogger.reportAdError(
          mAdPayload, "TRAILER_FAIL_OTHER",
          errorCode,
          errorMessage,
          err.describe())
      }
    }
  }
}
