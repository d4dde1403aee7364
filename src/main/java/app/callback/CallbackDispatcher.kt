/*
 * Bundles many unrelated callbacks into one class. The class implements RxJava 1 Action1, a dialog
 * button listener and RxJava 3 Consumer, and picks the behaviour from the integer kind fixed at
 * construction. Each entry point numbers its cases separately, so kind 0 in accept, onButtonClick
 * and call means three different things. Any kind without its own branch, such as 9 in accept or 3
 * in call, falls to that method's else branch. That branch casts target to its fallback type and
 * throws ClassCastException if the type does not match. The dispatcher keeps only target and kind;
 * all other state lives on the target objects.
 */
package app.callback

import com.symerex.client.connect.mobile.menu.MobileMenuItem
import ui.alert.ErrorAlert
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.util.TimingLogger
import androidx.appcompat.widget.j_2
import app.listeners2.InlineModuleBinder
import app.epg.browse.ProgramBatchSource
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.CoreBaseActivity
import com.symerex.client.connect.core.RecentsManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.epg.EpgRepository
import com.symerex.client.connect.core.epg.ProgramKey
import com.symerex.client.connect.core.location.LocationChecker
import com.symerex.client.connect.core.location.LocationDetectionManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.models.MovieInfoModel
import com.symerex.client.connect.core.profile.ProfileAvatarManager
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.mobile.epg.LiveFragment
import com.symerex.client.connect.mobile.menu.MenuLayout as MenuController
import com.symerex.client.connect.mobile.tablet.FeaturedFragment
import com.symerex.client.connect.mobile.util.ContentInfoOverlay
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.PlaybackCallbacks
import com.symerex.client.connect.tv.StartOverController
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.deeplink.TVDeeplinkActionHandler
import com.symerex.client.connect.tv.hpt.ui.AdCarouselRow
import com.symerex.client.connect.tv.playback.PlaybackHelper
import com.symerex.client.rest.RestUtil
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import rx.functions.Action1
import app.deeplink.DeepLinkUrls
import app.details.DetailsBaseActivity
import app.tv.details.BrowseBaseFragment
import app.tv.details.BrowseLoadTask
import app.connect.component.ConnectComponentImpl
import app.dialog.BaseAlertDialog
import io.reactivex.rxjava3.disposables.Disposable
import app.errors.ErrorCodeBuilder
import io.reactivex.rxjava3.functions.Consumer
import movies2.RecordingDetailsFragment
import app.parental.ConfirmPinFragment
import app.parental2.ConfirmPinDialog
import app.player.LivePlayer
import profiles.ProfileSelectionTracker
import app.recording.series.RecordedEpisodesFragment
import app.recording.series.RetryCancelListener
import app.mainmenu.MainMenuFragment
import playback3.PlaybackSessionModel

/**
 * Routes [Action1], [BaseAlertDialog.ButtonClickListener] and
 * [Consumer] callbacks to [target], using [kind] to pick the handler.
 */
class CallbackDispatcher(@JvmField val target: Any, @JvmField val kind: Int) :
        Action1<Any>, BaseAlertDialog.ButtonClickListener, Consumer<Any> {

    /**
     * RxJava 3 entry point. Both target and data are cast to the types the kind expects, so
     * pairing a kind with the wrong objects fails at the first cast.
     */
    override fun accept(data: Any) {
        when (kind) {
            // Kind 0 treats target as a tag string and logs it with the current time. Data must
            // still be a Disposable or the cast throws.
            0 -> {
                val tag = target as String
                @Suppress("UNUSED_VARIABLE")
                val disposable = data as Disposable

                EventHub.getInstance().verbose(
                        "EASAlertListener",
                        "getAlerts for fipsCode {} at time {}",
                        tag,
                        TimeUtils.getCurrentTime()
                )
            }

            // Kind 1 receives the channels for a region and pushes the resulting channel list to
            // the repository's subscribers.
            1 -> {
                val prefetcher = target as EpgRepository
                val regionChannels = data as List<*>

                // Runs for every region result, including one that fails the emptiness check
                // below.
                prefetcher.validateBatches(false)

                // Merge the region channels into the current list
                var channels: List<EpgChannel> = prefetcher.channels
                // When this check fails, setChannels is skipped, but the repository's existing
                // channels are still published below.
                if (StringUtils.isNotEmpty(regionChannels)) {
                    // The repository's reducer combines the current list with the region list. The
                    // log then prints both sizes, for example 40 region channels giving 120
                    // merged.
                    channels = prefetcher.reducer.apply(channels, regionChannels) as List<EpgChannel>
                    EventHub.getInstance().debug(
                            "f0",
                            "Channels count: {}. Merged count {}.",
                            regionChannels.size,
                            channels.size
                    )
                    prefetcher.setChannels(channels)
                }
                EventHub.getInstance().debug(
                        "f0",
                        "getSyncedChannelsFromRegion: sendChannelsToSubscribers()"
                )

                // Send to subscribers
                synchronized(prefetcher.lock) {
                    // Both subjects get the same list inside one synchronized block, so code
                    // holding the same lock cannot run between the two onNext calls.
                    prefetcher.channelsSubject.onNext(channels)
                    prefetcher.channelsPublisher.onNext(channels)
                }
            }

            // Kind 2 only records a timing split once the session model arrives.
            2 -> {
                val timingLogger = target as TimingLogger
                @Suppress("UNUSED_VARIABLE")
                val bindingsModel = data as PlaybackSessionModel

                timingLogger.addSplit("get session model via program id")
            }

            // Kind 3 adds a live recent only when the player reports one is due, passing the
            // program's duration widened to Long.
            3 -> {
                val player = target as LivePlayer
                val currentProgram = data as ProgramKey

                if (player.isLiveRecentsDue()) {
                    RecentsManager.addLiveProgramRecent(
                            currentProgram,
                            currentProgram.program.duration.toLong()
                    )
                }
            }

            // Kind 4 handles an avatar-loading error: it logs the throwable and emits false on the
            // manager's refreshSubject.
            4 -> {
                val manager = target as ProfileAvatarManager
                val throwable = data as Throwable
                EventHub.getInstance().debug(
                        "NET003DEBUG",
                        "ProfileImageModel.loadAvatarImages error: {}",
                        throwable
                )
                manager.refreshSubject.onNext(false)
            }

            // Kind 5 calls onTabSelected whatever the Boolean value is.
            5 -> {
                val fragment = target as LiveFragment
                @Suppress("UNUSED_VARIABLE")
                val isFragmentPendingViewCreation = data as Boolean

                fragment.onTabSelected()
            }

            // Kind 6 starts the next program batch each time a Disposable is delivered.
            6 -> {
                val batchLoader = target as ProgramBatchSource.BatchLoader
                @Suppress("UNUSED_VARIABLE")
                val disposable = data as Disposable

                EventHub.getInstance().debug(
                        "f",
                        "Loading All Live Programs."
                )
                batchLoader.loadNextBatch()
            }

            // Kind 7 accepts a nullable Boolean, which is only logged.
            7 -> {
                val listener = target as ProfileSelectionTracker.SelectionListener
                val selected = data as Boolean?

                EventHub.getInstance().debug("DevDebug", "Profile selected: $selected")
                val tracker = listener.outer
                // Any earlier selection subscription is disposed and the field cleared, so it is
                // disposed once and a new one can be stored. reload runs in both cases.
                val disposable = tracker.selectionDisposable
                if (disposable != null) {
                    disposable.dispose()
                    tracker.selectionDisposable = null
                }
                listener.reload()
            }

            // Kind 8 copies the player's readiness into replayPending at the moment the Disposable
            // arrives.
            8 -> {
                val controller = target as StartOverController.MediaCallback
                @Suppress("UNUSED_VARIABLE")
                val mediaIdList = data as Disposable

                val outer = controller.customMediaCallback
                outer.replayPending = outer.playerModel.isPlaybackReady()
            }

            // Kind 10 ignores the Long. It returns to the first fragment and hides the UI before
            // cancelling the pending request.
            10 -> {
                val listener = target as FragmentNavigator
                @Suppress("UNUSED_VARIABLE")
                val islandManagedStartTime = data as Long

                listener.popToFirstAndHideUI()
                listener.cancelPendingRequest()
            }

            // Kind 11 turns off playback state and shows the delivered content. It then replaces
            // loadTask with a new BrowseLoadTask.
            11 -> {
                val fragment = target as BrowseBaseFragment
                val positionModel = data as List<ContentData>

                fragment.setPlaybackActive(false)
                fragment.showContent(positionModel)
                val loader = fragment.loader
                // The loader pair holds the data source first and its config key second; the first
                // element must be a ContentDataSource.
                val finalLoader = loader.first as ContentDataSource<*>
                val configKey = loader.second

                fragment.loadTask = BrowseLoadTask(
                        finalLoader,
                        configKey,
                        fragment.rowsAdapter,
                        fragment,
                        fragment.contents,
                        fragment.cardPresenter
                )
            }

            // Kind 12 handles ad data. adDataModel and mainNavPresenter are dereferenced with !!,
            // so both must be set before ads arrive.
            12 -> {
                val fragment = target as MainMenuFragment
                val carousel = data as AdCarouselRow

                fragment.log("Received Ad Data")
                fragment.adDataModel!!.reset()
                if (StringUtils.hasItems(carousel.ads)) {
                    // The nav presenter's position is reset to -1 before the ads are replaced.
                    // Focus moves to the first layout position only while the menu is visible.
                    fragment.mainNavPresenter!!.currentPosition = -1
                    fragment.replaceAds(carousel, false)
                    if (fragment.menuVisible) {
                        fragment.log("focusOnAdCarousel()")
                        fragment.scheduleLayoutFocus(0)
                    }
                } else {
                    // A carousel with no ads triggers a fresh ad request instead of a replacement.
                    fragment.refreshAds()
                }
            }

            else -> {
                // Every other kind expects a RecordedEpisodesFragment and a Throwable, and the
                // fragment's host must be a TvControllerFragment.
                val fragment = target as RecordedEpisodesFragment
                val throwable = data as Throwable

                val host = fragment.host as TvControllerFragment
                host.hideSpinner()
                EventHub.getInstance().debug(
                        "c",
                        "Error loading content data: " + throwable
                )
                // Pending alerts are cleared before the retry alert for this error is built.
                BaseAlertDialog.clearPending()
                // retry error
                val message = "Refresh recordings failed with error: " + throwable.message
                // A null result leaves the alert code empty, as the branch below shows.
                val subcode = RestUtil.diagnosticCode(throwable)
                // With no diagnostic subcode, the alert shows an empty code. Otherwise the code is
                // built from a "NET" ErrorCodeBuilder that also records the error.
                val errorCode =
                        if (subcode == null) "" else ErrorCodeBuilder("NET").apply {
                            this.subcode = subcode
                            recordError(throwable)
                        }.describe()

                val builder = ErrorAlert.Builder(message)
                builder.setCode(errorCode)
                // The alert's retry action is bound to this fragment. The alert is shown through
                // showWithoutActivity.
                builder.setRetryListener(RetryCancelListener(fragment))
                builder.showWithoutActivity()
            }
        }
    }

    /**
     * The which argument is compared with DialogInterface button constants.
     */
    override fun onButtonClick(which: Int) {
        when (kind) {
            // Kind 0 acts only on the positive button.
            0 -> {
                val checker = target as LocationChecker
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (checker.callback != null) {
                        // With a callback registered, the checker runs its own check. Otherwise
                        // silent detection is triggered globally.
                        checker.startLocationCheck()
                    } else {
                        LocationDetectionManager.triggerSilentLocationDetection()
                    }
                }
            }

            // Kind 1 opens airplane-mode settings only for the negative button.
            1 -> {
                val context = target as Context

                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    val intent = Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS)
                    // NEW_TASK is set because starting an activity from a non-Activity Context
                    // requires it.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }

                // Sent for every button, after settings may have been opened.
                ClientUtils.sendCloseAppBroadcast()
            }

            // Kind 2 reacts the same way to any button. It dismisses the overlay dialog first,
            // then opens the parental-control deep link from the dialog's activity.
            2 -> {
                val dialog = target as ConfirmPinDialog

                ContentInfoOverlay.INSTANCE.dismissDialog()
                j_2.openDeepLink(dialog.activity, DeepLinkUrls.parentalControlPath())
            }

            // Kind 3 does nothing while playback is active.
            3 -> {
                val handler = target as TVDeeplinkActionHandler
                if (!TVDeeplinkActionHandler.isPlaying()) {
                    val fragmentHost = handler.mUIFragmentInterface
                    val listener = fragmentHost as FragmentNavigator
                    // The navigation is reset before PlaybackHelper reloads content with the
                    // handler's action handler and fragment host.
                    listener.popToFirstFragment(true)
                    listener.hideUI()
                    PlaybackHelper(
                            handler.uiActionHandler,
                            fragmentHost
                    ).reloadContent(true)
                }
            }

            else -> {
                // Every other kind pops through the fragment's UI interface, which must be a
                // FragmentNavigator.
                val m = target as ConfirmPinFragment

                (m.uiFragmentInterface as FragmentNavigator).doPop(true)
            }
        }
    }

    /**
     * RxJava 1 entry point. Despite its name, the parameter carries whatever value the kind
     * expects, and not only errors.
     */
    override fun call(error: Any) {
        when (kind) {
            0 -> {
                // Kind 0 shows the inline guide view under its anchor.
                val presenter = target as InlineInfoPresenter
                val data = error as PlaybackSource

                val guideView = presenter.guideView
                // Focus-up navigation and binding are set before the view is focused and added to
                // the host. The anchor is marked selected last.
                guideView.setFocusUpView(presenter.anchorView)
                (presenter.listener as InlineModuleBinder).bind(guideView, data)
                guideView.focus()
                presenter.host.addView(guideView)
                presenter.setAnchorSelected(true)
            }

            1 -> {
                // Kind 1 logs only the model's refId, not the throwable.
                val model = target as MovieInfoModel
                @Suppress("UNUSED_VARIABLE")
                val throwable = error as Throwable

                val refId = model.refId

                EventHub.getInstance().error(MovieInfoModel.TAG, "Could not load movie for refId {}", refId)
            }

            2 -> {
                // Kind 2 treats target as the topic string and logs it with the throwable's
                // message.
                val topic = target as String
                val throwable = error as Throwable

                EventHub.getInstance().error("AwsIotManager", "Error! Failed to unsubscribe for topic $topic, ${throwable.message}")
            }

            4 -> {
                // Kind 4 needs a DetailsBaseActivity and refreshes its UI with a null argument.
                val activity: CoreBaseActivity = target as DetailsBaseActivity

                activity.refreshUI(null)
            }

            5 -> {
                // Kind 5 passes the controller and the clicked item to the static menu handler.
                MenuController.handleMenuItemClick(target as MenuController, error as MobileMenuItem)
            }

            6 -> {
                val fragment = target as FeaturedFragment

                // Kind 6 does nothing unless the fragment is visible.
                if (fragment.isVisible) {
                    // The layout manager is dereferenced with !!, so the recycler view must have
                    // one. Its saved state is kept before the fragment is marked not visible.
                    val y = fragment.recyclerView.layoutManager!!.onSaveInstanceState()
                    fragment.savedLayoutState = y
                    fragment.visible = false
                    // The feed loads only if it has not loaded yet, but lastRefreshTime is stamped
                    // either way.
                    if (!fragment.contentLoaded) {
                        fragment.loadFeed()
                    }
                    fragment.lastRefreshTime = TimeUtils.currentTimeMillis()
                }
            }

            7 -> {
                // Kind 7 only turns off fetchFromServer. The nullable ContentData is not otherwise
                // used.
                val fragment = target as RecordingDetailsFragment
                @Suppress("UNUSED_VARIABLE")
                val recorderStartSource = error as ContentData?

                fragment.fetchFromServer = false
            }

            else -> {
                // Every other kind needs a target that is both PlaybackCallbacks and a
                // TvControllerFragment. The playback UI is reset before the error is logged.
                val callbacks = target as PlaybackCallbacks
                val throwable = error as Throwable

                val fragment = callbacks as TvControllerFragment
                fragment.backgroundPlaybackFragment.resetPlaybackUi()
                EventHub.getInstance().error(
                        "b0",
                        "Failed to play unrestricted channel with error: " + throwable
                )
            }
        }
    }
}
