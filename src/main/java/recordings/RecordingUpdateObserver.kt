/*
 * A LiveData observer whose kind selects both the fragment type and the meaning of each value.
 * Kind 0 raises a retryable ErrorAlert for a recordings-manager load error. Kind 1 rebuilds a
 * scheduled-recordings list from ScheduledData. Any other kind shows a toast for a
 * recording-settings fetch status and stamps RecordingsViewModel.lastRefreshTime. Casts follow the
 * kind, so pairing a kind with the wrong fragment or value type throws on the first change.
 */
package recordings

import ui.alert.ErrorAlert
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.recording.RecordingsViewModel
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.mobile.recordings.screens.ManageRecordingsFragment
import com.symerex.client.connect.mobile.recordings.screens.ScheduledFragment
import com.symerex.client.connect.tv.settings.recording.RecordingSettingsFragment
import com.symerex.client.util.TimeUtils
import tilelist.ModuleSection

class RecordingUpdateObserver(private val fragment: Fragment,
                              private val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when(kind) {
            0 -> {
                val manageFragment = fragment as ManageRecordingsFragment
                // A null error is ignored. ErrorRetryListener ties the alert's retry button to
                // this error's retryAction.
                val errorState = value as RecordingsViewModel.Error?
                if (errorState != null) {
                    val builder = ErrorAlert.Builder("Load recording manager error: ${errorState.throwable}")
                    builder.setRetryListener(ErrorRetryListener(errorState))
                    builder.checkNetworkError(manageFragment.context)
                    builder.showWithoutActivity()
                }
            }
            1 -> {
                val scheduledFragment = fragment as ScheduledFragment
                // Unlike the other branches, this cast is non-null, so a null value throws.
                val scheduledData = value as RecordingsViewModel.ScheduledData
                scheduledFragment.log("ScheduledDataUpdated: $scheduledData")
                val listController = scheduledFragment.holder
                if (listController != null) {
                    val sections = listController.items
                    // The list is cleared and the adapter notified first, so old sections
                    // disappear even when the empty state is shown next.
                    sections.clear()
                    listController.adapter?.notifyDataSetChanged()
                    // A single non-empty group is enough to build all three sections. For example,
                    // two scheduled movies with no series or episodes still pass empty series and
                    // episode sections to addSeeAllSection, alongside the movies section.
                    if (scheduledData.movies.isNotEmpty() || scheduledData.series.isNotEmpty()
                            || scheduledData.individualEpisodes.isNotEmpty()) {
                        listController.noDataView.visibility = View.GONE
                        sections.clear()
                        val series = scheduledData.series
                        scheduledFragment.log("Show Scheduled Series")
                        val strings = (com.symerex.client.connect.core.AppManager.appDependencies as app.connect.component.ConnectComponentImpl).networkConfig
                        // The series section takes its title and displayTitle from two different
                        // strings, while the episodes section uses one string for both.
                        val seriesSection = ModuleSection(strings.getResolvedString(R.string.shows), "", "", series, "poster_horizontal")
                        seriesSection.displayTitle = strings.getResolvedString(R.string.manage_recordings_scheduled_series_title)
                        // The order of these calls sets the section order: series, individual
                        // episodes, then movies. Each section gets its own tag string.
                        listController.addSeeAllSection(seriesSection, "scheduled_series")
                        val episodes = scheduledData.individualEpisodes
                        scheduledFragment.log("Show Scheduled Individual Episodes")
                        val episodesSection = ModuleSection(strings.getResolvedString(R.string.manage_recordings_scheduled_episodes_title), "", "", episodes, "poster_horizontal")
                        episodesSection.displayTitle = strings.getResolvedString(R.string.manage_recordings_scheduled_episodes_title)
                        listController.addSeeAllSection(episodesSection, "scheduled_individual")
                        val movies = scheduledData.movies
                        scheduledFragment.log("Show Scheduled Movies")
                        val moviesSection = ModuleSection(strings.getResolvedString(R.string.movies), "", "", movies, "poster_horizontal")
                        moviesSection.displayTitle = strings.getResolvedString(R.string.manage_recordings_scheduled_movies_title)
                        listController.addSeeAllSection(moviesSection, "scheduled_movies")
                        // A second notify makes the adapter show the sections just added.
                        listController.adapter?.notifyDataSetChanged()
                    } else {
                        // Empty data shows the empty state. noDataView's visibility is not changed
                        // in this branch.
                        listController.showEmptyState()
                    }
                }
            }
            else -> {
                val settingsFragment = fragment as RecordingSettingsFragment
                // This non-null cast throws on a null status. Only "error" and "in_progress"
                // produce a toast, and any other string shows nothing. lastRefreshTime is reset
                // for every status, errors included.
                val status = value as String
                val isError = status == "error"
                val strings = (com.symerex.client.connect.core.AppManager.appDependencies as app.connect.component.ConnectComponentImpl).networkConfig
                if (isError) {
                    ToastHelper.showToast(settingsFragment.requireContext(), strings.getResolvedString(R.string.recordings_data_fetch_error),
                            ToastHelper.Duration.LONG)
                } else if (status == "in_progress") {
                    ToastHelper.showToast(settingsFragment.requireContext(), strings.getResolvedString(R.string.has_more_recordings_data),
                            ToastHelper.Duration.LONG)
                }
                // Reset the recordings list refresh time
                RecordingsViewModel.lastRefreshTime = TimeUtils.now()
            }
        }
    }
}
