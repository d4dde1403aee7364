/*
 * Runs one of several unrelated callbacks as an RxJava Action, choosing the branch by the integer
 * opcode and casting the stored target to the type that branch expects. Each branch works directly
 * on its target's fields: it loads recordings, clears loading flags, closes a PIN dialog, shows an
 * error, rebuilds an episode list or drops refresh references.
 */
package com.symerex.client.connect.core.profile

import io.reactivex.rxjava3.functions.Action
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.alert.EmergencyAlertEvent
import com.symerex.client.connect.core.recording.RecordingsViewModel
import com.symerex.client.connect.core.recording.SeriesRecordingHelper
import com.symerex.client.connect.mobile.modules.featured.ModuleChildActivity
import com.symerex.client.util.StringUtils
import sorting.ComparatorFactory
import app.parental2.PinChallengeDialog
import app.filter.SeriesRecordingDialogFragment
import app.tv.details.BrowseLoadTask
import app.recording.series.RecordedEpisodesFragment
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.vending.VendingRefresher
import java.util.ArrayList
import java.util.Collections

// Shared action whose work is selected by the opcode.
class DispatchRunnable(val target: Any, val opcode: Int): Action {
    /**
     * Every branch casts target without a check, so a target of the wrong type for its opcode
     * throws ClassCastException when the action runs.
     */
    override fun run() {
        when (opcode) {
            1 -> (target as RecordingsViewModel).loadRecordedContent()
            2 -> (target as SeriesRecordingHelper).pending = true
            3 -> (target as ContentDataSource<*>).loading = false
            0 -> (target as ProfileAvatarManager).refreshSubject.onNext(true)
            6 -> (target as BrowseLoadTask).callback.notifyDone()
            7 -> EventHub.instance.logEvent(EmergencyAlertEvent())
            // Closes the PIN dialog after success in this order: hide progress, restore the saved
            // orientation (mobile only), dispose any pending request, notify the listener, then
            // cancel.
            4 -> (target as PinChallengeDialog).let { dialog ->
                dialog.hideProgress()
                if (AppManager.isMobile()) {
                    dialog.ownerActivity?.let { ownerActivity ->
                        ownerActivity.requestedOrientation = dialog.savedOrientation
                    }
                }
                dialog.pendingRequest?.dispose()
                dialog.dismissListener?.onSuccess()
                dialog.cancel()
            }
            5 -> (target as SeriesRecordingDialogFragment).let { dsf ->
                dsf.optionsModel = dsf.seriesRecordingModel.optionsModel
                dsf.actions.showError()
            }
            8 -> (target as RecordedEpisodesFragment).let { ref ->
                (ref.tvController as TvControllerFragment).hideSpinner()
                ref.pendingRefresh = false
                val eps = ref.recordingStatus.episodes
                // Sorting is skipped when the episode list has no elements by that check, but the
                // list is still copied into contents below.
                if (StringUtils.hasElements(eps)) {
                    Collections.sort(eps, ComparatorFactory(0))
                }
                (ref.tvController as TvControllerFragment).hideSpinner()
                val contents = ArrayList<ContentData>()
                // The new list is assigned before it is filled, and because it is the same object,
                // ref.contents holds the added episodes by the time updateEpisodeList runs.
                ref.contents = contents
                contents.addAll(eps)
                ref.updateEpisodeList()
                val content = ref.recordingStatus.seriesContent
                EventHub.instance.currentContent.updateSeriesData(content)
                ref.refreshButtons()
            }
            else -> (target as VendingRefresher).let {
                it.refreshSubject = null
                it.refreshObserver = null
            }
        }
    }
}
