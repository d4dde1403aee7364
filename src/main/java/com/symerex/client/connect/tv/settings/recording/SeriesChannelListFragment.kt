/*
 * Shows the series channel list as a dialog over the main navigation and binds a
 * SeriesRecordingOptionsView to the options model and presenter. The caller sets actionPresenter
 * and seriesRecordingModel before showing it. onCreate takes the options model from the recording
 * state, and onResume pushes that state's content data to EventHub's current content.
 */
package com.symerex.client.connect.tv.settings.recording

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.mainmenu.MainNavDialogFragment
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.recording.SeriesRecordingState
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptionsView
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptionsPresenter
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptions

class SeriesChannelListFragment : MainNavDialogFragment() {

    lateinit var actionPresenter: SeriesRecordingOptionsPresenter
    lateinit var optionsModel: SeriesRecordingOptions
    /**
     * Must be assigned before onCreate runs, because onCreate reads its options model. Reading it
     * while unset throws UninitializedPropertyAccessException.
     */
    lateinit var seriesRecordingModel : SeriesRecordingState

    override fun getTitle():String{
        return "Series Recording Actions/Channel List"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Overwrites any optionsModel the caller set with the recording state's own options, so
        // the view binds to that object.
        optionsModel = seriesRecordingModel.optionsModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.channel_list_overlay_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        EventHub.getInstance().currentContent.updateSeriesData(seriesRecordingModel.contentData)
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is built on the inflated root only once that root exists, then bound to the
        // options model and presenter set earlier.
        val overlayPresenter = SeriesRecordingOptionsView(view as ViewGroup)
        overlayPresenter.bind(optionsModel, actionPresenter)
    }
}
