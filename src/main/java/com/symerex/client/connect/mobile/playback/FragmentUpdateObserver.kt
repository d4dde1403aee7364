/*
 * Routes LiveData updates to one of several screens: the constructor's caseId fixes which fragment
 * type and which value type onChanged casts to, so an instance must only observe data of the
 * matching kind, or the casts throw ClassCastException. Case 0 stops playback and raises a
 * market-restriction alert, 1 refreshes the recording usage meter, 2 rebuilds the recorded-content
 * sections, 3 updates the main menu rows, and 4 handles movie-detail load results. Any other id
 * repopulates a recording settings tab. No state is kept between calls beyond the two constructor
 * fields.
 */
package com.symerex.client.connect.mobile.playback

import android.view.View
import androidx.fragment.app.Fragment
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.lifecycle.Observer
import androidx.media3.exoplayer.b0_2
import androidx.media3.exoplayer.x_2
import ui.alert.ErrorAlert
import app.connect.component.ConnectComponentImpl
import app.dialog.DismissHandler
import app.dialog.SimpleAlertDialog
import app.dialog.BaseAlertDialog
import app.errors.ErrorCodeBuilder
import app.mainmenu.MainMenuFragment
import app.mainmenu.MainNavRow
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.payload.MediaStats
import com.symerex.client.connect.core.media.PlaybackEligibility
import com.symerex.client.connect.core.models.MovieInfoModel
import com.symerex.client.connect.core.models.RelatedContentLoader
import com.symerex.client.connect.core.recording.QuotaType
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingsViewModel
import com.symerex.client.connect.core.util.DataRequestStatus
import com.symerex.client.connect.mobile.recordings.RecordingUsageFormatter
import com.symerex.client.connect.mobile.recordings.screens.ManageRecordingsFragment
import com.symerex.client.connect.mobile.recordings.screens.RecordedFragment
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.settings.recording.RecordingSettingsFragment
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import moviedetail.DetailsErrorConsumer
import moviedetail.MovieDetailViewModel
import moviedetail.RecommendationsConsumer
import movies2.DialogCallbacks
import movies2.MovieDetailsFragment
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import tilelist.ModuleSection

/**
 * Applies a LiveData update to the fragment; [caseId] selects which fragment and update it is.
 */
class FragmentUpdateObserver(
    val fragment: Fragment,
    val caseId: Int
) :
    Observer<Any?> {
    /**
     * Each branch starts with unchecked casts of fragment and value, so a mismatched pairing fails
     * at the first cast instead of being ignored.
     */
    override fun onChanged(value: Any?) {
        when (caseId) {
            0 -> {
                val playbackFragment = fragment as MobilePlaybackFragment
                val dmaSwitch = value as EpgDmaManager.EpgDmaSwitch
                val session = playbackFragment.getPlaybackItem()
                val contentData = session?.primaryContent
                // The alert path runs when the switch is OOM_TO_IM and the primary content is
                // missing or not playable, or, for any switch value, when isRestricted reports the
                // content as restricted; contentData is null when there is no session and is
                // passed to isRestricted as it is.
                if (dmaSwitch == EpgDmaManager.EpgDmaSwitch.OOM_TO_IM && !(contentData != null && PlaybackEligibility.canPlay(contentData))
                    || PlaybackEligibility.isRestricted(contentData)
                ) {
                    EventHub.getInstance().mediaStats
                        .setEndReason(MediaStats.EndReason.SYSTEM_INTERRUPT, "outofhome_restrictions")
                    val alertAction = x_2(playbackFragment, 24)
                    playbackFragment.stopPlaybackController()
                    val profileManager = playbackFragment.profileManager
                    // Comparing with true treats a null isUserRestrictedInOOH like false, so that
                    // case falls through to the switch-specific alert below.
                    if (profileManager.isUserRestrictedInOOH == true) {
                        profileManager.showNoOutOfHomeRightAlert()
                    } else {
                        val titleRes: Int
                        val messageRes: Int
                        // The ordinal, not the constant, picks the strings: ordinals 1, 2 and 3
                        // give out-of-home, out-of-market and in-market text, while any other
                        // ordinal returns without an alert even though playback was already
                        // stopped above.
                        when (dmaSwitch.ordinal) {
                            1 -> {
                                titleRes = R.string.out_of_home_alert_title
                                messageRes = R.string.out_of_home_alert_message
                            }
                            2 -> {
                                titleRes = R.string.out_of_market_alert_title
                                messageRes = R.string.out_of_market_alert_message
                            }
                            3 -> {
                                titleRes = R.string.in_market_alert_title
                                messageRes = R.string.in_market_alert_message
                            }
                            else -> return
                        }
                        val builder = SimpleAlertDialog.SimpleAlertBuilder()
                        builder.titleId = titleRes
                        builder.messageId = messageRes
                        // All three alert variants show the same error code, built from the "MED"
                        // prefix with subcode 22.
                        val errorCodeBuilder = ErrorCodeBuilder("MED")
                        errorCodeBuilder.subcode = 22
                        builder.code = errorCodeBuilder.describe()
                        builder.positiveButtonTextId = R.string.ok
                        // Back can cancel the dialog, but a touch outside it does not dismiss it.
                        builder.cancelable = true
                        builder.dismissOnTouchOutside = false
                        // Both the dismiss and close listeners are built on alertAction, the
                        // object created from the playback fragment before its controller was
                        // stopped.
                        builder.dismissListener = DismissHandler(alertAction, 1)
                        builder.closeListener = BaseAlertDialog.DismissListener(x_2(alertAction, 19)::onShowFailed)
                        builder.showListener = b0_2(dmaSwitch, 13)
                        builder.showWithoutActivity()
                    }
                }
            }
            1 -> {
                val recordingsFragment = fragment as ManageRecordingsFragment
                val meterModel = value as RecordingUsageFormatter
                // Only a fixed quota has hour figures to show; for any other quota type the meter
                // is made INVISIBLE, which keeps its layout space, rather than GONE.
                if (RecordingManager.quotaType == QuotaType.FIXED) {
                    val meterViews = recordingsFragment.headerViews
                    // When headerViews is null the update is dropped, and the meter stays as it
                    // was until a later emission arrives.
                    if (meterViews != null) {
                        meterViews.recordingMeter.visibility = View.VISIBLE
                        val usedText = meterViews.hoursUsedView
                        usedText.text = meterModel.getHoursUsed()
                        // requireContext throws if the fragment is detached when the value
                        // arrives.
                        usedText.setTextColor(meterModel.getHoursTextColor(recordingsFragment.requireContext()))
                        meterViews.hoursAllottedView.text = recordingsFragment.appComponent
                            .getFormattedString(R.string.recording_hour_allotted, meterModel.getHoursAllotted())
                    }
                } else {
                    val meterViews = recordingsFragment.headerViews
                    if (meterViews != null) {
                        meterViews.recordingMeter.visibility = View.INVISIBLE
                    }
                }
            }
            2 -> {
                val recordedFragment = fragment as RecordedFragment
                val model = value as RecordingsViewModel.RecordedData
                val sectionsController = recordedFragment.holder
                if (sectionsController != null) {
                    val sections = sectionsController.items
                    // Sections are cleared and the adapter notified first, so the old sections
                    // leave the screen before either the new sections or the empty state appear.
                    sections.clear()
                    sectionsController.adapter?.notifyDataSetChanged()
                    // Either list being non-empty adds both sections; for example, 3 series and 0
                    // movies still adds a movies section with an empty list.
                    if (model.movies.isNotEmpty() || model.series.isNotEmpty()) {
                        sectionsController.noDataView.visibility = View.GONE
                        sections.clear()
                        val seriesSection = ModuleSection(
                            recordedFragment.getString(R.string.recorded_series_section_title),
                            "",
                            "",
                            model.series,
                            "poster_horizontal"
                        )
                        val localizedStrings = recordedFragment.appComponent
                        // The constructor title comes from local resources, and displayTitle is
                        // then replaced by the string resolved through appComponent.
                        seriesSection.displayTitle =
                            localizedStrings.getResolvedString(R.string.manage_recordings_recorded_series_title)
                        // Series are added before movies, which fixes their order in the list.
                        sectionsController.addSeeAllSection(seriesSection, "recorded_series")
                        val moviesSection = ModuleSection(
                            recordedFragment.getString(R.string.recorded_movies_section_title),
                            "",
                            "",
                            model.movies,
                            "poster_horizontal"
                        )
                        moviesSection.displayTitle =
                            localizedStrings.getResolvedString(R.string.manage_recordings_recorded_movies_title)
                        sectionsController.addSeeAllSection(moviesSection, "recorded_movies")
                        sectionsController.adapter?.notifyDataSetChanged()
                    } else {
                        sectionsController.showEmptyState()
                    }
                }
            }
            3 -> {
                val menuFragment = fragment as MainMenuFragment
                val items = value as MutableList<com.symerex.client.connect.core.menu.MainNavDisplayItem>
                EventHub.getInstance().debug("d", "Main nav menu items updated")
                // Row 1 is replaced in place and only that one position is notified, so other rows
                // keep their state; rowsAdapter must already exist, or the !! throws.
                val rowsAdapter = menuFragment.rowsAdapter!!
                rowsAdapter.replace(1, MainNavRow(items))
                rowsAdapter.notifyArrayItemRangeChanged(1, 1)
                // In lite UX mode the recently watched row is never added; otherwise
                // recentRowAdded stops later menu updates from inserting it again.
                if (!(AppManager.appDependencies as ConnectComponentImpl).profileManager.isLiteUXMode
                    && !menuFragment.recentRowAdded
                ) {
                    menuFragment.recentRowAdded = true
                    menuFragment.recentRowsAdapter = ArrayObjectAdapter(menuFragment.rowsPresenter!!)
                    val title = (AppManager.appDependencies as ConnectComponentImpl).networkConfig
                        .getResolvedString(R.string.recently_watched_title_text)
                    val header = HeaderItem(0, title)
                    val recentRow = ListRow(header, menuFragment.recentRowsAdapter!!)
                    // The same row object is kept in adRow and inserted at index 2, directly after
                    // the nav row at index 1.
                    menuFragment.adRow = recentRow
                    menuFragment.rowsAdapter!!.add(2, recentRow)
                    // The header's content description reads the same resolved title as the header
                    // text.
                    recentRow.headerItem.contentDescription = (AppManager.appDependencies as ConnectComponentImpl).networkConfig
                        .getResolvedString(R.string.recently_watched_title_text)
                }
            }
            4 -> {
                val detailsFragment = fragment as MovieDetailsFragment
                val result = value as MovieDetailViewModel.MovieDetailResult?
                if (result != null) {
                    // Status is matched by ordinal: 0 takes the loaded path, 1 a missing network
                    // and 2 a request error; every non-null result, whatever its status, then
                    // hides the spinner.
                    when ((result.status as DataRequestStatus).ordinal) {
                        0 -> {
                            val loaded = result.data as ContentData
                            detailsFragment.contentData = loaded
                            // Empty content shows the no-results view but, like non-empty content,
                            // still goes on to request related titles and update current content.
                            if (loaded.isEmpty()) {
                                detailsFragment.view!!.findViewById<View>(R.id.details_no_results)!!.visibility =
                                    View.VISIBLE
                            } else {
                                val detailsAdapter = detailsFragment.detailsAdapter
                                val infoBuilder = MovieInfoModel.Builder(detailsFragment.contentData)
                                infoBuilder.setClickContext(app.tasks3.ContentClickContext(detailsFragment.network))
                                (detailsAdapter as androidx.leanback.widget.SparseArrayObjectAdapter).set(0, MovieInfoModel(infoBuilder))
                                detailsFragment.currentContent = detailsFragment.contentData
                            }
                            val viewModel = detailsFragment.viewModel
                            val data = detailsFragment.contentData
                            // Related titles load on the io scheduler and are delivered on the
                            // main thread to the recommendations consumer, or to the error
                            // consumer on failure.
                            val related = RelatedContentLoader().loadRelated(data)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                            val observer = ConsumerSingleObserver(
                                RecommendationsConsumer<List<ContentData>>(viewModel),
                                DetailsErrorConsumer(viewModel)
                            )
                            related.subscribe(observer)
                            // The observer is a Disposable, so keeping it on the view model as
                            // detailsSubscription leaves a handle for cancelling the request.
                            viewModel.detailsSubscription = observer
                            // Current content is reported only while a player controller exists,
                            // and the recording details only when the fragment has arguments.
                            if (detailsFragment.playerController != null) {
                                EventHub.getInstance().currentContent.updateContentData(detailsFragment.contentData)
                                if (detailsFragment.arguments != null) {
                                    val recordingId = detailsFragment.arguments!!.getString("recordingid")
                                    // For example, an INDIVIDUAL_RECORDING gives "recording"
                                    // whatever the arguments say; otherwise a "recordingtype"
                                    // argument of "catchup" gives "catchup", and any other or
                                    // missing value gives an empty string.
                                    val recordingType =
                                        if (detailsFragment.contentType == ContentData.Type.INDIVIDUAL_RECORDING) "recording"
                                        else if ("catchup" == detailsFragment.arguments!!.getString("recordingtype")) "catchup"
                                        else ""
                                    EventHub.getInstance().currentContent.update(recordingId, false, recordingType)
                                }
                            }
                        }
                        // A network failure uses the fragment's own dialog, while other errors
                        // build an ErrorAlert whose retry goes through DialogCallbacks.
                        1 -> detailsFragment.showNetworkErrorDialog("b" + ": no network available")
                        2 -> {
                            val message = "b" + ": get details error: " + result.throwable
                            val alert = ErrorAlert.Builder(message)
                            alert.setRetryListener(DialogCallbacks(detailsFragment))
                            alert.checkNetworkError(detailsFragment.context)
                            alert.showWithoutActivity()
                        }
                    }
                    (detailsFragment.tvController as TvControllerFragment).hideSpinner()
                }
            }
            else -> {
                // Any caseId outside 0 to 4, including a negative one, lands here; rows are
                // rebuilt only while tab 2 is selected, so an update that arrives while another
                // tab is showing leaves tab 2 as it was.
                val settingsFragment = fragment as RecordingSettingsFragment
                if (settingsFragment.tabPresenter.selectedTab == 2) {
                    settingsFragment.populateRows(2)
                }
            }
        }
    }
}
