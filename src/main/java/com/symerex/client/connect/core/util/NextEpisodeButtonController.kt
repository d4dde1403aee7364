/*
 * Decides on each call whether the next-episode floating button should show during playback. It
 * measures how far playback has moved past the content start and reads a countdown length from
 * client config. It returns true once fallback content exists and that stream time has reached the
 * playback duration divided by 1000, minus the countdown. Otherwise it hides the button, clears
 * its click listener and returns false.
 */
package com.symerex.client.connect.core.util

import android.support.v4.media.session.MediaControllerCompat
import android.view.View
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.AnimatedButton
import app.connect.component.ConnectComponentImpl
import playback3.PlaybackSessionModel

class NextEpisodeButtonController(val mediaController: MediaControllerCompat) {

    fun updateNextEpisodeButton(
        currentPosition: Long,
        playbackSessionModel: PlaybackSessionModel,
        nextEpisodeFloatButton: AnimatedButton,
        mediaFocus: Boolean
    ): Boolean {
        // For recordings, stream time is measured from the recording's own start time; for other
        // content, from primaryContent.startTime.
        val contentStartTime = if (playbackSessionModel.primaryContent.refType == "recording")
            playbackSessionModel.primaryContent.recording.recording_start_time
        else
            playbackSessionModel.primaryContent.startTime
        val streamTime = currentPosition - contentStartTime

        // A zero or negative config value falls back to 10, so the countdown is always at least 1.
        // For example, 0 gives 10 and 15 stays 15.
        val nextEpisodeButtonCountdownTimerSecs = (AppManager.appDependencies as ConnectComponentImpl)
            .clientConfig.getInt("next_episode_button_countdown_timer_secs").let {
                if (it > 0) {
                    it
                } else {
                    10
                }
            }

        // Example: a duration of 1,800,000 gives 1800, and minus a countdown of 10 gives 1790. The
        // branch opens once streamTime reaches 1790, and only when fallbackContent is set.
        if (playbackSessionModel.fallbackContent != null
            &&
            (ClientUtils.getPlaybackDuration(playbackSessionModel, mediaController) / 1000 -
                (AppManager.appDependencies as ConnectComponentImpl)
                .clientConfig.getInt("next_episode_button_countdown_timer_secs").let {
                    if (it > 0) {
                        it
                    } else {
                        10
                    }
                }) <= streamTime
        ) {

            if (
                ClientUtils.getPlaybackDuration(playbackSessionModel, mediaController) / 1000 -
                nextEpisodeButtonCountdownTimerSecs <= ClientUtils.getPlaybackDuration(playbackSessionModel, mediaController) / 1000

            ) {
                // When media holds focus, the button is not made visible, yet true is still
                // returned and the click listener is left as it was.
                if (!mediaFocus) {
                    nextEpisodeFloatButton.visibility = View.VISIBLE
                }
                return true
            }
        }
        // Nothing in the true path restores the click listener that is cleared here.
        nextEpisodeFloatButton.visibility = View.GONE
        nextEpisodeFloatButton.setOnClickListener(null)
        return false
    }
}
