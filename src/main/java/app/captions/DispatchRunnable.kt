/*
 * Runs one deferred action on an untyped target, with the integer kind choosing both the action
 * and the type that target is cast to. A kind paired with a target of the wrong type throws
 * ClassCastException from the cast. The branches set ready or loading flags, release stream
 * sessions, finish a pager fetch, show recording toasts and refresh recording and episode lists.
 * Kind 5 never touches target. Any kind outside 0 to 7 falls into the scheduled-episodes fragment
 * branch.
 */
package app.captions

import app.recording.series.ScheduledEpisodesFragment
import app.tv.browse2.ContentDataItem
import app.usage.thirdparty.ThirdPartyUsageStatsHandler
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.streammanager.StreamSessionManager
import com.symerex.client.connect.core.recording.RecordingActionHandler
import com.symerex.client.connect.core.recording.RecordingsPager
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptionsPresenter
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.core.datasources.RecentlyWatchedDataSource as MediaDataSource
import com.symerex.client.connect.mobile.recordings.RecordingListPresenter
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.rest.data.ChannelData
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.functions.Action

/**
 * Runs one of several deferred actions on [target], chosen by [kind].
 */
class DispatchTask(
    val target: Any,
    val kind: Int,
) : Action {

    override fun run() {
        when (kind) {
            0 -> (target as CaptionsController).isReady = true
            1 -> (target as StreamSessionManager).releaseSessions()
            2 -> {
                val actionHandler = target as RecordingActionHandler
                val message: String = actionHandler.strings.getFormattedString(R.string.recording_cancelled_text, ToastHelper.Duration.LONG)
                ToastHelper.showToast(actionHandler.mContext, message, null, 28)
            }
            3 -> {
                val pager = target as RecordingsPager
                // The fetch flag is cleared whether or not a timestamp is saved.
                pager.isFetching = false
                // The current time is stored under the update-timestamp key only when the pager
                // asks for it.
                if (pager.saveTimestamp) {
                    val now: Long = TimeUtils.now()
                    val editor = pager.preferences.editor
                    editor.putLong("scheduled_episodes_update_timestamp", now)
                    editor.apply()
                }
            }
            4 -> {
                val presenter = target as SeriesRecordingOptionsPresenter
                // The action UI is hidden before the confirmation toast is built.
                presenter.actionPresenter.hide()
                val actionHandler: RecordingActionHandler = presenter.actionPresenter
                val model = presenter.recordingPresenter
                val options = model.optionsModel
                // A missing original options object or channel list yields an empty channel list.
                val channelIds = options.originalOptions?.channelIds
                // Channels of the series rule that are still known
                val channels: List<ChannelData> = if (channelIds != null) {
                    // Null ids are dropped, and ids that getChannel cannot resolve are skipped.
                    // For example, ids [5, null, 9] where only 5 is known give one channel.
                    channelIds.filterNotNull().mapNotNull { options.channelSelection.getChannel(it) }
                } else {
                    emptyList()
                }
                val channelNames = channels.map { it.name }
                val channelList = StringUtils.join(channelNames)
                // The two placeholders in the message text are replaced by the series name and the
                // joined channel names.
                val values = ImmutableMap.ofTwo("{SERIES_TITLE}", model.seriesName, "{CHANNEL_LIST}", channelList)
                val message: String = actionHandler.strings.getStringWithReplacements(R.string.series_recording_stopped_text, values)
                actionHandler.showToast(message)
                presenter.onRecordingFinished(6, true)
            }
            5 -> ThirdPartyUsageStatsHandler.log("All stats send successfully")
            6 -> (target as MediaDataSource).isLoading = false
            7 -> {
                val presenter = target as RecordingListPresenter
                if (presenter.sortEnabled) {
                    presenter.showContentList(presenter.model.episodes)
                } else {
                    presenter.showContentList(presenter.model.episodes)
                }
            }
            else -> {
                val fragment = target as ScheduledEpisodesFragment
                val model = fragment.recordingStatus
                val episodes = model.episodes
                val seriesData = model.seriesContent
                // Series data is handed to the current content before the screen is reported and
                // the list is rebuilt.
                EventHub.getInstance().currentContent.updateSeriesData(seriesData)
                (fragment.tvController as TvControllerFragment).reportCurrentScreen()
                (fragment.tvController as TvControllerFragment).hideSpinner()
                // A null series shows an error toast, but the episode list below is still applied.
                if (fragment.recordingStatus.seriesContent == null) {
                    ToastHelper.show(
                        fragment.context!!,
                        fragment.strings.getResolvedString(R.string.scheduled_recordings_data_fetch_error),
                        ToastHelper.Duration.LONG,
                    )
                }
                // contents is assigned before the loop, because the loop reads fragment.contents
                // rather than the local list.
                fragment.contents = episodes
                // When the check passes, the adapter is rebuilt with one ContentDataItem per
                // episode. Otherwise it is emptied and the no-result view is shown.
                if (StringUtils.isNotEmpty(episodes)) {
                    fragment.adapter.clear()
                    for (data in fragment.contents) {
                        fragment.adapter.add(ContentDataItem(data))
                    }
                } else {
                    fragment.adapter.clear()
                    fragment.setNoResultVisible(true)
                }
                fragment.refreshButtons()
                (fragment.tvController as TvControllerFragment).hideSpinner()
                // The refresh flag is cleared only after the list and buttons are updated.
                fragment.pendingRefresh = false
            }
        }
    }
}
