/*
 * Shows a loading screen while playback starts and hides itself once the media session reports
 * playing, error or stopped. A MediaControllerCompat callback watches state changes and schedules
 * a one-shot timer; HideFragmentAction checks the state again when it fires and hides the
 * fragment, so the screen stays up for at least two seconds from when it was shown. Showing the
 * fragment registers the callback, starts a spinner delay timer and records the show time; hiding
 * it undoes all of these.
 */
package com.symerex.client.connect.tv.playback

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import app.captions.MediaSessionHolder
import app.mainmenu.TvBaseFragment
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.pcd.CarouselLoadErrorHandler
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import io.reactivex.rxjava3.internal.observers.LambdaObserver
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit

class LoadingFragment : TvBaseFragment() {

    private lateinit var mMediaLoadingSpinner: ProgressBar
    var viewHolder: ContentInfoHolder? = null
    lateinit var mPlaybackHeaderViewBinder: PlaybackHeaderViewBinder
    /**
     * Set each time the fragment is shown; scheduleHideFragment measures the minimum display time
     * from it.
     */
    var loadStartTimeMs: Long = 0
    var mediaController: MediaControllerCompat? = null

    /**
     * At most one pending hide timer; a new schedule disposes the old one.
     */
    private var hideObserver: LambdaObserver<*>? = null
    private var showSpinnerSubscription: Disposable? = null

    private val playbackStateCallback: MediaControllerCompat.Callback =
        object : MediaControllerCompat.Callback() {
            private var mPlaybackState: PlaybackStateCompat? = null

            override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
                val playbackState = state.state
                EventHub.getInstance().verbose("i",
                    "playback state changed {}", playbackState)
                // Only a change from the last recorded state counts, and the record lives as long
                // as this callback, across hide and show.
                if (mPlaybackState == null || mPlaybackState!!.state != playbackState) {
                    mPlaybackState = state
                    if ((playbackState == PlaybackStateCompat.STATE_PLAYING) ||
                          (playbackState == PlaybackStateCompat.STATE_ERROR) ||
                          (playbackState == PlaybackStateCompat.STATE_STOPPED)) {
                        scheduleHideFragment()
                    }
                }
            }

            private fun scheduleHideFragment() {
                // hide once the fragment has been shown for at least MIN_DISPLAY_TIME_MS
                val timeSinceLoad = TimeUtils.currentTimeMs() - loadStartTimeMs
                EventHub.getInstance().debug("i",
                    "scheduleHideFragment: timeSinceLoad == {}", timeSinceLoad)
                // Example: shown 500 ms ago gives a 1500 ms delay; shown 3000 ms ago gives max(0,
                // -1000) = 0, so the hide runs on the next main-thread pass.
                val delay = Math.max(0, MIN_DISPLAY_TIME_MS - timeSinceLoad)
                EventHub.getInstance().debug("i",
                    "Scheduling hide fragment in {} ms", delay)
                hideObserver?.let { observer -> DisposableHelper.dispose(observer) }
                // Observed on the main thread so the fragment transaction in HideFragmentAction
                // runs there; errors go to CarouselLoadErrorHandler.ERROR_FALLBACK.
                hideObserver = Observable.timer(delay, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        HideFragmentAction<Long>(this@LoadingFragment),
                        CarouselLoadErrorHandler.ERROR_FALLBACK,
                        Functions.EMPTY_ACTION
                    ) as LambdaObserver<*>
            }
        }

    companion object {
        private const val MIN_DISPLAY_TIME_MS: Long = 2000
        private const val SPINNER_SHOW_DELAY_MS: Long = 2000
    }

    override fun getTitle(): String = "Loading"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.tv_loading_fragment, container, false)
        viewHolder = ContentInfoHolder(view)
        mMediaLoadingSpinner = view.findViewById<ProgressBar>(R.id.media_progress_bar)!!
        mPlaybackHeaderViewBinder = PlaybackHeaderViewBinder()
        initialized = true
        return view
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        EventHub.getInstance()
            .debug("i", "hidden {}", hidden)
        // Hiding cancels every timer and subscription this fragment started and stops listening
        // for state changes.
        if (hidden) {
            mMediaLoadingSpinner.visibility = View.GONE
            mediaController?.unregisterCallback(playbackStateCallback)
            hideObserver?.let { observer -> DisposableHelper.dispose(observer) }
            hideObserver = null
            showSpinnerSubscription?.let { subscription -> subscription.dispose() }
            showSpinnerSubscription = null
            mPlaybackHeaderViewBinder.programSubscription?.unsubscribe()
            mPlaybackHeaderViewBinder.programSubscription = null
        } else {
            mediaController?.registerCallback(playbackStateCallback, Handler(Looper.getMainLooper()))

            // The spinner appears only if the fragment is still shown after two seconds; hiding
            // disposes this timer first.
            showSpinnerSubscription = Observable.timer(
                SPINNER_SHOW_DELAY_MS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { mMediaLoadingSpinner.visibility = View.VISIBLE }
            loadStartTimeMs = TimeUtils.currentTimeMs()
            EventHub.getInstance()
                .debug("i", "mLoadFragStartTimeMs == {}", loadStartTimeMs)

        }
    }

    override fun onStart() {
        super.onStart()

        // Taken from MediaSessionHolder on each start and may be null, in which case no state
        // changes arrive and no hide is scheduled.
        mediaController = MediaSessionHolder.getInstance().mediaController
        mediaController?.registerCallback(playbackStateCallback, Handler(Looper.getMainLooper()))
    }

    override fun onStop() {
        super.onStop()
        mediaController?.unregisterCallback(playbackStateCallback)
    }
}
