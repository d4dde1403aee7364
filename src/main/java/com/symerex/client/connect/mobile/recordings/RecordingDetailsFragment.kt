/*
 * Shows the details of one recording, loaded by the reference id passed in the fragment arguments,
 * with play, record, info and dismiss buttons. onCreate builds contentData from the stored
 * recording and subscribes to updates that replace it when they match. onViewCreated binds the
 * buttons. onStart rebuilds their state from contentData, or shows a not-found alert when
 * contentData is null. onResume and onPause publish and clear the current content in EventHub, and
 * onDestroy disposes the update subscription.
 */
package com.symerex.client.connect.mobile.recordings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import app.connect.component.ConnectComponentImpl
import app.dialog.BaseAlertDialog
import app.dialog.SimpleAlertDialog
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.datasources.DataSourceSingletons
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.PlaybackEligibility
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.recording.RecordingView
import com.symerex.client.util.StringUtils
import com.symerex.client.connect.mobile.playback.MobileZaldaFen
import com.symerex.client.connect.mobile.util.ContentInfoOverlay
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Shows the details of a movie recording, with play, record and info actions.
 */
class RecordingDetailsFragment(private val delegate: RecordingView) : Fragment() {
    @JvmField
    var refId: String? = null
    @JvmField
    var programId: String? = null
    @JvmField
    var contentTitle: String? = null
    lateinit var recordButton: Button
    lateinit var playMovieButton: Button
    lateinit var movieInfoButton: Button
    @JvmField
    var contentData: ContentData? = null
    lateinit var dismissButton: ImageButton
    /**
     * Assigned only when onCreate runs while an activity is attached; onStart reads it whenever
     * contentData is non-null.
     */
    lateinit var recordButtonPresenter: RecordingPresenterFactory
    var isRecorded: Boolean = false
    private var recordingSubscription: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.mobile_movies_recording_details, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        refId = arguments?.getString("mRefId")

        activity?.let {
            recordButtonPresenter = RecordingPresenterFactory(it, delegate)
        }

        loadContentData()
    }

    override fun onDestroy() {
        recordingSubscription?.dispose()
        super.onDestroy()
    }

    override fun onPause() {
        // Leaves the hub with no content from this screen while the fragment is paused.
        EventHub.getInstance().currentContent.updateContentData(null)
        super.onPause()
    }

    override fun onResume() {
        // Publishes contentData again, because an update may have replaced it since the last
        // pause.
        EventHub.getInstance().currentContent.updateContentData(contentData)
        super.onResume()
    }

    override fun onStart() {
        super.onStart()

        // Every button starts hidden, so each start sets visibility only from the current
        // contentData.
        playMovieButton.visibility = View.GONE
        recordButton.visibility = View.GONE
        movieInfoButton.visibility = View.GONE

        val data = contentData
        if (data != null) {
            val canPlay = PlaybackEligibility.canPlay(data)
            if (canPlay) {
                playMovieButton.visibility = View.VISIBLE
                // Reads out the button text, the title and the resolved recording string together.
                // The cast assumes appDependencies is a ConnectComponentImpl.
                playMovieButton.contentDescription = StringUtils.join(
                        playMovieButton.text,
                        contentData?.title,
                        (AppManager.appDependencies as ConnectComponentImpl).networkConfig.getResolvedString(R.string.accessibility_recording)
                )
                playMovieButton.setOnClickListener {
                    onPlayMovie()
                }
            }

            contentData?.let {
                recordButtonPresenter.bind(
                    recordButton,
                    it,
                    3) { _, _ -> activity?.finish() }
            }

            movieInfoButton.visibility = View.VISIBLE
            movieInfoButton.setOnClickListener {
                onDetails()
            }

            dismissButton.setOnClickListener {
                activity?.finish()
            }
        } else {
            // contentData is null when no recording was found for refId, or when a matching
            // update's id found no stored recording.
            showRecordingNotFoundAlert()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // programId is set by loadContentData in onCreate, so this runs only when a recording with
        // a program_id was found.
        programId?.let {
            RecordingManager
                    .loadProgramRecordingState(it)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(RecordingDataConsumer<Any>(this), DataSourceSingletons.LIST_FLATTENER)
        }

        val details_spinner = view.findViewById<ProgressBar>(R.id.details_spinner)
        dismissButton = view.findViewById(R.id.dismiss_button)!!
        playMovieButton = view.findViewById(R.id.movie_recording_details_play_button)!!
        recordButton = view.findViewById(R.id.movie_recording_details_delete_button)!!
        movieInfoButton = view.findViewById(R.id.movie_recording_details_info_button)!!
    }

    fun loadContentData() {
        // Example: a known refId fills contentData, programId and contentTitle from the recording,
        // while an unknown refId leaves all three null.
        refId?.let { refId ->
            RecordingUtils.getRecording(refId)?.let { recording ->
                contentData = ContentDataFactory.fromRecording(recording).also { data ->
                    programId = data.recording?.program_id
                    contentTitle = data.sharedRefId
                }

                isRecorded = RecordingUtils.isUpcomingRecording(recording);
            }
        }

        // No observeOn is applied, so the lambda runs on whichever thread emits the update.
        recordingSubscription = RecordingManager
                .recordingUpdates()
                .subscribe { data ->
                    if (programId == data.recording?.program_id || contentTitle == data.sharedRefId) {
                        val id = data.recording?.id
                        if (id != null) {
                            // Reads the stored recording again by id. The buttons show the new
                            // value only at the next onStart.
                            contentData = RecordingUtils.getRecording(id)?.let {
                                ContentDataFactory.fromRecording(it)

                            }
                        }
                    }
                }
    }

    // Handle the event where we try to display the Recording details but the Recording has been deleted
    fun showRecordingNotFoundAlert() {
        // Clears any pending alert before this one is queued.
        BaseAlertDialog.clearPending()
        val builder = SimpleAlertDialog.SimpleAlertBuilder().apply {
            titleId = R.string.rec_not_found_alert_title
            messageId = R.string.movie_rec_not_found_alert_msg
            positiveButtonTextId = R.string.ok
            closeListener = BaseAlertDialog.DismissListener {
                activity?.finish()
            }
        }
        // Closing the alert finishes the activity if one is still attached.
        builder.showWithoutActivity()
    }

    protected fun onPlayMovie() {
        // Blocks repeated taps. RecordingDetailsPlaybackCallback makes the button clickable again
        // on error and finishes the activity on success.
        playMovieButton.isClickable = false
        contentData?.let {
            MobileZaldaFen.resolvePlayback(activity, it, RecordingDetailsPlaybackCallback(this), false)
        }
    }

    private fun onDetails() {
        // This is reached only from a click, when the fragment has a context and a view, so the
        // require calls do not throw.
        ContentInfoOverlay.INSTANCE.showContentInfo(requireContext(), contentData, requireView())
    }
}
