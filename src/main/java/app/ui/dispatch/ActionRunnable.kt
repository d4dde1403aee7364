package app.ui.dispatch

import android.view.View
import android.view.accessibility.AccessibilityEvent
import actions.ActionConsumer
import analytics.PlaybackEventCollector
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import app.tv.details.BrowseBaseFragment
import com.symerex.client.connect.core.AppManager
/* Used by the kinds 2 to 6 kept as text below:
import androidx.media3.exoplayer.source.m_2
import androidx.media3.ui.q_2
import com.google.android.material.search.SearchView
import com.google.android.material.search.c_2
import com.google.android.material.search.e_2
*/
import com.symerex.client.connect.core.CallbackDispatcher
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.DispatchAdapter
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.mobile.epg.filter.EPGFilterListFragment
import com.symerex.client.connect.mobile.playback.MobilePlaybackControlsView
import com.symerex.client.connect.mobile.playback.PlaybackArrows
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.modules.InlineInfoModule
import com.symerex.client.connect.tv.playback.BackgroundPlaybackFragment
import com.symerex.client.connect.tv.playback.SplashTileLoader
import com.symerex.client.connect.tv.settings.recording.SeriesRecordOptionsFragment
import app.support.utils.TimeFormatter
import app.deeplink.DeepLinkUrls
import androidx.core.content.ContextCompat
import io.objectbox.BoxStore
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import java.util.concurrent.TimeUnit
import app.mainmenu.TvBaseFragment
import io.reactivex.rxjava3.core.Single
import movies2.RecordingDetailsFragment
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import ottsignup.OttSignUpFragment

/**
 * Runs one of several fixed actions on target, chosen by actionId; target must have the type that
 * branch casts to, or the cast throws ClassCastException.
 */
class ActionRunnable(
    @JvmField val target: Any,
    @JvmField val actionId: Int
) : Runnable {
    override fun run() {
        when (this.actionId) {
            1 -> {
                val collector = target as PlaybackEventCollector
                val eventInfo = collector.currentEventInfo()
                // The event is sent before the flush so that it goes out in this flush.
                collector.sendEvent(eventInfo, 1028, CallbackDispatcher(eventInfo, 0))
                collector.dispatcher.flush()
                return
            }

            // Kinds 2 to 6 are library-internal lambdas (media3 codec callback, progressive media
            // period, player control view; material SearchView and its animation helper) with no
            // caller in this tree; their classes are not on the classpath, so they stay as text.
            /*
            2 -> {
                val codecCallback = target as androidx.media3.exoplayer.mediacodec.b_2
                // The decrement and the check are done under the lock so that concurrent
                // completions cannot skip the zero case.
                synchronized(codecCallback.a) {
                    if (!codecCallback.m) {
                        // The count drops by one for each run; reaching exactly zero takes the
                        // normal completion path.
                        val pendingCount = --codecCallback.l
                        if (pendingCount <= 0L) {
                            // A negative count means more completions than requests
                            if (pendingCount < 0L) {
                                codecCallback.b(IllegalStateException())
                            } else {
                                codecCallback.a()
                            }
                        }
                    }
                }
                return
            }

            3 -> {
                val mediaPeriod = target as m_2
                mediaPeriod.y()
                return
            }

            4 -> {
                (target as q_2).m.start()
                return
            }

            5 -> {
                val searchView = target as SearchView
                val editText = searchView.u
                // The accessibility event is sent only when the focus request succeeds.
                if (editText.requestFocus()) {
                    editText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                }
                // When an insets controller exists, it shows the keyboard and the
                // InputMethodManager path is skipped.
                if (searchView.H) {
                    val insetsController = androidx.core.view.ViewCompat.getWindowInsetsController(editText)
                    if (insetsController != null) {
                        insetsController.show(androidx.core.view.WindowInsetsCompat.Type.ime())
                        return
                    }
                }
                val inputMethodManager = ContextCompat.getSystemService(
                    editText.context,
                    InputMethodManager::class.java
                )
                inputMethodManager?.showSoftInput(editText, 1)
                return
            }

            6 -> {
                val searchViewAnimationHelper = target as e_2
                val contentView = searchViewAnimationHelper.c
                // The content starts one full height lower so that the animation can slide it up
                // into view.
                contentView.translationY = contentView.height.toFloat()
                val set = searchViewAnimationHelper.g(true)
                set.addListener(c_2(searchViewAnimationHelper))
                set.start()
                return
            }
            */

            7 -> {
                val baseFilterListFragment = target as EPGFilterListFragment
                baseFilterListFragment.progressBar.visibility = View.VISIBLE
                return
            }

            8 -> {
                val controlsView = target as MobilePlaybackControlsView
                // Value 4 hides the view but keeps its layout space.
                controlsView.forwardCounter.visibility = View.INVISIBLE
                controlsView.forwardSymbol.visibility = View.INVISIBLE
                controlsView.ffAnimator.clearAnimations()
                controlsView.rewindCounter.visibility = View.INVISIBLE
                controlsView.rewindSymbol.visibility = View.INVISIBLE
                controlsView.rwdAnimator.clearAnimations()
                controlsView.seekAccumulator = 0
                val controller = controlsView.mediaPlaybackController
                // The pending seek is applied before any resume, so playback resumes at the new
                // position.
                controller.seekToProgress()
                val currentController = controlsView.mediaPlaybackController
                if (currentController.isPaused) {
                    currentController.mediaController.transportControls.play()
                }
                return
            }

            9 -> {
                val contentData = target as ContentData
                DeepLinkUrls.navigateToContent(AppManager.getCurrentActivity(), contentData, null)
                return
            }

            10 -> {
                val playbackArrows = target as PlaybackArrows
                for (view in TimeFormatter.tripleToList(playbackArrows.arrows) as List<ImageView>) {
                    view.alpha = 1.0f
                }
                playbackArrows.dimmed = false
                return
            }

            11 -> {
                val timeoutController = target as FragmentNavigator
                timeoutController.cancelPendingRequest()
                if (timeoutController.timerEnabled) {
                    val settings = timeoutController.settings
                    // The timer fires 3 seconds before the timeout, with 5 seconds used when no
                    // settings exist, so 5 becomes 2. Values under 3 are clamped to 0.
                    var delaySeconds = if (settings != null) settings.timeoutSeconds else 5
                    delaySeconds -= 3
                    val stream = Single.timer(Math.max(delaySeconds, 0).toLong(), TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                    val onSuccess = ActionConsumer(timeoutController, 10)
                    val onError = DispatchAdapter(timeoutController, 7)
                    val observer = ConsumerSingleObserver(onSuccess, onError)
                    stream.subscribe(observer)
                    // The observer is stored so that a later cancelTimer can dispose of it;
                    // cancelTimer runs first so that only one timer is active.
                    timeoutController.pendingRequest = observer
                }
                return
            }

            12 -> {
                val browseBaseFragment = target as BrowseBaseFragment
                if (browseBaseFragment.filtersEnabled) {
                    // Remove the rows that follow the fixed leading rows
                    val rowCount = browseBaseFragment.rowsAdapter.size()
                    val rowOffset = browseBaseFragment.rowOffset
                    val elementCount = rowCount - rowOffset
                    if (elementCount > 0) {
                        val rowsAdapter = browseBaseFragment.rowsAdapter
                        // The removal is capped by the list size so that a stale row count cannot
                        // remove past the end. For example, 8 rows with an offset of 2 but only 6
                        // list items removes 4.
                        // Removing at the same index again and again drops the following
                        // items one by one while keeping the leading rows.
                        // Observers are told about one range change after all the removals are
                        // done.
                        rowsAdapter.removeItems(rowOffset, elementCount)
                    }
                } else {
                    // With filters turned off, the whole adapter is handled in one call instead of
                    // keeping the leading rows.
                    browseBaseFragment.rowsAdapter.clear()
                }
                return
            }

            13 -> {
                val inlineInfoModule = target as InlineInfoModule
                inlineInfoModule.hideInlineInfo()
                return
            }

            14 -> {
                (target as RecordingDetailsFragment).discontinuityText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
                return
            }

            15 -> {
                (target as BackgroundPlaybackFragment).mSplashImageView!!.visibility = View.GONE
                val splashTileLoader = SplashTileLoader.getInstance()
                val disposable = splashTileLoader.tileStatusListener
                // The listener is unsubscribed only while it is still subscribed, so the same
                // subscription is never released twice.
                if (disposable != null && !disposable.isUnsubscribed()) {
                    disposable.unsubscribe()
                }
                splashTileLoader.tileRepository = null
                return
            }

            16 -> {
                val tvBaseFragment = target as TvBaseFragment
                tvBaseFragment.view?.requestFocus()
                return
            }

            17 -> {
                val seriesRecordOptionsFragment = target as SeriesRecordOptionsFragment
                val optionHolder = seriesRecordOptionsFragment.viewHolder
                if (optionHolder != null) {
                    val focusView = optionHolder.optionContainer
                    if (focusView != null) {
                        focusView.requestFocus()
                    }
                }
                return
            }

            18 -> {
                val ottSignUpFragment = target as OttSignUpFragment
                EventHub.getInstance()
                    .error("OTTAppSignUpFragment", "Timed-out to load OTT Sign Up Screen")
                // Loading is stopped before going back so that a late page load does not reach the
                // screen after it has been left.
                ottSignUpFragment.webView.stopLoading()
                (ottSignUpFragment.uiFragmentInterface as FragmentNavigator).doPop(true)
                ottSignUpFragment.model.setLoaded(false)
                ottSignUpFragment.showLoadError()
                return
            }

            else -> {
                // Any id not listed above expects a String target.
                BoxStore.isDatabaseOpen(java.io.File(target as String))
                // The library's own checker-thread field is left to it.
            }
        }
    }
}
