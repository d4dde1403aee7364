/*
 * Shows each channel of a ChannelSelectionModel as a list row with a tick icon, and toggles that
 * channel's id in the model's shared selectedIds set when the row is clicked. The channel list is
 * read once at construction, while the selection is read on every bind, so a toggle only shows
 * after that row is rebound. On TV the name text itself is focusable and takes the click; on other
 * devices the whole row takes the click and carries the selected state. After each toggle the
 * callback tells the owner that the selection changed.
 */
package com.symerex.client.connect.core.recording.seriesoptions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.localization.LocalizedStrings
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.ui.AnimatedTextView
import com.symerex.client.rest.data.ChannelData

class ChannelSelectionAdapter(val channelSelection: ChannelSelectionModel, val dictionary: LocalizedStrings, val callback: () -> Unit)
    : RecyclerView.Adapter<ChannelSelectionAdapter.ChannelRowViewHolder>() {

    class ChannelRowViewHolder(rowRoot: View) : RecyclerView.ViewHolder(rowRoot) {
        val row: View = rowRoot.findViewById(R.id.channel_option_row)!!
        val nameText: AnimatedTextView = rowRoot.findViewById(R.id.series_rec_channelDetails)!!
        val selectedIcon: ImageView = rowRoot.findViewById(R.id.series_rec_channelSelected)!!
    }

    /**
     * Fixed for the adapter's lifetime; it decides whether the row or the name text receives
     * clicks.
     */
    private val isRowClickable = !AppManager.isTv()
    /**
     * Captured once, so later changes to the model's channel list do not change the item count.
     */
    private val channels = channelSelection.getAllChannels()

    override fun getItemCount(): Int = channels.size

    override fun onBindViewHolder(holder: ChannelRowViewHolder, position: Int) {
        val channel = channels[position]

        val channelName = if (FeatureFlags.showChannelNumbers) {
            dictionary.getFormattedString(R.string.series_recording_channel_name_format,
                    channel.name,
                    channel.channel_number.toString())
        }
        else {
            channel.name
        }
        holder.nameText.run {
            text = channelName
            val channelId = channel.id
            // Read at bind time, so the icon, the row state and the accessibility text below match
            // the selection as it was when this row was bound.
            val isSelected = channelId in channelSelection.selectedIds
            holder.selectedIcon.visibility = if (isSelected) View.VISIBLE else View.GONE
            setSelected(false)
            // On non-TV devices the text is made inert so that only the row reacts to touch and
            // shows the selected highlight.
            if (isRowClickable) {
                setClickable(false)
                setSelected(false)
                setSelectable(false)
                holder.row.isClickable = true
                holder.row.isSelected = isSelected
            }

            setCustomColors(
                if (AppManager.isTv()) R.color.highlight else R.color.gray,
                R.color.highlight, R.color.gray
            )
            (if (isRowClickable) holder.row else this).setOnClickListener {
                // Toggle the channel, refresh its row and report the change
                if (!channelSelection.selectedIds.remove(channel.id)) {
                    // remove returns false when the id was absent, so one click adds an unselected
                    // id and the next removes it; for selection {"a"}, clicking "a" leaves {} and
                    // clicking "b" leaves {"a","b"}.
                    channelSelection.selectedIds.add(channel.id)
                }
                // Rebinding this row updates its icon, row state and content description from the
                // changed set.
                notifyItemChanged(holder.adapterPosition)
                callback()
            }
            contentDescription = channelName + " " + dictionary.getResolvedString(if (isSelected) R.string.accessibility_selected_text else R.string.accessibility_unselected_text)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelRowViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.channel_list_row, parent, false)
        return ChannelRowViewHolder(view).also {
            // On TV the name text needs focus because it is the view that receives the click
            // listener.
            if (!isRowClickable) it.nameText.setFocusable(true)
        }
    }

}
