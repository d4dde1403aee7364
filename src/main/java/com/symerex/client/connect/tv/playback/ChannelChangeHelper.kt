/*
 * Steps live TV to the next playable channel in a chosen direction and hands the result to a
 * debounced player. startChannelChange finds the channel to step from and looks up the next one
 * off the main thread. The result goes to a FastChangeObserver, which stops any running playback,
 * records the channel in currentChannel and shows the loading screen. That observer then re-emits
 * the channel on its subject, where a TuneObserver calls tuneToCurrentChannel, which passes
 * currentChannel to DebouncingChannelPlayer. currentChannel persists between calls, so repeated
 * presses step onward from the last selected channel, not from the one actually playing.
 */
package com.symerex.client.connect.tv.playback

import android.support.v4.media.session.PlaybackStateCompat
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.rx.ObserverBase
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.PlaybackCallbacks
import com.symerex.client.connect.tv.settings.parental.TVParentalControlOverlay
import com.symerex.client.util.StringUtils
import app.mainmenu.ActivityHost
import app.captions.MediaSessionHolder
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject

class ChannelChangeHelper(private val uiActionHandler: PlaybackCallbacks, private val uiFragmentInterface: ActivityHost) {
    /**
     * Receives one lookup result; each startChannelChange creates a fresh instance, which detaches
     * itself after its first result or error.
     */
    inner class FastChangeObserver : ObserverBase<EpgChannel?>() {
        /**
         * Carries the lookup outcome to the TuneObserver subscribed in startChannelChange; a
         * non-null channel is emitted only after currentChannel has been set to it.
         */
        internal val channelSubject = PublishSubject.create<EpgChannel?>()

        override fun onNext(channel: EpgChannel?) {
            val mediaSessionHolder = MediaSessionHolder.getInstance()
            var currentAudioState = PlaybackStateCompat.STATE_STOPPED
            // The controller's state is read only when a session exists, and a session is expected
            // to have a controller; with no session the state stays STATE_STOPPED and nothing is
            // stopped.
            val playbackStateCompat = mediaSessionHolder.session?.let {
                mediaSessionHolder.mediaController!!.playbackState
            }
            if (playbackStateCompat != null) {
                currentAudioState = playbackStateCompat.state
            }
            // Stop the current playback unless it is already stopped or failed.
            if (currentAudioState != PlaybackStateCompat.STATE_STOPPED &&
                    currentAudioState != PlaybackStateCompat.STATE_ERROR) {
                MediaSessionHolder.getInstance().mediaController?.let {
                    it.transportControls.stop()
                }
            }
            // A null result leaves currentChannel and the screen as they were.
            if (channel != null) {
                currentChannel = channel
                EventHub.getInstance().verbose("ChannelChangeHelper", "show loading fragment for channel id {} - {} {}", channel.channelId, channel.channelNumber, channel.name)
                val channelData = ContentDataFactory.fromChannel(channel)
                (uiFragmentInterface as FragmentNavigator).showLoadingFragment(channelData)
            }

            // Clears itself from the helper before emitting, so the tune step triggered by the
            // emit already sees fastChangeObserver as null.
            unsubscribe()
            fastChangeObserver = null
            channelSubject.onNext(channel)
        }

        override fun onError(e: Throwable) {
            EventHub.getInstance().error("ChannelChangeHelper", "Fast channel change failed with error: " + e)
            unsubscribe()
            fastChangeObserver = null
            // The lookup failed, so currentChannel still holds the channel the lookup started
            // from.
            channelSubject.onError(e)
        }
    }

    private val debouncingPlayer = DebouncingChannelPlayer(uiActionHandler, uiFragmentInterface)
    var fastChangeObserver: FastChangeObserver? = null
    var currentChannel: EpgChannel? = null

    /**
     * Read by each startChannelChange; callers set it before starting a change.
     */
    var changeDirection: TVParentalControlOverlay.ChannelChangeDirection = TVParentalControlOverlay.ChannelChangeDirection.DIRECTION_UP

    fun startChannelChange() {
        // On the first change there is no selected channel yet, so the lookup starts from the
        // channel the player reports as playing.
        if (currentChannel == null) {
            currentChannel = AppManager.mainController.epgRepository.getChannelById(PlaybackChannelResolver.getPlaybackChannelId(uiActionHandler))
        }
        EventHub.getInstance().debug("ChannelChangeHelper", "startChannelChange: starting channel change (current channel id " + currentChannel?.channelId + ")")

        fastChangeObserver = FastChangeObserver()
        // The tune waits for this lookup's result (or error), then the debounced player plays it.
        (fastChangeObserver!!.channelSubject as rx.Observable<EpgChannel>).subscribe(TuneObserver(this))
        val currentChannelId = currentChannel?.channelId
        // With no channel id the lookup resolves to null at once instead of querying the selector.
        val nextChannel = if (StringUtils.isNotEmpty(currentChannelId)) {
            ChannelSelector.getNextPlayableChannel(
                    AppManager.mainController.epgRepository.getChannelById(currentChannelId)!!,
                    Schedulers.io(),
                    changeDirection)
        } else {
            Single.just<EpgChannel?>(null)
        }
        // Delivered on the main thread because FastChangeObserver uses the media controller and
        // shows a fragment.
        nextChannel
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fastChangeObserver)
    }

    /**
     * Does nothing when currentChannel is null; otherwise queues the channel, and only the last of
     * several rapid calls gets played.
     */
    fun tuneToCurrentChannel() {
        val channel = currentChannel
        EventHub.getInstance().verbose("ChannelChangeHelper", "tuneToCurrentChannel: current channel id to play: " + channel?.channelId)
        if (channel != null) {
            EventHub.getInstance().verbose("ChannelChangeHelper", "tuneToCurrentChannel: initiate tune to channel " + currentChannel?.name)
            debouncingPlayer.onNext(channel)
        }
    }
}
