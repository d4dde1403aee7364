/*
 * startPlayback keeps the activity weakly, along with the binding and channel. It then starts the
 * player and the program fetch, and subscribes once to in-home status changes. startPlayer creates
 * a PIP session in the tile's player container and runs MediaSessionSetupFunction on it, keeping
 * that subscription in playerDisposable. tuneChannel and stopPlayer tear this down and start
 * again. ProgramFetchedTimerAction calls fetchProgram again, so fetching repeats program after
 * program. releasePlayer ends everything, including the program and in-home subscriptions.
 */
package com.symerex.client.connect.tv.multiview.player

import android.app.Activity
import android.support.v4.media.session.MediaControllerCompat
import android.view.View
import android.widget.FrameLayout
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.epg.EpgUtils
import com.symerex.client.connect.core.epg.ProgramKey
import com.symerex.client.connect.core.log.event.multiview.MultiviewPlayerInfo
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.media.params.MultiViewPlayerInitConfig
import com.symerex.client.connect.core.media.session.MediaSessionFactory
import com.symerex.client.connect.tv.multiview.MultiviewChannelViewController
import com.symerex.client.connect.tv.multiview.viewmodel.MultiViewChannel
import hu.akarnokd.rxjava3.interop.RxJavaInterop
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.lang.ref.WeakReference
import ui.binding.MultiviewBinding

/**
 * Plays one live channel in one multiview tile: its own media session, a program-end timer that
 * retunes the tile, and a restart when the in-home status changes.
 */
class MultiViewPlaybackController(
    val channelView: MultiviewChannelViewController,
    val viewModel: MultiViewChannel?,
) {
    /**
     * playerCount rises by one on each startPlayback call and is never lowered by this class.
     */
    companion object {
        @JvmField
        var playerCount = 0L
        @JvmField
        var playbackStartCount = 0
    }

    val playerInfo = MultiviewPlayerInfo()
    /**
     * Read once per controller: the config's "multiviewplayer_config" object when the key exists,
     * else a default MultiViewPlayerInitConfig.
     */
    val playerConfig: MultiViewPlayerInitConfig = AppManager.component.clientConfig.let {
        if (it.hasKey("multiviewplayer_config")) {
            it.getObjectOfClass(MultiViewPlayerInitConfig::class.java, "multiviewplayer_config") as MultiViewPlayerInitConfig
        } else {
            MultiViewPlayerInitConfig()
        }
    }
    var useHardwareDecoder = true
    /**
     * Held weakly so a tile does not keep its activity alive; startPlayer returns without creating
     * a session once the activity is gone.
     */
    var activityWeakReference = WeakReference<Activity>(null)
    var binding: MultiviewBinding? = null
    var channel: EpgChannel? = null
    var sessionListener: MediaSessionFactory.SessionHandle? = null
    /**
     * lateinit: reading it before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var mediaController: MediaControllerCompat
    /**
     * Non-null once SessionReadyCallback has registered its listener;
     * MultiviewChannelViewController sends the audio action only then.
     */
    var sessionCallback: MediaControllerCompat.Callback? = null
    var pendingDisposable: Disposable? = null
    var playerDisposable: Disposable? = null
    var ratingSubscription: Disposable? = null
    var inHomeDisposable: Disposable? = null
    var lastStartTime = 0L
    var droppedFramesElapsedMs = 0L

    fun logMessage(message: String) {
        EventHub.getInstance().debug("MultiViewPlaybackController", message)
    }

    /**
     * playerCount counts calls, not live players: calling this again on the same controller counts
     * again.
     */
    fun startPlayback(activity: Activity, binding: MultiviewBinding, channel: EpgChannel) {
        activityWeakReference = WeakReference(activity)
        this.binding = binding
        this.channel = channel
        playerCount++
        startPlayer(binding, channel)
        fetchProgram(channel)
        // The in-home subscription is made only once per controller. skip(1) drops the first
        // status the publisher emits, so only later changes reach UserInHomeConsumer.
        if (inHomeDisposable == null) {
            inHomeDisposable = RxJavaInterop.toV3Observable(AppManager.component.profileManager.getInHomeStatusChangedPublisher())
                .skip(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UserInHomeConsumer<Boolean>(this)) { logMessage("In-home status error: $it") }
        }
    }

    fun startPlayer(binding: MultiviewBinding, channel: EpgChannel) {
        val activity = activityWeakReference.get() ?: return
        binding.spinner.visibility = View.VISIBLE
        // The session is keyed by the channel id, has the PIP type and draws into the tile's
        // player container.
        val handle = MediaSessionFactory.createSession(activity, binding.playerContainer, channel.channelId, MediaSessionType.PIP)
        // The setup function's Observable is cast to Observable<Any>. Its items are ignored, and
        // its errors are only logged with the channel name.
        @Suppress("UNCHECKED_CAST")
        playerDisposable = Observable.just<MediaSessionFactory.SessionHandle>(handle)
            .flatMap { MediaSessionSetupFunction<Any, Any>(this, activity, channel, binding).apply(it) as Observable<Any> }
            .subscribe({ }, { logMessage("Playback error on channel " + channel.name + ": " + it) })
    }

    /**
     * Loads the airing program and times its end; a TBA program or a failed load only refreshes the
     * tile's metadata.
     */
    fun fetchProgram(channel: EpgChannel) {
        // The previous fetch is disposed first, so at most one program fetch per controller is
        // live when ProgramFetchedTimerAction fetches again.
        ratingSubscription?.dispose()
        // Programs load on the io scheduler and arrive on the main thread. A null mapping result
        // fails the stream with a NullPointerException, which reaches ProgramFetchErrorConsumer.
        ratingSubscription = EpgUtils.loadChannelPrograms(channel.channelId)
            .map { ProgramDataMapper.apply((it as ProgramKey).program)!! }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ProgramFetchedConsumer<Any>(this, { viewModel?.loadProgramMetadata() }, channel),
                ProgramFetchErrorConsumer<Throwable>(this, { viewModel?.loadProgramMetadata() }))
    }

    /**
     * Retunes only when forced, when the channel differs, or when there is no player subscription.
     * For example, the same channel with a live player and force false returns at once.
     */
    fun tuneChannel(channel: EpgChannel, force: Boolean) {
        // Without a binding, that is before startPlayback, nothing is tuned and the channel is not
        // changed.
        val binding = binding ?: return
        if (!force && channel == this.channel && playerDisposable != null) {
            return
        }
        this.channel = channel
        stopPlayer()
        startPlayer(binding, channel)
    }

    /**
     * Disposes pending work and then the setup subscription, closes the session handle and hides
     * the container. Each reference is nulled, so a second call neither disposes nor closes twice.
     */
    fun stopPlayer() {
        pendingDisposable?.dispose()
        pendingDisposable = null
        playerDisposable?.dispose()
        playerDisposable = null
        sessionListener?.close()
        sessionListener = null
        binding?.let { clearPlayerView(it.playerContainer) }
    }

    /**
     * Unlike stopPlayer, this also ends the program fetch and in-home subscriptions, so a later
     * startPlayback subscribes to in-home status again.
     */
    fun releasePlayer() {
        stopPlayer()
        ratingSubscription?.dispose()
        ratingSubscription = null
        inHomeDisposable?.dispose()
        inHomeDisposable = null
    }

    fun clearPlayerView(container: FrameLayout) {
        // INVISIBLE keeps the container's space in the tile layout, unlike GONE.
        container.visibility = View.INVISIBLE
    }
}
