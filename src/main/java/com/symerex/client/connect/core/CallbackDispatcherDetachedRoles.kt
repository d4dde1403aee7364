/*
 * Routes a value to one of several roles chosen by caseIndex, with each role casting target to the
 * type it serves. accept handles the consumer roles (0, 1, 5, 8) and apply handles the mapping
 * roles (2, 3); the remaining methods each serve a single role. The only shared state is the pair
 * of fields set at construction. A target that does not match its caseIndex fails with
 * ClassCastException when the role first casts it.
 */
package com.symerex.client.connect.core

import com.symerex.client.connect.core.models.BaseContentModel
import com.symerex.client.connect.core.models.ContentDetailsModel
import com.symerex.client.connect.core.models.ContentRow
import com.symerex.client.connect.core.models.RowMerger
import com.symerex.client.connect.core.ott.OttHelper
import com.symerex.client.connect.core.sequencer.tasks.AppCheckTask
import com.symerex.client.connect.tv.VendingRefreshTimer
import entitlement.EntitlementChecker
import flow.FlowCallback
import results.ContentResult
import rows.RowItemSource
import rows.RowLoader
import sequence.SequenceTask
import sequence.TaskSequence
import startup.StartupFlow
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.RelatedContentDataSource
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.payload.MediaStats
import com.symerex.client.connect.core.util.AlertUtils
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.client.util.CommonUtils
import app.connect.component.ConnectComponentImpl as AppComponentImpl
import app.session.MediaSession
import app.captions.MediaSessionHolder as PlayerSessionManager
import android.os.RemoteException
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import java.util.Collections
import java.util.HashSet
import java.util.LinkedList

/*
 * Roles of the merged CallbackDispatcher that no call site in the tree builds, and whose classes are
 * absent from the tree (ConnectCore, ContentDetailsModel, StartupFlow, VendingRefreshTimer,
 * EntitlementChecker, ContentResult, RowLoader, AppCheckTask, RowMerger). They are kept here as
 * they were, out of the build, until those classes exist; the kinds their call sites use are
 * served by CallbackDispatcher itself.
 */
internal class CallbackDispatcherDetachedRoles(@JvmField val target: Any?, @JvmField val caseIndex: Int) {
    /**
     * An index that is not listed does nothing, because the when has no else branch.
     */
    fun accept(value: Any) {
        when (caseIndex) {
            0 -> ConnectCore.handleValue(target as ConnectCore, value as String)

            1 -> {
                // The value must be a non-empty list. Only its first element is used as the
                // content, and an empty list throws IndexOutOfBoundsException.
                val model: BaseContentModel = target as ContentDetailsModel
                val list = value as List<*>
                val data = list[0] as ContentData
                // Media are filtered only when the model asks for it and has a non-empty external
                // provider id; otherwise the series keeps all its media.
                if (model.filterByProvider) {
                    val externalProviderId = model.externalProviderId
                    if (CommonUtils.isNotEmpty(externalProviderId)) {
                        // When filtering applies, data.series must be set, because it is asserted
                        // non-null below.
                        val series = data.series
                        val media = data.series?.media
                        // Keep only the media of the requested external provider.
                        series!!.media = if (media != null) {
                            // Each media item is kept when its providerId maps to the requested
                            // external id. For example, with the requested id "x", only the media
                            // mapped to "x" remain. A series with no media gets an empty list.
                            media.filter {
                                (AppManager.component as AppComponentImpl).ottAppProvider
                                    .getExternalProviderId(it.providerId) == externalProviderId
                            }.toMutableList()
                        } else {
                            ArrayList()
                        }
                    }
                }
                // contentId is read from model.content after bindContent, and OttHelper is given
                // that same content.
                model.bindContent(data)
                OttHelper.onContentLoaded(model.content)
                model.contentId = model.content.id
            }

            5 -> {
                val flow = target as StartupFlow
                // The started flag makes any later value a no-op, so the sequence is built and
                // started at most once per flow.
                if (!flow.started) {
                    flow.started = true
                    val sequence = TaskSequence()
                    val prepareStep = flow.PrepareStep()
                    // The tasks run in insertion order: prepare, then load, then finish.
                    // onComplete is set before start, so completion always reaches FlowCallback.
                    val tasks: LinkedList<SequenceTask> = sequence.tasks
                    tasks.add(prepareStep)
                    tasks.add(flow.LoadStep())
                    tasks.add(flow.FinishStep())
                    sequence.onComplete = FlowCallback(flow, 1)
                    sequence.start()
                }
            }

            8 -> {
                val timer = target as VendingRefreshTimer
                val refreshed = value as Boolean
                // A false value means the refresh did not succeed, and nothing is checked.
                if (refreshed) {
                    EventHub.getInstance()
                        .debug("VendingRefresh", "Vending refresh timer onVendingRefreshDone")
                    val content: ContentData? = timer.playerHost.currentItem.content
                    val player: MediaSession? = PlayerSessionManager.getInstance().session
                    val token: MediaSessionCompat.Token? = if (player != null) {
                        player.getMediaSessionToken()
                    } else {
                        null
                    }
                    val context = timer.context
                    val state: Int
                    // The state falls back to 1 (PlaybackStateCompat.STATE_STOPPED) when there is
                    // no session token, no playback state, or the controller throws
                    // RemoteException. As a result, only a session that reports STATE_PLAYING (3)
                    // is checked.
                    if (token != null) {
                        state = try {
                            Collections.synchronizedSet(HashSet<Any>())
                            val compat: PlaybackStateCompat? = MediaControllerCompat(context, token).playbackState
                            compat?.state ?: 1
                        } catch (e: RemoteException) {
                            1
                        }
                    } else {
                        state = 1
                    }
                    // Only a playing session is checked against the refreshed entitlements.
                    if (state == 3 && content != null) {
                        var stillEntitled = true
                        // A content item that is no longer entitled shows the alert first. The end
                        // reason is then recorded before playback is stopped.
                        if (!EntitlementChecker.isEntitled(content)) {
                            AlertUtils.showNotEntitledAlert(content, context, null)
                            stillEntitled = false
                        }
                        if (!stillEntitled) {
                            EventHub.getInstance().mediaStats
                                .setEndReason(MediaStats.EndReason.SYSTEM_INTERRUPT, "subscription_changed")
                            timer.playbackView.stopPlayback()
                        }
                    }
                }
            }
        }
    }

    /**
     * An index other than 2 or 3 returns the value unchanged.
     */
    fun apply(value: Any): Any {
        return when (caseIndex) {
            2 -> {
                val source: ContentDataSource<*> = target as RelatedContentDataSource
                val contentResult = value as ContentResult?
                source.hasNext = false
                // A null result or an empty item list yields the empty observable. Three items are
                // emitted one by one, in list order.
                if (contentResult != null) {
                    val items: List<ContentData>? = contentResult.items
                    if (CommonUtils.isNotEmpty(items)) {
                        return io.reactivex.rxjava3.core.Observable.fromIterable(items!!)
                    }
                }
                io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty.INSTANCE
            }

            3 -> {
                val loader = target as RowLoader
                val row = value as ContentRow
                // Each row is wrapped together with its loader, so the row's items are loaded
                // through that loader.
                RowItemSource(loader, row)
            }
            else -> value
        }
    }

    /**
     * The target must be the app check task. The failure is reported through taskError with a
     * SimpleException.
     */
    fun onAppCheckFailed() {
        val task: BaseTask = target as AppCheckTask
        task.taskError(SimpleException("App Check Failed"))
    }

    fun invoke(value: Any?) {
        (value as e2.b_2).v0()
    }

    /**
     * Merging is delegated with the target as the merger. Both arguments must be ContentRow
     * instances.
     */
    fun mergeRows(first: Any?, second: Any?): Any? {
        return RowMerger.merge(target as RowMerger, first as ContentRow, second as ContentRow)
    }
}
