/*
 * Runs one completion step, picked by the integer kind, on the target given to the constructor.
 * Each kind casts the target to a different type, so a target of the wrong type throws
 * ClassCastException only when run() is called. Any kind other than 0 through 7 falls to the last
 * branch and is treated as a MultiViewPlaybackController. Kind 0 reads the
 * EpisodeState.seriesModel that DispatchSupplier kind 0 assigns, and throws NullPointerException
 * if it has not been set.
 */
package app.deferred

import alert.EasAlertFragment
import app.captions.MediaUrlBuilder
import app.catchup.CatchupPager
import app.parental3.ParentalControlsUseCasePerformer
import app.parental3.UpdateParentalControlErrorConsumer
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.DispatchRunnable
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.browse.PinEnteredEvent
import com.symerex.client.connect.core.models.EpisodeInfoModel
import com.symerex.client.connect.core.models.ModelTaskSupplier
import com.symerex.client.connect.core.sequencer.tasks.OttDeeplinkTask
import com.symerex.client.connect.core.sequencer.tasks.PersonalizationTask
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.multiview.player.MultiViewPlaybackController
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.schedulers.Schedulers
import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.StartupStep

class ActionRunnable(
    val target: Any,
    val kind: Int
) : Action {
    override fun run() {
        when (kind) {
            0 -> {
                val state = target as EpisodeState
                val model = state.seriesModel!!
                // The content id is replaced only when the loaded content has a group key.
                // Otherwise the id passed to the constructor stays in place.
                if (model.content != null && model.content.groupKey != null) {
                    state.contentId = model.content.groupKey
                }
                // When the series model has no current episode, episodeInfo keeps its earlier
                // value. When it has one, episodeInfo is rebuilt from that episode, carrying over
                // the state's own image URL.
                if (model.currentEpisode != null) {
                    state.episodeInfo = EpisodeInfoModel.Builder(model.currentEpisode)
                        .episodeImageUrl(state.imageUrl)
                        .build()
                }
            }

            1 -> {
                val builder = target as MediaUrlBuilder
                // A set is used, so hosts that resolve to the same value collapse into one entry.
                // For example, if LIVEHOST and VODHOST both give the same host and RECORDINGHOST
                // is empty, the set ends with one element.
                val hashSet = HashSet<String>(3)
                val clientConfig = (AppManager.appDependencies as ConnectComponentImpl).clientConfig
                val playbackHost = MediaUrlBuilder.getPlaybackHost(clientConfig, "LIVEHOST")
                val playbackHost2 = MediaUrlBuilder.getPlaybackHost(clientConfig, "VODHOST")
                val playbackHost3 = MediaUrlBuilder.getPlaybackHost(clientConfig, "RECORDINGHOST")
                if (StringUtils.isNotEmpty(playbackHost)) {
                    hashSet.add(playbackHost)
                }
                if (StringUtils.isNotEmpty(playbackHost2)) {
                    hashSet.add(playbackHost2)
                }
                if (StringUtils.isNotEmpty(playbackHost3)) {
                    hashSet.add(playbackHost3)
                }
                // The builder's pending set is replaced outright, not merged, so hosts from an
                // earlier run are dropped.
                builder.pendingMediaTypes = hashSet
            }

            2 -> {
                val step = target as bratera.PlaybackCheck
                // The message uses the runtime class's simple name, so it names the concrete check
                // that finished.
                EventHub.getInstance()
                    .debug("a", step.javaClass.simpleName + " completed successfully.")
            }

            3 -> {
                val presenter = target as ParentalControlsUseCasePerformer
                val profileManager = presenter.model.profileManager
                // Because of the comparison with true, a missing profile, a missing account or a
                // null flag all take the else branch.
                if (profileManager.activeProfile?.account?.pin_enabled == true) {
                    presenter.viewInterface.hideProgress()
                    presenter.viewInterface.dismissPinPrompt()
                } else {
                    // The model task is deferred, so it is created at subscription and runs on the
                    // io scheduler. Its success and error callbacks are delivered on the main
                    // thread.
                    io.reactivex.rxjava3.internal.operators.completable.CompletableDefer(ModelTaskSupplier(presenter.model, 1) as io.reactivex.rxjava3.functions.Supplier<io.reactivex.rxjava3.core.CompletableSource>)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            DispatchRunnable(presenter, 4),
                            UpdateParentalControlErrorConsumer<Throwable>(presenter)
                        )
                }
                // The event is published in both branches. In the else branch, subscribe returns
                // at once, so the event goes out before the async task finishes.
                EventHub.getInstance().publish(PinEnteredEvent("set pin", true))
            }

            4 -> {
                val task = target as PersonalizationTask
                EventHub.getInstance().debug(task.logTag, "Personalization Data Model synchronized")
                task.taskComplete()
            }

            5 -> {
                val task = target as OttDeeplinkTask
                // Exactly one of taskError or taskComplete is called, depending on whether the
                // deeplink instructions are ready.
                if (!task.deeplinkHandler.instructionsReady) {
                    task.taskError(Exception("Failed to initialized OTT Instructions"))
                } else {
                    task.taskComplete()
                }
            }

            6 -> {
                // Adds the location to the adapter only if it is not already there
                val pager = target as CatchupPager
                if (pager.adapter.indexOf(pager.location) < 0) {
                    pager.adapter.add(pager.location)
                }
            }

            7 -> {
                val fragment = target as EasAlertFragment
                // A fragment that is already dismissed is left untouched. Otherwise playback is
                // toggled first, and then the navigator is popped only if it exists.
                if (!fragment.dismissed) {
                    fragment.togglePlayback()

                    if (fragment.fragmentNavigator != null) {
                        (fragment.fragmentNavigator as FragmentNavigator).doPop(true)
                    }
                }
            }

            else -> {
                val controller = target as MultiViewPlaybackController

                // The callback is unregistered only when both the callback and the media
                // controller are present, so a half-set-up controller is skipped without error.
                if (controller.sessionCallback != null && controller.mediaController != null) {
                    controller.mediaController.unregisterCallback(controller.sessionCallback!!)
                }
            }
        }
    }
}
