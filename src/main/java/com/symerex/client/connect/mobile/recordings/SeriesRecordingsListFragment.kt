/*
 * Lists the recorded or scheduled episodes of one series and offers series-wide recording actions
 * from the options menu. Arguments are read in onCreateView; onViewCreated builds the list,
 * presenter and action handler; initViews creates a SeriesRecordingHelper from refId and hands it
 * to the presenter. loadSeriesRecordings runs the model's load off the main thread and returns the
 * episodes to onRecordingsLoaded, which rebuilds the adapter's modules. Actions started from the
 * menu or from an episode's action dialog report back through refreshAction, which reloads the
 * list, and setRefreshing stores whether a series recording exists and rebuilds the menu.
 */
package com.symerex.client.connect.mobile.recordings

import com.adobe.mobile.Analytics
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ActivityEventHandler
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.models.EpisodeInfoModel
import com.symerex.client.connect.core.recording.RecordingListener
import com.symerex.client.connect.core.recording.SeriesRecordingHelper
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.mobile.details.seriesepisode.BaseDetailsFragment
import com.symerex.client.connect.mobile.playback.MobileZaldaFen
import com.symerex.client.rest.RestUtil
import app.connect.component.ConnectComponentImpl
import app.deeplink.DeepLinkUrls
import app.dialog.ErrorAlertDialog
import app.errors.ErrorCodeBuilder
import modules.ModuleAdapter
import modules.ModuleCallback
import modules.PresenterItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.ArrayList

class SeriesRecordingsListFragment : BaseDetailsFragment(), RecordingsView, ModuleCallback {

    private lateinit var seriesRecordingsListPresenter: RecordingListPresenter
    private lateinit var moduleAdapter: ModuleAdapter<*>
    private lateinit var model: SeriesRecordingHelper
    private lateinit var modules: ArrayList<PresenterItem<*, *>>
    private lateinit var noResultsTextView: TextView
    private lateinit var recordingActionHandler: ActivityRecordingActionHandler
    /**
     * Only setRefreshing changes this flag, and it decides which series items the options menu
     * shows.
     */
    private var isSeriesRecording: Boolean = false
    /**
     * Series reference from the ref_id argument. It stays empty when the arguments or the key are
     * missing, and initViews builds the model from it.
     */
    private var refId: String = ""
    var isScheduledRecording: Boolean = false
    private lateinit var seriesEpisodeCountAndHoursText: TextView

    // Reloads the recordings once a recording action has been handled
    private val refreshAction = object : RecordingListener {
        // Reloads whatever code or changed say, so even an action that changed nothing triggers a
        // fresh load.
        override fun onRecordingStateChanged(code: Int, changed: Boolean) {
            loadSeriesRecordings()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val args = arguments
        // Missing arguments leave refId empty and isScheduledRecording false.
        args?.let {
            refId = args.getString("ref_id") ?: ""
            args.getString("ref_type")
        }
        args?.let {
            isScheduledRecording = args.getBoolean("is_scheduled_recording", false)
        }
        return inflater.inflate(R.layout.series_recordings_list_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        updateTitle("")
        // recyclerView and spinner are inherited fields. The !! makes a layout without these ids
        // fail here with a NullPointerException.
        recyclerView = view.findViewById(R.id.details_recycler_view)!!
        spinner = view.findViewById(R.id.details_spinner)!!
        spinner.visibility = View.VISIBLE

        recyclerView.layoutManager = LinearLayoutManager(activity)
        modules = ArrayList()
        moduleAdapter = ModuleAdapter(modules, activity)
        recyclerView.adapter = moduleAdapter
        noResultsTextView = view.findViewById(R.id.recording_no_result)!!
        seriesEpisodeCountAndHoursText = view.findViewById(R.id.series_episode_count_and_hours)!!

        // The presenter receives the Boolean value read in onCreateView, so later changes to
        // isScheduledRecording do not reach it.
        seriesRecordingsListPresenter = RecordingListPresenter(isScheduledRecording, this)
        recordingActionHandler = ActivityRecordingActionHandler(requireActivity(), this)

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_recording_options, menu)

        // With a series recording, the start item is hidden. Without one, the options and cancel
        // items are hidden and start remains.
        if (isSeriesRecording) {
            menu.findItem(R.id.start_series_recording).isVisible = false
        } else {
            menu.findItem(R.id.recording_options).isVisible = false
            menu.findItem(R.id.cancel_series_recording).isVisible = false
        }

        // Delete-all appears only for recorded lists, not scheduled ones, whose adapter reports at
        // least one item. A null adapter counts as 0.
        val itemCount = recyclerView.adapter?.itemCount ?: 0
        if (!isScheduledRecording && itemCount > 0) {
            menu.findItem(R.id.delete_all_recordings).isVisible = true
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            // Up navigation opens the manage-recordings path and passes FLAG_ACTIVITY_CLEAR_TOP
            // with it.
            androidx.appcompat.widget.j_2.openDeepLink(
                requireActivity(),
                DeepLinkUrls.buildPathWithQuery(DeepLinkUrls.appContext.getString(R.string.path_manage_recordings), null),
                Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return true
        } else if (id == R.id.start_series_recording || id == R.id.recording_options) {
            // ui is assigned in ActivityRecordingActionHandler's init block, so the !! holds once
            // onViewCreated has built the handler.
            recordingActionHandler.ui!!.recordContent(model.seriesContent, refreshAction)
            (activity as ActivityEventHandler).logScreenView("Series Recording Actions")
            return true
        } else if (id == R.id.cancel_series_recording) {
            val series = model.seriesContent
            // Without series content there is nothing to cancel, but the item is still reported as
            // handled.
            if (series != null) {
                recordingActionHandler.removeRecording(series, false, refreshAction)
            }
            return true
        } else if (id == R.id.delete_all_recordings) {
            // FinishActivityCallback with a nonzero index finishes the activity only when the
            // callback reports changed as true.
            recordingActionHandler.showDeleteAllDialog(model, FinishActivityCallback(this, 1))
            return true
        } else {
            // Every other item logs a page built from the list type and the series title, then
            // defers to the base handler. For example, a scheduled series titled Alpha logs Series
            // Recording Actions/Scheduled/Alpha.
            val dataDispatcher = activity as ActivityEventHandler
            val analyticsPage: String
            if (isScheduledRecording) {
                analyticsPage = String.format("Series Recording Actions/Scheduled/%s", model.title)
            } else {
                analyticsPage = String.format("Series Recording Actions/Recorded/%s", model.title)
            }
            dataDispatcher.logScreenView(analyticsPage)
            return super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        // Publishes the series as current content before the base resume runs. This reads model
        // directly, so initViews must already have run.
        val contentInfo = EventHub.getInstance().currentContent
        contentInfo.updateContentData(model.seriesContent)
        super.onResume()
        loadSeriesRecordings()
    }

    override fun onPause() {
        val contentInfo = EventHub.getInstance().currentContent
        // Clears the published content while this screen is paused.
        contentInfo.updateContentData(null)
        super.onPause()
    }

    override fun onNavigateTo(source: String) {
        // Each navigation builds a new helper, so episodes are loaded into a fresh model rather
        // than the previous one.
        initViews()
        loadSeriesRecordings()
    }

    override fun initViews() {
        noResultsTextView.visibility = View.GONE

        val refId = refId
        val appDependencies = AppManager.appDependencies as ConnectComponentImpl
        // The app dependencies must be a ConnectComponentImpl or this cast throws. The presenter
        // then loads through this new model.
        model = SeriesRecordingHelper(
                refId,
                appDependencies.onDemandRepositoryProvider.get(),
                appDependencies.guideApiProvider.get(),
                appDependencies.recordingManager,
                appDependencies.networkConfig)
        seriesRecordingsListPresenter.model = model
    }

    /** Starts over with a fresh series model, so the next load reads everything anew. */
    fun resetState() {
        initViews()
    }

    fun loadSeriesRecordings() {
        // Calls made before initViews has created the model do nothing.
        if (::model.isInitialized) {
            val presenter = seriesRecordingsListPresenter
            presenter.view.hide()
            // Disposing the previous subscription drops any load still in flight, so only the
            // newest load can deliver episodes to the view.
            presenter.subscription?.dispose()
            presenter.subscription = null
            val load: Completable
            // The presenter's sortEnabled flag picks which model call produces the Completable.
            // The success callback reads model.episodes in either case.
            if (presenter.sortEnabled) {
                load = presenter.model.refreshRecordings()
            } else {
                load = presenter.model.recordSeries()
            }

            // The work runs on the io scheduler, and both callbacks run on the main thread, where
            // they touch views.
            presenter.subscription = load
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Action {
                        presenter.view.hide()
                        presenter.view.onRecordingsLoaded(presenter.model.episodes)
                        // Clearing the field marks that no load is in flight.
                        presenter.subscription = null
                    }, Consumer {
                        presenter.view.hide()
                        presenter.view.onError(it)
                    })
        }
    }

    override fun onDestroyView() {
        // Disposing here keeps a pending load from calling back into views that are being
        // destroyed.
        seriesRecordingsListPresenter.subscription?.dispose()
        seriesRecordingsListPresenter.subscription = null
        super.onDestroyView()
    }

    override fun onRecordingsLoaded(recordingEpisodes: List<ContentData>?) {
        setSpinnerVisible(false)
        // The title string is formatted with the series title, using the scheduled or the recorded
        // variant.
        val title = getString(if (isScheduledRecording)
                                  R.string.series_scheduled_recording_details_title
                              else
                                  R.string.series_recording_details_title,
                              model.title)
        updateTitle(title)
        val dataDispatcher = EventHub.getInstance().currentContent
        dataDispatcher.updateSeriesData(model.seriesContent)
        Analytics.trackState(getPageName(), null)
        // A null list leaves the current rows untouched; an empty or filled list replaces them
        // all.
        if (recordingEpisodes != null) {
            modules.clear()
            if (recordingEpisodes.isEmpty()) {
                val networkConfig = (AppManager.appDependencies as ConnectComponentImpl).networkConfig
                // The empty-state message replaces {SERIES_TITLE} with the series title, and the
                // episode count line is hidden.
                this.noResultsTextView.text = networkConfig.getStringWithReplacements(
                        R.string.recorded_episode_empty_state_message, ImmutableMap.ofOne("{SERIES_TITLE}", model.title))
                this.noResultsTextView.visibility = View.VISIBLE
                this.seriesEpisodeCountAndHoursText.visibility = View.GONE
            } else {
                this.noResultsTextView.visibility = View.GONE
                for (episode in recordingEpisodes) {
                    // This local model is the per-episode view model and shadows the
                    // SeriesRecordingHelper field inside the loop.
                    val model = EpisodeInfoModel(episode)
                    val binder = RecordingEpisodeBinder(isScheduledRecording).also {
                        // Setting this fragment as the listener routes row events to
                        // onItemUpdated.
                        it.listener = this
                    }
                    modules.add(PresenterItem(model, binder))
                }
            }
            // A full notify matches the rebuild of the whole module list.
            moduleAdapter.notifyDataSetChanged()
        }
    }

    override fun onError(t: Throwable?) {
        if (t != null) {
            // When a diagnostic code is present, the alert carries a NET error code whose subcode
            // is that code as an integer; without one the code is null. A null throwable gets a
            // generic data-error alert instead.
            val status = RestUtil.diagnosticCode(t)
            val error: String? = status?.let {
                with(ErrorCodeBuilder("NET")) {
                    subcode = it.toInt()
                    recordError(t)
                    describe()
                }
            }
            ErrorAlertDialog.ErrorAlertBuilder(t).let {
                it.setCode(error)
                it.showWithoutActivity()
            }
        } else {
            ErrorAlertDialog.ErrorAlertBuilder(ErrorType.DATA_ERROR).showWithoutActivity()
        }
    }

    override fun onRefresh() {
        //Unsupported
    }

    override fun setRefreshing(refreshing: Boolean) {
        // The flag passed here is stored as isSeriesRecording. Invalidating the menu makes
        // onCreateOptionsMenu run again with the new visibility.
        isSeriesRecording = refreshing
        requireActivity().invalidateOptionsMenu()
    }

    override fun getPageName(): String {
        return if (isScheduledRecording) {
            "Series Recording Details/Scheduled"
        } else "Series Recording Details/Recorded"
    }

    override fun showMessage(message: String) {
        // Makes the episode count line visible again and copies the text into its content
        // description for screen readers.
        seriesEpisodeCountAndHoursText.visibility = View.VISIBLE
        seriesEpisodeCountAndHoursText.text = message
        seriesEpisodeCountAndHoursText.contentDescription = message
    }

    override fun onItemUpdated(itemUpdateType: Int, data: Any?) {
        // Type 2 opens the recording actions bottom sheet, wired to the shared handler and
        // refreshAction. Type 5 starts playback of the episode, and other types are ignored. In
        // both handled cases, data must be ContentData.
        if (itemUpdateType == 2) {
            val contentData = data as ContentData
            RecordingActionsDialog().let {
                it.contentData = contentData
                it.recordingActions = recordingActionHandler
                it.refreshAction = refreshAction
                it.show(requireActivity().supportFragmentManager, "actions_bottom_dialog_fragment")
            }
        } else if (itemUpdateType == 5) {
            val contentData = data as ContentData
            MobileZaldaFen.resolvePlayback(activity, contentData, null, true)
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
