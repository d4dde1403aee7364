/*
 * Shows label/value string pairs as rows in a RecyclerView. Each row is inflated from
 * device_info_item and bound by position.
 */
package com.symerex.client.connect.core.presenters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.fortcollins.tv.platform.R
import app.ui.content.DeviceInfoItemViewHolder

class DeviceInfoAdapter(
    context: FragmentActivity,
    private val items: List<Pair<String, String>>?
) : RecyclerView.Adapter<DeviceInfoItemViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        // A null list shows no rows.
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: DeviceInfoItemViewHolder, position: Int) {
        holder.titleView.text = items?.get(position)?.first
        holder.valueView.text = items?.get(position)?.second
        // Joins label and value with a space, so a screen reader reads the whole row as one item.
        holder.itemView.contentDescription = "${holder.titleView.text} ${holder.valueView.text}"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceInfoItemViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = inflater.inflate(R.layout.device_info_item, parent, false)
        return DeviceInfoItemViewHolder(view)
    }
}
