/*
 * Presents the options of a series recording. bindView stores the view and the recording state and
 * wires the view's click listeners, and updateView turns the working recording rule and the
 * channel selection into value and label pairs for the view. bindView must run before updateView,
 * because model and view are lateinit and reading them earlier throws.
 */
package com.symerex.client.connect.core.recording.seriesoptions

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.recording.SeriesRecordingState
import app.connect.component.ConnectComponentImpl as ConnectComponent
import app.localization.LocalizedStrings

class SeriesOptionsPresenter {
    lateinit var model: SeriesRecordingState
    lateinit var view: SeriesOptionsView

    val stringProvider: LocalizedStrings
    val focusNavigationEnabled: Boolean

    init {
        // Localized strings come from the network config of the app dependencies, and on TV the
        // presenter turns on explicit focus navigation.
        stringProvider = (AppManager.appDependencies as ConnectComponent).networkConfig
        focusNavigationEnabled = AppManager.isTv()
    }

    fun bindView(view: SeriesOptionsView, model: SeriesRecordingState, presenter: SeriesRecordingOptionsPresenter) {
        this.view = view
        this.model = model

        view.retryView.setOnClickListener(androidx.media3.ui.e_2(presenter, 3))
        // optionsView is the only nullable view here, and when it is null it gets no listener.
        view.optionsView?.setOnClickListener(SeriesOptionsClickListener(presenter, 0))
        view.errorView.setOnClickListener(androidx.media3.ui.g_2(this, 2))
        view.progressView.setOnClickListener(androidx.media3.ui.o_2(presenter, 4))
        view.emptyView.setOnClickListener(androidx.media3.ui.i_2(presenter, 3))

        if (focusNavigationEnabled) {
            // On TV, pressing down from the empty view moves focus to the retry view.
            view.emptyView.nextFocusDownId = view.retryView.id
        }
    }

    fun updateView() {
        val view = this.view
        val model = this.model
        val strings = stringProvider

        val options = R.string.record_options_text
        val optionsText = strings.getResolvedString(options)
        view.showMessage(model.seriesName + " " + optionsText)

        val recordingRule = model.optionsModel.workingOptions
        val episodes = R.string.recording_option_episodes
        // The episode value is the new and rerun string when the rule allows reruns, and the new
        // only string otherwise. The view gets that value and the episodes label followed by it.
        val newAndRerun = if (recordingRule.allowReruns) R.string.new_and_rerun else R.string.new_only
        val value = strings.getResolvedString(newAndRerun)
        val textTemplate = strings.getResolvedString(episodes)
        val itemText = textTemplate + " " + value
        view.showSnackbar(value, itemText)

        val filter: ChannelSelectionModel = model.optionsModel.channelSelection
        val channelSelection: String
        // The all label appears only when there is more than one channel and every one is
        // selected: 3 of 3 gives all, while 1 of 1 falls through and shows that channel's name.
        // With no selection, the not available string is used.
        if (!filter.getAllChannels().isEmpty()
                && filter.getSelectedChannels().size == filter.getAllChannels().size
                && filter.getAllChannels().size > 1) {
            channelSelection = strings.getResolvedString(R.string.recording_label_all)
        } else if (filter.hasSelection()) {
            val selected = ArrayList<String>()
            // Names come from the filter's selection.
            for (channel in filter.getSelectedChannels()) {
                selected.add(channel.name)
            }
            channelSelection = selected.joinToString(", ")
        } else {
            channelSelection = strings.getResolvedString(R.string.not_available)
        }

        val channels = R.string.channel_text
        val channelText = strings.getResolvedString(channels)
        view.showDialog(channelSelection, channelText + " " + channelSelection)

        val postRoll = recordingRule.postRoll
        val postRollText: String
        if (postRoll == 0) {
            postRollText = strings.getResolvedString(R.string.on_time_text)
        } else {
            val delay = R.string.recording_option_prd_time
            // Integer division truncates the value shown: a postRoll of 150 gives "2", while a
            // postRoll of 0 uses the on time text instead.
            val time = (postRoll / 60).toString()
            postRollText = strings.getFormattedString(delay, time)
        }

        val stop = R.string.stop_text
        val stopText = strings.getResolvedString(stop)
        view.showAlert(postRollText, stopText + " " + postRollText)
    }
}
