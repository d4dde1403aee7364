/*
 * Runs when LoadingFragment's hide timer fires and hides that fragment, but only if the media
 * controller's state is still playing, error or stopped at that moment, since it may have changed
 * during the delay.
 */
package com.symerex.client.connect.tv.playback

import android.support.v4.media.session.PlaybackStateCompat
import com.symerex.client.connect.core.log.EventHub
import io.reactivex.rxjava3.functions.Consumer

class HideFragmentAction<T>(private val loadingFragment: LoadingFragment) : Consumer<Long> {
    override fun accept(value: Long) {
        EventHub.getInstance().debug("i", "hide fragment timer fired")
        val state = loadingFragment.mediaController?.playbackState?.state
        if (state == PlaybackStateCompat.STATE_PLAYING ||
            state == PlaybackStateCompat.STATE_ERROR ||
            state == PlaybackStateCompat.STATE_STOPPED) {
            EventHub.getInstance().debug("i", "playback state {}, performing hide", state)
            loadingFragment.fragmentManager?.let { fragmentManager ->
                val t = fragmentManager.beginTransaction()
                t.hide(loadingFragment)
                // commitAllowingStateLoss lets the hide go through even after the activity has
                // saved its state; with no fragment manager, nothing happens.
                t.commitAllowingStateLoss()
            }
        } else {
            EventHub.getInstance().debug("i",
                "NOT hiding fragment because we are in state {}", state)
        }
    }
}
