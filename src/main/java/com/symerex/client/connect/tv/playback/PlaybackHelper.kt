/*
 * Starts, resumes and reloads channel or content playback as RxJava 1 Completables and routes
 * their errors to handler objects. The subscription field holds one in-flight load:
 * resumePreviousChannel, reloadContent and play each unsubscribe it before starting another, so a
 * newer request cancels an older one. preparePlayback is the common path: it builds a playback
 * URI, skips preparation when the session already plays that URI, and otherwise runs a profile
 * step and, unless EasAlertService.running is set, the build tasks, then dispatches the URI on the
 * main thread.
 */
package com.symerex.client.connect.tv.playback

import ui.alert.ErrorAlert
import app.login.LogConstants
import android.net.Uri
import app.playback.EpisodeCallbacks
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.DispatchingRunnable
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.datasources.DispatchAdapter
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import app.connect.actions.CompletionAction
import com.symerex.client.connect.core.lifecycle.MultiplexedTask
import com.symerex.client.connect.core.location.ActionDispatcher
import com.symerex.client.connect.core.location.DmaUpdateAction
import com.symerex.client.connect.core.location.IndexedFlagAction
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.PlaybackEligibility
import com.symerex.client.connect.core.profile.LocalProfiles
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.PlaybackCallbacks
import com.symerex.client.connect.tv.settings.parental.TVParentalControlOverlay
import app.connect.component.ConnectComponentImpl as ConnectComponent
import alert.EasAlertService
import rx.Subscription
import java.io.IOException
import app.mainmenu.ActivityHost
import mediacore.ChannelCheckFunc
import app.captions.MediaSessionHolder
import app.player2.PlaybackTimingState
import rx.functions.Actions
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers
import app.screens.dispatch.ProfileActionTask
import tuning.TuneFunc

class PlaybackHelper(@JvmField val tvController: PlaybackCallbacks, @JvmField val playbackView: ActivityHost) {

    @JvmField
    var currentContent: ContentData? = null
    /**
     * Holds the current load started by resumePreviousChannel, reloadContent or play; it stays
     * null after play returns early in the background.
     */
    var subscription: Subscription? = null

    @JvmField
    var player: androidx.media3.exoplayer.b0_2? = null
    @JvmField
    var currentRequest: PlaybackTimingState? = null

    /**
     * Returns an error Completable when initialData is null; otherwise it either checks the
     * initial channel for playability or prepares playback directly, depending on useLastChannel.
     */
    fun resolveInitialChannel(initialData: ContentData?, useLastChannel: Boolean): rx.Completable {
        if (initialData != null) {

            val request = PlaybackTimingState(initialData)
            var initiatePlayback: rx.Completable

            if (useLastChannel) {
                // The channel is wrapped in a one-element list so the list-based playability check
                // can be used; its result goes to ChannelCheckFunc together with the request.
                initiatePlayback = ChannelSelector.checkPlayableChannels(ArrayList(listOf(initialData.channelData)))
                        .flatMapCompletable(ChannelCheckFunc(2, this, request))
            } else {
                initiatePlayback = this.preparePlayback(request)
            }

            // An error from either branch is passed to PlaybackFallbackFunction with the original
            // initialData, which supplies the Completable used instead.
            return initiatePlayback.onErrorResumeNext(PlaybackFallbackFunction(this, initialData))
        }

        return rx.Completable.error(RuntimeException("No initial channel found"))
    }

    fun tuneChannel(epgChannel: EpgChannel?): rx.Completable {
        // epgChannel is force-unwrapped before any Completable exists, so a null argument throws
        // at call time rather than being emitted as an error. The upward search for a playable
        // channel runs on the io scheduler, and tuning runs on the main thread.
        return ChannelSelector.getNextPlayableChannel(
                epgChannel!!,
                Schedulers.io(),
                TVParentalControlOverlay.ChannelChangeDirection.DIRECTION_UP
        ).observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(TuneFunc(this, 4))

    }

    // Plays the active profile's previous channel when the current session shows a channel,
    // otherwise the current content.
    fun resumePreviousChannel() {
        if (subscription != null) {
            subscription!!.unsubscribe()
        }
        subscription = null

        val sessionInfo = MediaSessionHolder.getInstance().getCurrentSessionInfo()

        val contentObservable: rx.Single<ContentData>

        if (null != sessionInfo && "channel" == sessionInfo.primaryContent.refType) {

            var previousChannelID = ""
            val activeProfile = (AppManager.appDependencies as ConnectComponent).getProfileManager().activeProfile
            if (activeProfile != null) {
                val preferences = AppPreferences.getInstance()
                preferences.ensureLoaded()
                // Profile data is read as a JSON string from shared preferences; a parse
                // IOException leaves profiles null, and the search below then uses an empty
                // LocalProfiles and finds no match.
                val json = preferences.sharedPreferences.getString("local_profile_data", "")
                var profiles: LocalProfiles? = null
                if (json != null) {
                    try {
                        profiles = AppPreferences.localProfilesAdapter.fromJson(json)
                    } catch (exception: IOException) {
                        profiles = null
                    }
                }
                val profileId = activeProfile.profile_id
                // The entry is matched on the active profile's profile_id; a missing entry or a
                // null previous_channel_id leaves previousChannelID empty, which skips the channel
                // lookup.
                val profileData = (profiles ?: LocalProfiles()).local_profiles
                        .firstOrNull { it.profile_id == profileId }
                        ?.copy()
                        ?.copy()
                if (profileData != null) {
                    previousChannelID = profileData.previous_channel_id ?: ""
                }
            }

            var epgChannel: EpgChannel? = null
            if (!previousChannelID.isEmpty()) {
                EventHub.getInstance().debug("h", "previousChannelID is not empty id {}", previousChannelID)
                epgChannel = AppManager.mainController.getEpgRepository().getChannelById(previousChannelID)
                // A stored id is dropped when the EPG repository has no such channel or
                // ChannelSelector reports it unplayable; both cases end with a null channel.
                val channelPlayable = ChannelSelector.isChannelPlayable(epgChannel)
                EventHub.getInstance().debug("h", "channel Playable = {}", channelPlayable)
                if (epgChannel == null || !channelPlayable) {
                    epgChannel = null
                }
            }

            if (epgChannel != null) {
                val contentData = ContentDataFactory.fromChannel(epgChannel)
                contentObservable = rx.Single.just(contentData)
            } else {
                // With no usable previous channel a null item is emitted, so ContentLoadFunction
                // receives null instead of falling back to the current content.
                contentObservable = rx.Single.just(null)
            }
        } else {
            contentObservable = ChannelSelector.getCurrentContent()
        }

        // The content is observed on the main thread both before and after ContentLoadFunction;
        // its flag is fixed to true here, while reloadContent passes the caller's value.
        subscription = contentObservable
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(ContentLoadFunction(this, true, 1))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(IndexedFlagAction(2), EpisodeCallbacks(4))
    }

    /**
     * Reloads whatever ChannelSelector reports as current, cancelling any earlier load;
     * restartPlayback is forwarded to ContentLoadFunction.
     */
    fun reloadContent(restartPlayback: Boolean) {
        if (subscription != null) {
            subscription!!.unsubscribe()
            subscription = null
        }
        val contentLoad = ChannelSelector.getCurrentContent()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(ContentLoadFunction(this, restartPlayback, 0))
                .observeOn(AndroidSchedulers.mainThread())
        val loadAction = androidx.media3.exoplayer.x_2(this, 2)
        // A failure reaches the doOnError action first and then the subscribe error callback, so
        // both see each error.
        subscription = contentLoad.doOnError(loadAction as rx.functions.Action1<Throwable>)
                .subscribe(
                        DmaUpdateAction(1),
                        androidx.media3.exoplayer.n0_2(3))
    }

    /**
     * A null contentData is ignored without cancelling the current load; otherwise it is wrapped
     * in a new PlaybackTimingState.
     */
    fun playContent(contentData: ContentData?) {
        if (contentData != null) {
            play(PlaybackTimingState(contentData))
        }
    }

    fun play(request: PlaybackTimingState?) {
        if (subscription != null) {
            subscription!!.unsubscribe()
        }
        subscription = null

        // The previous load is already cancelled at this point, so a call while the app is in the
        // background stops the old load without starting a new one.
        if (AppManager.lifecycle.state === AppLifecycle.State.BACKGROUND) {
            return
        }

        // Completion needs no handling here; failures go to DispatchAdapter.
        subscription = preparePlayback(request).subscribe({ }, DispatchAdapter(this, 9))
    }

    /**
     * Cancelling the alert runs ActionDispatcher with this helper; playbackView must be a
     * FragmentNavigator or the cast below throws ClassCastException.
     */
    fun showError(msg: String?, error: Throwable?) {
        EventHub.getInstance().debug("NET003DEBUG", "PlaybackHelper showError")
        val builder = ErrorAlert.Builder("PlaybackHelper error: $msg")
        builder.setCancelCallback(ActionDispatcher(this, 7))
        builder.create().show((this.playbackView as FragmentNavigator).activity)
    }

    fun preparePlayback(request: PlaybackTimingState?): rx.Completable {
        val uri: Uri
        try {
            // A null request throws NullPointerException, which the IllegalArgumentException
            // handler does not catch; an invalid request instead becomes an error Completable.
            uri = PlaybackEligibility.createPlaybackUri(request!!)
        } catch (exception: IllegalArgumentException) {
            EventHub.getInstance().error("r0", "exception in getting uri to startPlayback: {}", exception)
            return rx.Completable.error(exception)
        }

        val session = MediaSessionHolder.getInstance().session
        // When the session already plays this URI, preparation is skipped and only MultiplexedTask
        // runs, on the main thread.
        if ((session != null) && session.isPlaybackInProgress(uri)) {
            return rx.Completable.fromAction(MultiplexedTask(this, 8))
                    .subscribeOn(AndroidSchedulers.mainThread())
        }

        // fromAction defers ProfileActionTask until subscription, so nothing runs while the chain
        // is built, but the activity is read now.
        var prepare: rx.Completable = rx.Completable.fromAction(ProfileActionTask(3, this, request))
        val activity = (this.playbackView as FragmentNavigator).activity

        // While EasAlertService.running is set the build tasks are replaced by an empty
        // Completable, so only the profile step runs before dispatch.
        if (EasAlertService.running) {
            prepare = prepare
                    .andThen(
                            rx.Completable.complete()
                    )
        } else {
            // LogConstants().buildTasks returns an RxJava 3 Completable, converted to RxJava 1 so
            // it can follow the profile step.
            prepare = prepare
                    .andThen(
                            hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Completable(LogConstants().buildTasks(activity, request, true))
                    )
        }

        // DispatchingRunnable gets the URI only after every step completes, on the main thread; a
        // failing step skips it and goes to PlaybackErrorHandler with the request and activity.
        val prepared = prepare
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(DispatchingRunnable(4, this, uri))
        return prepared.doOnError(PlaybackErrorHandler(this, request, activity))
    }

    companion object {
        @JvmField
        val DEFAULT_START_INDEX = 0
    }

}
