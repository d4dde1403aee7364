/*
 * Packs several small callbacks into one RxJava Action. The constructor fixes a target object and
 * a caseId, and run() casts the target to the type that caseId expects and performs one step on
 * it. Ids 0 to 13 each have their own branch, and any other value falls through to the vending
 * refresher branch. Callers must pair each id with a target of the matching type, or the cast
 * throws ClassCastException when run() executes.
 */
package com.symerex.client.auth

import android.media.AsyncPlayer
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ProgramDataSource
import com.symerex.client.connect.core.media.session.MediaSessionFactory
import com.symerex.client.connect.core.recording.ProgressiveRecordingController
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptionsPresenter
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.MediaResumeHandler
import com.symerex.client.connect.tv.settings.recording.SeriesRecordOptionsFragment
import com.symerex.client.vending.VendingRefresher
import com.symerex.client.vending.VendingState
import app.filter.SeriesRecordingDialogFragment
import app.deferred.SeasonPresenter
import app.catchup.CatchupPager
import app.tv.details.BrowseLoadTask
import app.parental.PinChallengeFragment

/* Runs one of several small actions on the target, selected by caseId. */
class ActionRunnable(val target: Any, val caseId: Int) : io.reactivex.rxjava3.functions.Action {
    override fun run() {
        when (caseId) {
            0 -> {
                // RefreshTimerConsumer builds this case with the TokenRefreshScheduler and runs it
                // on the io scheduler, so the refresh runs off the timer's thread.
                val scheduler = target as TokenRefreshScheduler
                AuthController.Companion.log.i("Auth", "refreshing tokens now")
                scheduler.authController.refreshTokens(true, false)
                return
            }
            1 -> {
                (target as ContentDataSource<*>).loading = false
                return
            }
            2 -> {
                (target as ProgramDataSource).loading = false
                return
            }
            3 -> {
                val presenter = target as SeasonPresenter
                presenter.view.showEpisodeInfo(presenter.model.episodeInfo)
                return
            }
            4 -> {
                // The flag is set on the controller that owns the loader, not on the loader
                // itself.
                val loader = target as ProgressiveRecordingController.ProgressiveRecordingLoader
                loader.controller.loaded = true
                return
            }
            5 -> {
                val presenter = target as SeriesRecordingOptionsPresenter
                // Pending state is cleared before either toast is built, so both paths below start
                // from a cleared action presenter.
                presenter.actionPresenter.clearPending()
                val options = presenter.recordingPresenter.optionsModel
                val original = options.originalOptions
                // Without original options the extension check is skipped, and the plain
                // confirmation below is shown.
                if (original != null) {
                    val selected = options.workingOptions
                    // The extension toast is chosen only when postRoll differs from the original
                    // and is non-zero. For example, original 0 and working 300 picks it, while
                    // working 0 falls through to the confirmation.
                    if (!(original.postRoll == selected.postRoll || selected.postRoll == 0)) {
                        val actionPresenter = presenter.actionPresenter
                        val model = presenter.recordingPresenter
                        val currentOptions = model.optionsModel
                        val rule = currentOptions.workingOptions
                        val messageId = if (rule.allowReruns) R.string.extend_series_postroll_message else R.string.extend_new_only_series_postroll_message
                        val channels = currentOptions.getSelectedChannelNamesCsv()
                        // Integer division turns seconds into whole minutes, so a postRoll of 300
                        // gives "5" and 90 gives "1".
                        val replacements = ImmutableMap.ofThree("{SERIES_TITLE}", model.seriesName, "{CHANNEL_LIST}", channels, "{EXTENSION_VALUE}", (rule.postRoll / 60).toString())
                        // The !! throws NullPointerException if no string comes back for the id.
                        val message = actionPresenter.strings.getStringWithReplacements(messageId, replacements)!!

                        actionPresenter.showToast(message)
                        // Both paths report the same arguments, so only the toast text differs.
                        presenter.onRecordingFinished(5, true)
                        return
                    }
                }
                // Reached when there are no original options, when postRoll is unchanged, or when
                // postRoll is zero.
                val actionPresenter = presenter.actionPresenter
                val model = presenter.recordingPresenter
                val currentOptions = model.optionsModel
                val messageId = if (currentOptions.workingOptions.allowReruns) R.string.series_recording_confirmation else R.string.series_recording_new_only_confirmation
                val channels = currentOptions.getSelectedChannelNamesCsv()
                // Here the channel CSV fills {CHANNEL_NAME}, whereas the extension message above
                // uses {CHANNEL_LIST}.
                val replacements = ImmutableMap.ofTwo("{SERIES_TITLE}", model.seriesName, "{CHANNEL_NAME}", channels)
                val message = actionPresenter.strings.getStringWithReplacements(messageId, replacements)!!

                actionPresenter.showToast(message)
                presenter.onRecordingFinished(5, true)
                return
            }
            6 -> {
                (target as SeriesRecordingDialogFragment).dismiss()
                return
            }
            7 -> {
                val handler = target as MediaResumeHandler
                // The handler's playbackContext must be a TvControllerFragment, or the cast
                // throws.
                val fragment = handler.playbackContext as TvControllerFragment
                fragment.unblockInput()
                return
            }
            8 -> {
                (target as BrowseLoadTask).callback.notifyDone()
                return
            }
            9 -> {
                val pager = target as CatchupPager
                // Rebinds the adapter to the pager's cached items, passing null as the second
                // argument.
                pager.adapter.setItems(pager.cache, null)
                return
            }
            10 -> {
                (target as AsyncPlayer).stop()
                return
            }
            11 -> {
                val handle = target as MediaSessionFactory.SessionHandle
                handle.close()
                return
            }
            12 -> {
                val fragment = target as PinChallengeFragment
                val navigator = fragment.uiFragmentInterface as FragmentNavigator
                // The fragment is popped first; the back-key listener, if one is set, is told of
                // success afterwards.
                navigator.doPop(true)
                val callback = fragment.backKeyListener
                callback?.onSuccess()
                return
            }
            13 -> {
                val fragment = target as SeriesRecordOptionsFragment
                (fragment.uiFragmentInterface as FragmentNavigator).doPop(true)
                return
            }
            else -> {
                // Catches every id not listed above, negative ones included.
                val refresher = target as VendingRefresher
                refresher.logger.info("Refresher: Successful Refresh of Offers and Subscriptions")
                val notifier = refresher.notifier
                if (notifier != null) {
                    notifier.run()
                }
                // The state becomes UPDATED only after the notifier has run, and the subject, if
                // present, completes after that.
                refresher.state.refreshState = VendingState.RefreshState.UPDATED
                refresher.refreshSubject?.onComplete()
                return
            }
        }
    }
}
