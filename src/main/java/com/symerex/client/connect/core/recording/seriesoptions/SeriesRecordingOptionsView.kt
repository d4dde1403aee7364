/*
 * Binds the series recording options dialog: a list of channels to pick from, plus OK and Cancel
 * buttons. bind must run before any other method, because it sets the lateinit model, the
 * presenter and a private copy of the channel selection that the list edits. The OK button's
 * enabled state is refreshed after each toggle. On OK the copy is written back into the options,
 * unless existing options were edited down to no channels. In that case a yes/no dialog is shown
 * first, and its callback refreshes the series recording.
 */
package com.symerex.client.connect.core.recording.seriesoptions

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.SimpleAlertDialog
import io.reactivex.rxjava3.schedulers.Schedulers
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.AnimatedButton

class SeriesRecordingOptionsView(view: ViewGroup) {

    val views = Views(view)
    val context = view.context
    lateinit var model: SeriesRecordingOptions
    /**
     * The editable copy; the model's own selection changes only when OK writes it back.
     */
    lateinit var channelSelectionModel: ChannelSelectionModel
    lateinit var presenter: SeriesRecordingOptionsPresenter

    class Views(view: ViewGroup) {
        val channelList = view.findViewById<View>(R.id.chan_list_view) as RecyclerView
        val okButton = view.findViewById<View>(R.id.button_ok) as AnimatedButton
        val cancelButton = view.findViewById<View>(R.id.button_cancel) as AnimatedButton
    }

    fun onOkClicked() = with(presenter) {
        val channelSelection = channelSelectionModel
        val seriesOptions = model
        // True when existing options are being edited and not newly created.
        val isNotSeriesPriorToChange = seriesOptions.originalOptions != null

        when {
            // OK was clicked while editing existing series recording options and no channel is selected any more:
            // ask whether to stop recording on all channels
            isNotSeriesPriorToChange && !channelSelection.hasSelection() -> {
                // Throws IllegalStateException when actionPresenter is null, before any dialog is
                // shown.
                checkNotNull(actionPresenter)
                val builder = SimpleAlertDialog.SimpleAlertBuilder()
                builder.setMessage(R.string.stop_recording_on_all_channels_alert_text)
                    .setButtons(R.string.yes, DialogInterface.BUTTON_POSITIVE, R.string.no)
                    .setCallback {
                        actionPresenter.hide()
                        val seriesId = recordingPresenter.seriesId;
                        // The refresh runs on the io scheduler, and its success or error is passed
                        // to the presenter's onSuccess or onError.
                        recordingManager.refreshSeriesRecording(seriesId)
                            .subscribeOn(Schedulers.io())
                            .subscribe({ onSuccess() }, { onError(it) });
                    }
                    .showWithoutActivity()
            }
            else -> {
                // clone back into options.
                seriesOptions.channelSelection = channelSelection
                // The rule's channel ids are replaced in selection order, so they match the edited
                // selection.
                seriesOptions.workingOptions.channelIds.run {
                    clear()
                    addAll(channelSelection.selectedIds.toList())
                }
                navigator.showError()
            }
        }
    }

    fun bind(seriesRecordingOptions: SeriesRecordingOptions, presenter: SeriesRecordingOptionsPresenter) {
        model = seriesRecordingOptions
        // A copy, so that toggles made in the list leave the model's selection as it was until OK
        // is pressed.
        channelSelectionModel = seriesRecordingOptions.copyChannelSelection()
        this.presenter = presenter

        val layoutManager = LinearLayoutManager(context)
        views.channelList.let {
            it.layoutManager = LinearLayoutManager(context)
            it.setHasFixedSize(true)
            it.addItemDecoration(DividerItemDecoration(context, layoutManager.orientation))
            val selectionModel = channelSelectionModel
            val dictionary = AppManager.appDependencies!!.getNetworkConfig()
            // Refresh the buttons whenever the selection changes
            it.adapter = ChannelSelectionAdapter(selectionModel, dictionary) { updateButtons() }
        }
        views.okButton.setOnClickListener { onOkClicked() }
        views.cancelButton.setOnClickListener { presenter.navigator.showError() }
        // Sets the initial OK state before any toggle happens.
        updateButtons()
    }

    fun updateButtons() {
        // OK is only available when channels are selected or existing options are being edited
        val channelSelection = channelSelectionModel
        val seriesOptions = model
        // For new options with no channels selected, OK is disabled and can't take focus; once
        // options exist, OK stays enabled even with an empty selection, which leads to the
        // stop-recording prompt.
        val enableButtons = (channelSelection.hasSelection() || seriesOptions.originalOptions != null)
        val okButton = views.okButton
        okButton.setEnabled(enableButtons)
        okButton.setFocusable(enableButtons)
    }
}
