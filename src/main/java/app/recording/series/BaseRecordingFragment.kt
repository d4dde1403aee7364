/*
 * Base for TV screens that list series or episode recordings: a header with title, hour summary
 * and set-series, stop, options and delete-all buttons sits above a child grid fragment of
 * recording rows. onCreate builds the scheduler and presenter and subscribes to recording updates.
 * onViewCreated places the grid, binds the header views and then hands off to the subclass's
 * setupViews. applyContentData must run before refreshButtons or the record key, because both read
 * the SeriesRecordingHelper it builds. Subclasses supply the child fragment tag and may override
 * onKeyEvent, refreshButtons and stopRecording.
 */
package app.recording.series

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.RowPresenter
import app.connect.component.ConnectComponentImpl
import app.mainmenu.TvBaseFragment
import app.ui.rows.ContentTypeMapper
import app.tv.browse2.ContentDataItem
import app.tvdetails.VerticalGridFragment
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingListener
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.SeriesRecordingHelper
import com.symerex.client.connect.core.recording.SeriesRecordingState
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsRepository
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.AlertUtils
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.settings.recording.RecordingListPresenter
import com.symerex.client.connect.tv.settings.recording.SeriesRecordOptionsFragment
import com.symerex.client.connect.tv.settings.recording.TVRecordingManagerImpl
import com.symerex.client.connect.tv.settings.recording.TVRecordingManagerWrapper
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.disposables.Disposable

/**
 * A class representing the base fragment that has a list of series / episode recordings
 *
 */
abstract class BaseRecordingFragment : TvBaseFragment() {

    companion object {

        const val DEFAULT_VALUE = 0

    }

    /**
     * Context captured when the view is created
     */
    @JvmField
    var hostContext: Context? = null

    /**
     * Program title
     */
    lateinit var titleView: TextView

    /**
     * Hour title
     */
    lateinit var hourTitleView: TextView

    /**
     * Message when there are no recordings
     */
    lateinit var noResultView: TextView

    /**
     * button to delete all recordings
     */
    lateinit var deleteAllButton: AnimatedButton

    /**
     * Button with "set series" title
     */
    lateinit var setSeriesButton: AnimatedButton

    /**
     * Button with "stop" title
     */
    lateinit var stopButton: AnimatedButton

    /**
     * Button with "options" title
     */
    lateinit var optionButton: AnimatedButton

    /**
     * Scheduler recording
     */
    lateinit var scheduler: TVRecordingManagerWrapper

    /**
     * Recording presenter
     */
    lateinit var presenter: TVRecordingManagerImpl

    /**
     * Extra divider line
     */
    lateinit var divider: View

    /**
     * Header layout containing details
     */
    lateinit var detailsHeader: LinearLayout

    /**
     * Subscription to recording updates
     */
    @JvmField
    var subscription: Disposable? = null

    /**
     * Recording status
     */
    lateinit var recordingStatus: SeriesRecordingHelper

    /**
     * Content title
     */
    @JvmField
    var contentTitle: String? = null

    /**
     * Content data to be displayed
     */
    lateinit var contents: List<ContentData>

    /**
     * Child grid that shows the rows; it is created again only when onViewCreated finds no tagged
     * child or no adapter yet.
     */
    protected lateinit var resultsFragment: VerticalGridFragment
    /**
     * Holds the row items; its size decides whether the D-pad down key can select a first row.
     */
    lateinit var adapter: ArrayObjectAdapter
    /**
     * Copied into rowPresenter.mode when the grid is built, so it must be set before the view is
     * created to have any effect.
     */
    @JvmField
    var rowIndex = 0
    /**
     * Built together with the grid and reused to select the first row from the key handler.
     */
    lateinit var rowPresenter: RecordingListPresenter

    /**
     * Recording listener
     */
    @JvmField
    var recordingListener: RecordingListener? = null

    /**
     * Set true by the update subscription when an update arrives while the fragment has no view,
     * so the refresh can be done once a view exists.
     */
    @JvmField
    var pendingRefresh = false

    /**
     * Tag under which the grid fragment is placed and later found in childFragmentManager; it must
     * stay the same for one screen across re-creation.
     */
    protected abstract fun getFragmentTag(): String

    /**
     * Runs last in onViewCreated, after every header view is bound and the grid is attached.
     */
    protected abstract fun setupViews()

    /**
     * Final, so subclasses cannot change the header-to-list D-pad move; every other key reaches
     * the parent handler.
     */
    final override fun handlePlaybackKeyDown(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            // move focus from the header buttons down to the first recording row
            val businessProvider = AppManager.mainController
            // Skipped while voice-over announcing is on, so then the parent handles the down key.
            if (!businessProvider.getVoiceOver().isAnnounceEnabled && event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN &&
                (setSeriesButton.hasFocus() || stopButton.hasFocus() || optionButton.hasFocus() || deleteAllButton.hasFocus())) {
                // With an empty adapter no row is selected, but the key is still consumed below,
                // so focus stays on the header.
                if (adapter.size() > 0) {
                    val holder = resultsFragment.getRowViewHolder(0)
                    val headerHolder = rowPresenter.getRowViewHolder(holder)
                    rowPresenter.setRowViewSelected(holder, true)
                }
                return true
            }
        }
        // All other keys are passed on, and the parent's result is returned to the caller.
        return super.handlePlaybackKeyDown(event)
    }

    override fun handleKeyUp(event: KeyEvent): Boolean {
        when (event.keyCode) {
            // RECORD is always consumed here, whether it leads to the toast or to the options
            // screen.
            KeyEvent.KEYCODE_MEDIA_RECORD -> {
                if (recordingStatus.isRecorded) {
                    val networkConfig = (AppManager.appDependencies as ConnectComponentImpl).networkConfig
                    val msg = networkConfig.getResolvedString(R.string.program_is_already_being_recorded)
                    ToastHelper.show(
                            (presenter.host as FragmentNavigator).activity,
                            msg)
                } else {
                    openSeriesOptions()
                }
                return true
            }
        }
        // Any other key goes to onKeyEvent, which by default is the parent's key-up handling, so
        // an override that does not call it replaces that handling.
        return onKeyEvent(event)
    }

    /** Key up after the record key check; subclasses act on BACK first, then this base handling runs. */
    open fun onKeyEvent(event: KeyEvent): Boolean = super.handleKeyUp(event)

    fun applyContentData(data: ContentData) {
        // Replaces any earlier helper, so calling this again for new content changes what
        // refreshButtons and the record key report.
        recordingStatus = SeriesRecordingHelper(
            data.groupKey,
            (AppManager.appDependencies as ConnectComponentImpl).onDemandRepositoryProvider.get(),
            (AppManager.appDependencies as ConnectComponentImpl).guideApi.get(),
            (AppManager.appDependencies as ConnectComponentImpl).recordingManager,
            (AppManager.appDependencies as ConnectComponentImpl).networkConfig)

        // getSubtitle(), as the Java readers call it: it falls back to the series name, the field is null for a series.
        contentTitle = data.getSubtitle()
    }

    /**
     * Show no result tag views
     *
     * @param visible
     */
    fun setNoResultVisible(visible: Boolean) {
        // The accessibility flags here and below make a screen reader take either the no-result
        // message or the grid, never both: the grid is hidden from it while the message shows and
        // goes back to AUTO otherwise.
        noResultView.visibility = if (visible) View.VISIBLE else View.GONE
        noResultView.importantForAccessibility = if (visible) View.IMPORTANT_FOR_ACCESSIBILITY_YES else View.IMPORTANT_FOR_ACCESSIBILITY_NO
        resultsFragment.gridView.importantForAccessibility = if (visible) View.IMPORTANT_FOR_ACCESSIBILITY_NO else View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
    }

    /**
     * Needs applyContentData, contents and the bound views first; it reads lateinit fields that
     * throw if they are still unset.
     */
    open fun refreshButtons() {

        hourTitleView.visibility = View.VISIBLE
        hourTitleView.text = recordingStatus.recordedSummary
        // Recorded shows stop and options; not recorded shows only set series.
        if (recordingStatus.isRecorded) {
            setSeriesButton.visibility = View.GONE
            stopButton.visibility = View.VISIBLE
            optionButton.visibility = View.VISIBLE
            // Listeners are set again on each refresh and replace the earlier ones, so repeated
            // refreshes do not stack handlers.
            stopButton.setOnClickListener { stopRecording() }
            optionButton.setOnClickListener { openSeriesOptions() }
        } else {
            stopButton.visibility = View.GONE
            optionButton.visibility = View.GONE
            setSeriesButton.visibility = View.VISIBLE
            setSeriesButton.setOnClickListener { openSeriesOptions() }
        }
        // Driven by contents, not by the adapter, so contents must match what the grid shows.
        setNoResultVisible(StringUtils.isEmpty(contents))
    }

    fun openSeriesOptions() {
        if (ClientUtils.isDeviceSupported()) {
            AlertUtils.showDisasterRecoveryAlert()
            return
        }

        // series options need the series content
        val seriesContent = recordingStatus.seriesContent ?: return

        val recordingHelper = SeriesOptionsRepository(AppManager.appDependencies!!)
        val model = SeriesRecordingState(seriesContent, recordingHelper)

        val ctx = this.hostContext
        val config = (AppManager.appDependencies as ConnectComponentImpl).networkConfig
        // The options screen gets the same recordingListener as the row presenter and
        // stopRecording, so its results go to one place.
        val recordOptionsFragment = SeriesRecordOptionsFragment().also {
            it.model = model
            it.recordActionCallback = recordingListener
        }
        (uiFragmentInterface as FragmentNavigator).pushUIFragment(recordOptionsFragment, true)
    }
    open fun stopRecording() {
        if (ClientUtils.isDeviceSupported()) {
            AlertUtils.showDisasterRecoveryAlert()
            return
        }

        // Removal goes through the scheduler built in onCreate and reports to the same
        // recordingListener as the rows.
        scheduler.removeRecording(recordingStatus.seriesContent!!, false, recordingListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handlesKeys = true
        // Built before any view exists, because onViewCreated passes it to the row presenter.
        scheduler = TVRecordingManagerWrapper(getContext(), uiFragmentInterface, tvController)
        // Lives from onCreate to onDestroy, so it spans times when the view is gone, such as while
        // the fragment is on the back stack.
        subscription = RecordingManager.recordingUpdates().subscribe {
            // refresh once the view exists, otherwise remember to do it later
            if (view == null) {
                pendingRefresh = true
            } else {
                refreshButtons()
            }
        }
        // Used by the record key to reach the host activity for the toast.
        presenter = TVRecordingManagerImpl(
            getContext(), uiFragmentInterface, tvController)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        val view = inflater.inflate(R.layout.recordings_layout, container, false)
        hostContext = context
        return view
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy so no update can call refreshButtons on a destroyed
        // fragment.
        if (subscription != null && !subscription!!.isDisposed()) {
            subscription!!.dispose()
        }
        super.onDestroy()
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val fragTag = getFragmentTag()
        // A new instance finds the restored child fragment but has no row presenter or adapter,
        // so it builds and places them again; a view re-created from the back stack keeps its own.
        if (childFragmentManager.findFragmentByTag(fragTag) == null || !::adapter.isInitialized) {
            resultsFragment = VerticalGridFragment()

            val rowPresenterSelector = ClassPresenterSelector().also {
                // Takes scheduler and recordingListener as they are now, so a listener assigned
                // after the view is created never reaches the rows.
                rowPresenter =
                    RecordingListPresenter(uiFragmentInterface, tvController, scheduler, recordingListener)
                rowPresenter.mode = rowIndex

                // Only ContentDataItem has a presenter, so the adapter must hold ContentDataItem
                // objects.
                it.addClassPresenter(ContentDataItem::class.java, rowPresenter)
                checkNotNull(it)
            }
            adapter = ArrayObjectAdapter(rowPresenterSelector).also {
                resultsFragment.setAdapter(it)
            }

            childFragmentManager.beginTransaction().apply {
                replace(R.id.recording_list_frag_container, resultsFragment, fragTag)
                // commitNow attaches the grid at once, so it exists before the views are bound and
                // setupViews runs.
                commitNow()
            }
        }

        // find views
        titleView = view.findViewById(R.id.episode_recording_header_title)!!
        noResultView = view.findViewById(R.id.recording_no_result)!!
        hourTitleView = view.findViewById(R.id.recorded_hour_title)!!
        setSeriesButton = view.findViewById(R.id.episode_recording_header_set_series)!!
        optionButton = view.findViewById(R.id.episode_recording_header_option)!!
        stopButton = view.findViewById(R.id.episode_recording_header_stop)!!
        deleteAllButton = view.findViewById(R.id.episode_recording_header_delete_all)!!
        divider = view.findViewById(R.id.divider)!!

        detailsHeader = view.findViewById(R.id.recording_details_header)!!

        // Makes delete-all reachable by the D-pad; it is one of the four header buttons from which
        // the down key moves into the list.
        deleteAllButton.isFocusable = true

        setupViews()
    }
}
