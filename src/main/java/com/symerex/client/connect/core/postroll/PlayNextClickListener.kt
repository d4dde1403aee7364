/*
 * Cancels the running countdown first, so its finish callback cannot also start playback, then
 * plays the next episode, which must be non-null.
 */
package com.symerex.client.connect.core.postroll

import android.view.View

/**
 * Click listener that starts the next episode.
 */
class PlayNextClickListener(
    private val presenter: PostRollPresenter,
    private val holder: PostRollPresenter.PostRollViewHolder,

    private val actions: PostRollActions,
    private val model: PostrollEpisodes
) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.countdownView.cancelCountdown()
        actions.onPlayNext(model.nextEpisode!!)
    }
}
