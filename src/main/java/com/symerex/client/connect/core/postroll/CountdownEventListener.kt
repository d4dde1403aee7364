/*
 * Reacts to countdown events: shows the view when a countdown starts, swaps in a localized
 * next-episode label on cancel, and plays the next episode on finish.
 */
package com.symerex.client.connect.core.postroll

import android.view.View
import com.fortcollins.tv.platform.R
import app.localization.LocalizedStrings

class CountdownEventListener(
    private val view: CountdownView,
    private val model: PostrollEpisodes,
    private val actions: PostRollActions,
    private val dictionary: LocalizedStrings
) : CountdownView.CountdownListener {
    override fun onCountdownStarted() {
        view.visibility = View.VISIBLE
    }

    override fun onCountdownCancelled() {
        val nextEpisode: String = dictionary.getResolvedString(R.string.next_episode)
        view.text = nextEpisode
    }

    override fun onCountdownTick() {
        // Noop
    }

    override fun onCountdownFinished() {
        // Does nothing when the model has no next episode.
        model.nextEpisode?.also { actions.onPlayNext(it) }
    }
}
