/*
 * Plays a channel only after channel requests have stopped arriving for 200 ms, so a burst of
 * channel-up presses starts a single playback. Requests enter a PublishSubject through onNext, and
 * the debounce runs on the main thread. The channel that gets through is turned into content data
 * and started by a new PlaybackHelper, with a TimingLogger attached.
 */
package com.symerex.client.connect.tv.playback

import android.util.TimingLogger
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.tv.PlaybackCallbacks
import app.mainmenu.ActivityHost
import app.player2.PlaybackTimingState
import rx.android.schedulers.AndroidSchedulers
import rx.internal.operators.OperatorDebounceWithTime
import rx.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class DebouncingChannelPlayer(private val uiActionHandler: PlaybackCallbacks, private val uiFragmentInterface: ActivityHost) {
    private val channelSubject = PublishSubject.create<EpgChannel?>()
    init {
        // Example: requests at 0, 150 and 300 ms each restart the 200 ms window, so only the 300
        // ms channel plays, at about 500 ms.
        channelSubject
                .lift(OperatorDebounceWithTime<EpgChannel?>(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()))
                .doOnNext { channel ->
                    EventHub.getInstance().verbose("ChannelChangeHelper", "channel $channel passed debounce")
                    // Channels must be non-null; ChannelChangeHelper.tuneToCurrentChannel only
                    // forwards non-null ones.
                    EventHub.getInstance().debug("ChannelChangeHelper", "channel change: play channel ref id {} media id {} ({} - {})", channel!!.channelId, channel.mediaId, channel.channelNumber, channel.name)
                    val timingLogger = TimingLogger("PlaybackStartTime", "channel change")
                    timingLogger.addSplit("determined channel to play")
                    val data = ContentDataFactory.fromChannel(channel)
                    PlaybackHelper(uiActionHandler, uiFragmentInterface)
                            .play(PlaybackTimingState(data).apply {
                                this.timingLogger = timingLogger
                                startFlightCheck = false
                            })
                }.subscribe()
    }

    fun onNext(channel: EpgChannel?) {
        channelSubject.onNext(channel)
    }
}
