/*
 * Routes callbacks from alert dialogs, RxJava 1 actions and RxJava 3 consumers to screen-specific
 * handling, choosing the branch by kind and by which interface method is invoked. Each branch
 * casts target and payload to the types it needs, so an instance must be built with a kind, target
 * and payload that match the callback it is registered for, or a ClassCastException is thrown. The
 * same kind number means different work per method: permissions or profile deletion for buttons,
 * resumable content, next episode or catchup errors for call, and EAS alerts, resume errors or
 * catchup pages and rows for accept.
 */
package com.symerex.client.connect.core.util

import rx.functions.Action1
import eas.alerts.EasAlertPoller
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import app.catchup.CatchupFragment
import app.catchup.CatchupPager
import app.catchup.CatchupRowLoader
import app.catchup.ProgramItem
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.datasources.ContentDataUtils
import com.symerex.client.connect.core.eas.rest.Alert
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.data.ResumableContent
import com.symerex.client.connect.core.media.playback.ui.MediaPlaybackController
import com.symerex.client.connect.core.postroll.PostrollEpisodes
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.tv.MediaResumeHandler
import com.symerex.client.connect.tv.PlaybackCallbacks
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.playback.PlaybackHelper
import com.symerex.client.rest.data.Profile
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import app.connect.component.ConnectComponentImpl
import io.reactivex.rxjava3.functions.Consumer
import app.dialog.BaseAlertDialog
import app.dialog.SimpleAlertDialog
import androidx.core.app.ActivityCompat
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import app.mainmenu.ActivityHost
import performance.PerformanceTask
import playback3.PlaybackSessionModel
import app.player2.ClearCallbackOnDismiss
import player.StartoverState
import profile.DeleteProfilePresenter
import profile.ProfileDeleteAction
import profile.ProfileDeleteErrorConsumer
import app.purchase.ContentPurchaseChecker
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.session.PlaybackStartAction

internal class TaskDispatcher(
    private val kind: Int,
    private val target: Any,
    private val payload: Any?
) : BaseAlertDialog.ButtonClickListener, Action1<Any?>, Consumer<Any> {

    override fun onButtonClick(which: Int) {
        when (kind) {
            0 -> {
                val permissionManager = target as PermissionManager
                val activity = payload as Activity

                // Dialog modes other than 1 and 2 do nothing.
                when (permissionManager.dialogMode) {
                    1 -> {
                        EventHub.getInstance().debug("j0", "User pressed Give Permission button, requesting all critical permissions")
                        // With critical permissions outstanding they are requested under request
                        // code 1; the list is cast to ArrayList, so it must be one at runtime.
                        if (PermissionManager.criticalPermissions.isNotEmpty()) {
                            ActivityCompat.requestPermissions(activity, (PermissionManager.criticalPermissions as ArrayList<String>).toTypedArray(), 1)
                        } else {
                            // all permissions have been granted
                            EventHub.getInstance().debug("j0", "Launching application")
                            // When none remain, launching ends and the pending callback is fired
                            // once and then cleared, so a later press cannot fire it again.
                            permissionManager.isLaunching = false
                            permissionManager.pendingCallback?.let { callback ->
                                callback.onSuccess()
                                permissionManager.pendingCallback = null
                            }
                        }
                    }

                    2 -> {
                        EventHub.getInstance().debug("j0", "User Open System setting from permission overlay")
                        EventHub.getInstance().debug("j0", "Starting settings activity")
                        // Mode 2 abandons in-app granting: the dialog is closed and the pending
                        // callback gets onCancel and is cleared before the app leaves for system
                        // settings.
                        permissionManager.permissionDialog?.dismiss()
                        permissionManager.isLaunching = false
                        permissionManager.pendingCallback?.let { callback ->
                            callback.onCancel()
                            permissionManager.pendingCallback = null
                        }
                        val intent = Intent()
                        // FLAG_ACTIVITY_NEW_TASK lets the settings screen start in its own task
                        // rather than on this app's stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        val uri = Uri.fromParts("package", activity.application.getApplicationInfo().packageName, null)
                        intent.setData(uri)
                        // The app-details screen for this package is opened only if some activity
                        // resolves it; otherwise the general settings screen is the fallback.
                        if(activity.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                            activity.startActivity(Intent(Settings.ACTION_SETTINGS))
                        } else {
                            activity.startActivity(intent)
                        }
                        EventHub.getInstance().debug("j0", "Closing application")
                        ClientUtils.sendCloseAppBroadcast()
                    }
                }
            }

            else -> {
                val presenter = target as DeleteProfilePresenter
                val profile = payload as Profile

                // Only which == -1 starts the deletion; any other button value leaves the profile
                // untouched.
                if (which == -1) {
                    (presenter.playbackCallbacks as TvControllerFragment).showSpinner()
                    val model = presenter.model
                    // Disposing the previous observer first keeps at most one delete subscription
                    // alive, so callbacks from an earlier attempt do not reach the model after a
                    // new one starts.
                    model.observer?.let { DisposableHelper.dispose(it) }
                    val profileManager = (AppManager.appDependencies as ConnectComponentImpl).profileManager
                    // removeMode is 1 when the profile being deleted is the active one and 2
                    // otherwise; it goes to ProfileDeleteAction, which runs on completion, while
                    // ProfileDeleteErrorConsumer receives failures.
                    val removeMode = if (profileManager.activeProfileId == profile.profile_id) 1 else 2
                    model.observer = io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver(ProfileDeleteErrorConsumer<Any>(model), ProfileDeleteAction(model, removeMode))
                    // observeOn moves both callbacks to the Android main thread, and
                    // model.observer is kept so the next press can dispose it.
                    io.reactivex.rxjava3.core.Completable.wrap(profileManager.removeProfile(profile.profile_id))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(model.observer!!)
                }
            }
        }
    }

    override fun call(t: Any?) {
        when (kind) {
            0 -> {
                val fragment = target as MobilePlaybackFragment
                val content = payload as ContentData
                val resumableContent = t as ResumableContent

                // For live content, when loadContentIfNeeded returns false a paused controller is
                // resumed through its transport controls; a playing one is left alone.
                if (resumableContent.live) {
                    if (!fragment.loadContentIfNeeded(content)) {
                        val controller = fragment.playbackController!!
                        if (controller.isPaused) {
                            controller.mediaController.transportControls.play()
                        }
                    }
                    return
                } else if (resumableContent.type == ResumableContent.Type.STARTOVER) {
                    // The start action is stored before the shown check, so it is replaced on
                    // every call even when the expired dialog was already shown.
                    StartoverState.action = PlaybackStartAction(1, fragment, content)
                    if (!StartoverState.shown) {
                        // The dialog has cancel disabled, so only its OK button closes it, and
                        // ClearCallbackOnDismiss runs on dismissal.
                        SimpleAlertDialog.SimpleAlertBuilder().apply {
                            titleId = R.string.startover_expired_title
                            messageId = R.string.startover_expired_message
                            positiveButtonTextId = R.string.ok
                            disableCancel()
                            showListener = androidx.media3.exoplayer.n0_2(14)
                            dismissListener = ClearCallbackOnDismiss()
                        }.showWithoutActivity()
                    }
                    return
                } else {
                    // Otherwise programs for the content's channel at the current time are fetched
                    // with blockingGet, which blocks the calling thread until the repository
                    // answers; the result must be a ProgramData.
                    val repository = AppManager.mainController.getEpgRepository()
                    val channelId = content.getChannelId()

                    // If loadContentIfNeeded returns false for that program, the fragment starts
                    // playback from its existing mediaUri and playbackConfiguration.
                    if (!fragment.loadContentIfNeeded(ContentDataFactory.fromProgram(
                            repository.loadPrograms(TimeUtils.currentTime(), channelId, false)
                                .blockingGet() as ProgramData
                        ))) {
                        // no resumable content
                        fragment.startPlayback(fragment.mediaUri, fragment.playbackConfiguration)
                    }
                }
            }

            1 -> {
                val fragment = target as MobilePlaybackFragment
                val model = payload as PlaybackSessionModel
                val contentData = t as ContentData?

                EventHub.getInstance().debug("MobilePlaybackFragment", "Next Episode: $contentData")

                // The post-roll model is rebuilt on every result, holding a null next episode when
                // none was resolved.
                fragment.postRollModel = PostrollEpisodes(model.primaryContent, contentData, model.secondaryContent)

                if (contentData != null) {
                    EventHub.getInstance().debug("MobilePlaybackFragment", "Resolved Next Episode is of type - ${contentData.refType}")
                    model.fallbackContent = contentData
                    val controller = fragment.playbackController!!
                    // Button visibility follows fallbackContent of
                    // MediaPlaybackController.currentPlaybackItem, not contentData directly; with
                    // no current item the button is left as it was.
                    MediaPlaybackController.currentPlaybackItem?.let { item ->
                        if (item.fallbackContent != null) {
                            controller.controlsView.setNextEpisodeBtnVisibility(true)
                        } else {
                            controller.controlsView.setNextEpisodeBtnVisibility(false)
                        }
                    }
                } else {
                    EventHub.getInstance().info("MobilePlaybackFragment", "Didn't get Resolved Next Episode")
                    // Clearing fallbackContent drops any next episode kept from an earlier result.
                    model.fallbackContent = null
                }
            }

            else -> {
                val activityHost = target as ActivityHost
                val callbacks = payload as PlaybackCallbacks
                val error = t as Throwable

                EventHub.getInstance().error("b0", "Error while fetching next catchup " + error.message)
                // A failed next-catchup fetch is logged and the current content is reloaded
                // through PlaybackHelper with false.
                PlaybackHelper(callbacks, activityHost).reloadContent(false)
            }
        }
    }

    override fun accept(t: Any) {
        when (kind) {
            0 -> {
                val poller = target as EasAlertPoller
                val region = payload as String
                val alert = t as Alert?

                if (alert != null) {
                    // A non-null alert subscribes to fetchAlerts for the region with no handlers;
                    // a null alert only logs an error.
                    poller.fetchAlerts(alert, region).subscribe()
                    return
                }
                EventHub.getInstance().error("EASAlertListener", "got null alert!")
            }

            1 -> {
                val handler = target as MediaResumeHandler
                val contentData = payload as ContentData
                val tError = t as Throwable

                val fragment = handler.playerSession
                val callbacks = handler.playbackContext

                EventHub.getInstance().error("d", "Media resume: Error when fetch recording data for content {}, error: {}", contentData.contentId, "Error to fetch recording data")
                // A failed recording fetch logs the content id and reloads the current content
                // through a PlaybackHelper built from the handler's session and playback context.
                PlaybackHelper(callbacks, fragment).reloadContent(false)
            }

            2 -> {
                val pager = target as CatchupPager
                val list = payload as MutableList<ContentData>
                val newContent = t as List<ContentData>

                // lastSyncTime is lowered by 43200 before nextBatchIndex is called.
                pager.lastSyncTime -= 43200L
                val index = pager.nextBatchIndex()
                // The new page is inserted into the pager cache at that index and also appended to
                // the payload list, so both hold it; the preview listener receives only the count,
                // for example 20 for a 20-item page.
                pager.cache.addAll(index, newContent)
                val listener = pager.listener
                if (listener != null) {
                    (listener as CatchupFragment.PreviewListener).onPreviewsReady(newContent.size)
                }
                list.addAll(newContent)
            }

            else -> {
                val loader = target as CatchupRowLoader
                val perfTask = payload as PerformanceTask
                val items = t as MutableList<ProgramItem>
                val batchListener = loader.batchListener

                // An empty batch while loadedCount is still below the number of catchup channels
                // dismisses the row through the listener and skips all counting and adapter work,
                // including hiding the spinner.
                if (StringUtils.isEmpty(items) && loader.loadedCount < loader.catchupChannels.size) {
                    (batchListener as CatchupFragment.PreviewListener).dismissAtEmptyChannel()
                    return
                }

                val nationalPrograms = ArrayList<EpgChannel>()
                val purchasedPrograms = ArrayList<EpgChannel>()
                val localPrograms = ArrayList<EpgChannel>()

                // Each item is sorted by its channel region: no region, no channel data or no
                // active offer skips it; "national" is checked first, then a match with the active
                // profile region counts as local, then a region flagged by
                // ContentDataUtils.isRegionMismatch counts as purchased; any other region is
                // counted nowhere.
                for (programItem in items) {
                    val program = programItem.epgChannel
                    val region = program.region
                    if (region != null) {
                        val channelData = program.channelData
                        if (channelData == null || !ContentPurchaseChecker.hasActiveOffer(channelData.offers)) {
                            continue
                        }
                        if ("national" == region) {
                            nationalPrograms.add(program)
                        } else if (region == (AppManager.appDependencies as ConnectComponentImpl).profileManager.activeProfileRegion) {
                            localPrograms.add(program)
                        } else if (ContentDataUtils.isRegionMismatch(region) == true) {
                            purchasedPrograms.add(program)
                        }
                    }
                }

                // Purchased and local counts are reported on copies of perfTask sharing its name
                // and times, tagged LocalDma or HomeDma; for example 3 local channels finish a
                // HomeDma task with category "channels_purchased_count:3".
                if (purchasedPrograms.isNotEmpty()) {
                    PerformanceTask(perfTask.name).apply {
                        startTime = perfTask.startTime
                        endTime = perfTask.endTime
                        addTag("LocalDma")
                        category = "channels_purchased_count:" + purchasedPrograms.size
                        finish()
                    }
                }

                if (localPrograms.isNotEmpty()) {
                    PerformanceTask(perfTask.name).apply {
                        startTime = perfTask.startTime
                        endTime = perfTask.endTime
                        addTag("HomeDma")
                        category = "channels_purchased_count:" + localPrograms.size
                        finish()
                    }
                }

                // Only the national count finishes perfTask itself, so with no national channels
                // the original task is not finished here.
                if (nationalPrograms.isNotEmpty()) {
                    perfTask.addTag("National")
                    perfTask.category = "channels_purchased_count:" + nationalPrograms.size
                    perfTask.finish()
                }

                // All items, including those skipped by the counting, are appended after the
                // adapter's current last item.
                loader.itemAdapter.addAll(loader.itemAdapter.size(), items)

                val listener = batchListener as CatchupFragment.PreviewListener
                val fragment = listener.fragment
                // Focus is restored only while the listener is enabled and rows exist, and enabled
                // is then cleared, so this runs once, for the first batch that reaches it.
                if (fragment.rows.size() > 0 && listener.enabled) {
                    val pendingIndex = listener.fragment.findSelectedRowIndex()
                    // The row at pendingIndex must be a ProgramItem, or this cast throws.
                    fragment.rows.get(pendingIndex) as ProgramItem

                    // Focus is requested only when none is pending, the selection is set either
                    // way, and a saved row position other than -1 posts a DeferredRowTask for that
                    // row to the main handler.
                    fragment.verticalGridView?.let { grid ->
                        if (!fragment.hasPendingFocus) {
                            grid.requestFocus()
                        }
                        grid.selectedPosition = pendingIndex
                        if (fragment.savedRowPosition != -1) {
                            fragment.mainHandler.post(app.catchup.DeferredRowTask(listener, pendingIndex, 0))
                        }
                    }
                    listener.enabled = false
                }

                (fragment.controller as TvControllerFragment).hideSpinner()
            }
        }
    }
}
