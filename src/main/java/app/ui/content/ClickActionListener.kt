/*
 * Handles a click by switching on a numeric kind and casting its three untyped payload slots to
 * the types that kind expects. Kind 0 passes a tapped tile to a binder's presenter. Kind 1 opens a
 * series. Kind 2 toggles a channel in a series-options selection. Kind 3 launches an OTT deeplink.
 * Any other kind runs a record action. The casts run at click time, so a caller must supply
 * payloads in the order the chosen kind reads them, or the click throws ClassCastException.
 */
package app.ui.content

import android.view.View
import android.view.accessibility.AccessibilityEvent
import app.seasons.ContentRowPresenter
import app.callback.PlaybackSource
import com.symerex.client.connect.core.MultiCallback
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.postroll.PostRollActions
import com.symerex.client.connect.core.postroll.PostrollEpisodes
import com.symerex.client.connect.core.recording.RecordingListener
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsAdapter
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsCallback
import com.symerex.client.connect.tv.settings.recording.RecordAssetOptionPresenter
import com.symerex.client.rest.data.ChannelData
import com.symerex.client.rest.data.MediaData

class ClickActionListener(
    val kind : Int, val payload : Any?, val payload1 : Any?, val payload2 : Any?
        ) : View.OnClickListener {
    /**
     * Fixes kind 4 and reorders the arguments so the content lands in payload and the presenter in
     * payload1, which is the layout the else branch casts.
     */
    constructor(d : RecordAssetOptionPresenter, c : ContentData, e1 : MultiCallback) : this(4, c, d, e1)
    override fun onClick(view : View) {
        when (kind) {
            0 -> {
                val tile = this.payload as ContentData
                val parent = this.payload1 as FullBleedBinder
                val channelDescription = this.payload2 as String?
                EventHub.getInstance().debug("f", "Item Tapped: ${tile.contentId}")
                parent.presenter?.onContentAction(tile, channelDescription)
            }
            1 -> {
                val data = this.payload as ContentData?
                val actions = this.payload1 as PostRollActions
                val model = this.payload2 as PostrollEpisodes
                if (data != null) {
                    // Prefers the model's series content and falls back to the tapped data. A null
                    // tap does nothing.
                    val s = model.seriesContent ?: data
                    actions.showSeries(s)
                }
            }
            2 -> {
                val viewModel = this.payload as SeriesOptionsAdapter
                val data = this.payload1 as ChannelData
                val vh = this.payload2 as SeriesOptionsAdapter.OptionViewHolder
                val selectedItem = data.id
                val selectionState = viewModel.selectionState
                val selections = selectionState.selectedIds
                // Toggles membership: if id 7 is selected, a click removes it, and the next click
                // adds it back.
                if (selections.contains(selectedItem)) {
                    selections.remove(selectedItem)
                } else {
                    selections.add(selectedItem)
                }
                val position = vh.bindingAdapterPosition
                // Rebinds only the row at this holder's position, so only its checked state
                // redraws.
                viewModel.presenter.notifyItemsChanged(null, position, 1)
                val dispatcher = viewModel.dispatcher
                if (dispatcher != null) {
                    // The dispatcher's owner is cast, so it must implement SeriesOptionsCallback
                    // when a dispatcher is present.
                    val callback = dispatcher.owner as SeriesOptionsCallback
                    callback.onSelectionChanged()
                }
                // Focus and the focus accessibility event are sent after the rebind, so the
                // clicked row stays focused and is announced.
                view.requestFocus()
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            }
            3 -> {
                val adapter = this.payload as ContentRowPresenter<*, *>
                val tile = this.payload1 as MediaData
                val model = this.payload2 as PlaybackSource
                val data = model.getCurrent()
                adapter.deeplinkHandler.launchOtt(adapter.activity, data, tile)
            }
            else -> {
                val presenter = this.payload1 as RecordAssetOptionPresenter
                val tile = this.payload as ContentData
                val listener = this.payload2 as RecordingListener
                val actionListener = presenter.navigationCallback
                // Without a navigation callback on the presenter, the click has no effect.
                if (actionListener != null) {
                    actionListener.performRecordAction(tile, listener)
                }
            }
        }
    }
}
