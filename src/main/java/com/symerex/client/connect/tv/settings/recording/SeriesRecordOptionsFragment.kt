/*
 * Drives the TV screen for creating and editing series recordings. onCreate builds a
 * TVRecordingManagerWrapper. onViewCreated attaches the options presenter to that wrapper's
 * handler with a SeriesOptionsActions navigator, binds RecordOptionsViews, then hides the options
 * and shows a spinner while model.loadOptions runs. On success the spinner goes away and the
 * options are shown and refreshed; on failure the error goes to ChannelErrorHandler. The caller
 * sets model before the view is created, and onDestroyView disposes the load.
 */
package com.symerex.client.connect.tv.settings.recording

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.mainmenu.MainNavDialogFragment
import app.mainmenu.TvBaseFragment
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.recording.IndexSelectionListener
import com.symerex.client.connect.core.recording.PostRollSettingsModel
import com.symerex.client.connect.core.recording.RecordingListener
import com.symerex.client.connect.core.recording.SeriesRecordingState
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsNavigator
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsPresenter
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptionsPresenter
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsView
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.ui.AnimatedTextView
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.TvControllerFragment
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver

/**
 * Fragment for the series recording creation and edit.
 *
 */
class SeriesRecordOptionsFragment : TvBaseFragment(){
    
    /**
     * Must be set before onViewCreated and onResume, which read it for the options, the content
     * data and the load.
     */
    lateinit var model: SeriesRecordingState
    lateinit var recordingActionHandler: TVRecordingManagerWrapper

    val optionsVisibilityHelper= SeriesOptionsPresenter()
    val seriesOptionsPresenter = SeriesRecordingOptionsPresenter()
    /**
     * Null until onViewCreated builds it from the inflated view.
     */
    var viewHolder : RecordOptionsViews? = null
    /**
     * Kept so onDestroyView can dispose the load and stop its callbacks from reaching a destroyed
     * view.
     */
    var modelSubscription: io.reactivex.rxjava3.disposables.Disposable? = null
    var recordActionCallback: RecordingListener? = null

    /**
     * Casts the host's tvController to TvControllerFragment on every read, so it throws if the
     * host supplies another type.
     */
    val tvController: TvControllerFragment
        get() = (this as TvBaseFragment).tvController as TvControllerFragment

    override fun handleKeyUp(keyEvent: KeyEvent): Boolean {
        // A back press while the presenter has no subscription reports state 0 and false to its
        // wrapped listener. The key still goes on to the base handler.
        if (isAdded && keyEvent.keyCode == KeyEvent.KEYCODE_BACK && seriesOptionsPresenter.subscription == null) {
            seriesOptionsPresenter.listenerWrapper?.onRecordingStateChanged(0, false)
        }
        return super.handleKeyUp(keyEvent)
    }

    override fun getTitle():String{
        return "Series Recording Actions"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The wrapper needs a context, so onCreate fails with IllegalStateException when none is
        // available.
        val context = context ?: throw IllegalStateException("Context not available!")
        recordingActionHandler = TVRecordingManagerWrapper(context, uiFragmentInterface, tvController)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tv_record_options_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        modelSubscription?.dispose()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the rows only once they are visible, that is after a successful load or a
        // channels-not-found error.
        if(viewHolder?.optionContainer?.visibility == View.VISIBLE){
            optionsVisibilityHelper.updateView()
        }
        EventHub.getInstance().currentContent.updateSeriesData(model.contentData)

        tvController.reportScreenName("Series Recording Actions")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Attaches the presenter with this fragment's navigator, whose callbacks open the channel
        // list and extra-time dialogs.
        seriesOptionsPresenter.attach(recordingActionHandler.handler, model, SeriesOptionsActions(), recordActionCallback)
        viewHolder = RecordOptionsViews(view as ViewGroup)
        optionsVisibilityHelper.bindView(viewHolder!!, model, seriesOptionsPresenter)
        initialized = true
        // Kept INVISIBLE, so still laid out, until the load succeeds or fails with
        // channels-not-found.
        viewHolder?.optionContainer?.visibility = View.INVISIBLE
        tvController.showSpinner()
        // The load runs on the io scheduler and reports on the main thread, where views may be
        // touched.
        modelSubscription = model.loadOptions()
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({
                    tvController.hideSpinner()
                    viewHolder?.optionContainer?.visibility = View.VISIBLE
                    optionsVisibilityHelper.updateView()
                }, ChannelErrorHandler<Any>(this))
    }

    /**
     * The options presenter calls these: showLoading opens the channel list dialog, and
     * hideLoading opens the extra-time dialog.
     */
    inner class SeriesOptionsActions : SeriesOptionsNavigator {
        var activeChannelDialog : SeriesChannelListFragment?=null

        override fun showLoading() {
            val dialog = SeriesChannelListFragment()
            val dismissListener = object : MainNavDialogFragment.DismissListener{
                // Every dismissal of the channel list refreshes the option rows.
                override fun onDismiss() {
                    optionsVisibilityHelper.updateView()
                }
            }
            dialog.navHost = tvController
            dialog.actionPresenter = seriesOptionsPresenter
            dialog.seriesRecordingModel = model
            dialog.optionsModel = model.optionsModel
            dialog.dismissListener = dismissListener
            activeChannelDialog = dialog
            val fm = (uiFragmentInterface as FragmentNavigator).fragmentManager
            // The tag is one more than the current back-stack count, for example 3 entries give
            // the tag "4".
            dialog.show(fm, (fm.getBackStackEntryCount() + 1).toString())
        }

        override fun showError() {
            activeChannelDialog?.dismiss()
            activeChannelDialog = null
        }

        /**
         * Dismisses any open channel dialog, then pops this screen through the navigator.
         */
        override fun showContent() {
            activeChannelDialog?.dismiss()
            activeChannelDialog = null
            (uiFragmentInterface as FragmentNavigator).doPop(true)
        }

        override fun hideLoading() {
            val tag = model.optionsModel.workingOptions.postRoll
            // This local model shadows the fragment's. The original post-roll falls back to 0 when
            // originalOptions or its postRoll is null.
            val model = PostRollSettingsModel(tag, model.optionsModel.originalOptions?.postRoll?:0)

            SeriesExtraTimeFragment.show(this@SeriesRecordOptionsFragment.model.contentData, model, uiFragmentInterface, tvController, object:IndexSelectionListener{
                override fun onIndexSelected(index: Int) {
                    // Writes the chosen index into the working options and refreshes the rows; the
                    // extra-time dialog is not dismissed here.
                    this@SeriesRecordOptionsFragment.model.optionsModel.workingOptions.postRoll = index
                    optionsVisibilityHelper.updateView()
                }
            })
        }
    }

     /**
      * Maps the SeriesOptionsView contract onto this layout. Each setter that takes a content
      * description writes it together with the text.
      */
     class RecordOptionsViews(view: ViewGroup) : SeriesOptionsView {
        val optionContainer: LinearLayout = view.requireViewById(R.id.record_option_container)
        val titleText: TextView = view.requireViewById(R.id.tv_record_option_title_text)
        val episodesText: AnimatedTextView = view.requireViewById(R.id.tv_record_option_value_episodes_text)
        val channelText: AnimatedTextView = view.requireViewById(R.id.tv_record_option_value_channel_text)
        val extendedTimeText: AnimatedTextView = view.requireViewById(R.id.tv_record_option_recording_extended_time_text)
        val confirmButton: AnimatedButton = view.requireViewById(R.id.tv_record_option_confirm_btn)


        override val optionsView: View?
            get() {
            return null
        }

        override fun showMessage(title: String) {
            titleText.text = title
        }

        /**
         * showDialog, showSnackbar and showAlert fill the channel, episodes and extended-time rows
         * respectively.
         */
        override fun showDialog(text: String, contentDescription:String) {
            channelText.text = text
            channelText.contentDescription = contentDescription
        }

        /**
         * The progress, empty, error and retry views are the channel text, extended-time text,
         * episodes text and confirm button.
         */
        override val progressView: View
            get() {
           return channelText
        }

        override val emptyView: View
            get() {
            return extendedTimeText
        }

        override fun showSnackbar(text: String, contentDescription:String ) {
            episodesText.text =text
            episodesText.contentDescription = contentDescription
        }

        override val errorView: View
            get() {
            return episodesText
        }

        override val retryView: View
            get() {
            return confirmButton
        }

        override fun showAlert(text: String, contentDescription:String) {
            extendedTimeText.text = text
            extendedTimeText.contentDescription = contentDescription
        }
    }
}
