/*
 * A vertical list layout manager that enlarges and recolours the focused row of a device info
 * list. When focus moves to a child containing the item root view, the previously selected row is
 * restored to normal style, the new one gets the larger focused style and is remembered, and the
 * list scrolls to it. Children without that root view fall back to default focus handling. The
 * style helper wraps a row in a view holder and sets the size and colour of its title and value
 * texts from resources.
 */
package com.symerex.client.connect.core.presenters

import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fortcollins.tv.platform.R
import app.ui.content.DeviceInfoItemViewHolder

class DeviceInfoLayoutManager(activity: FragmentActivity) : LinearLayoutManager(activity, VERTICAL, false) {
    /**
     * The row currently in focused style, so the next focus change can restore it.
     */
    var selectedItemView: View? = null

    override fun onRequestChildFocus(
        parent: RecyclerView,
        state: RecyclerView.State,
        child: View,
        focused: View?
    ): Boolean {
        // The focused view is searched first, the child itself when nothing inside it is focused.
        val selected = (focused ?: child).findViewById<View>(R.id.device_info_item_root)
        if (selected != null) {
            // The old row is reset before the new one is styled, so at most one row is enlarged at
            // a time.
            selectedItemView?.let { applyTitleStyle(it, false) }
            applyTitleStyle(selected, true)
            selectedItemView = selected
            // Returning true reports that focus scrolling was handled here, replacing the default
            // behaviour.
            scrollToPosition(getPosition(selected))
            return true
        }

        // Rows without the item root view keep the parent class's focus scrolling.
        return super.onRequestChildFocus(parent, child, focused)
    }

    companion object {
        /**
         * Sizes come from dimension resources in pixels, so COMPLEX_UNIT_PX is used to keep them
         * unscaled.
         */
        fun applyTitleStyle(view: View, focused: Boolean) {
            // A fresh holder is built on each call to reach the title and value views of the given
            // row.
            val holder = DeviceInfoItemViewHolder(view)
            val resources = view.context.resources
            val titleColor = if (focused) {
                ContextCompat.getColor(view.context, R.color.non_selected_text_color_focused_state)
            } else {
                ContextCompat.getColor(view.context, R.color.settings_text_color)
            }
            val valueColor = if (focused) {
                ContextCompat.getColor(view.context, R.color.non_selected_text_color_focused_state)
            } else {
                ContextCompat.getColor(view.context, R.color.settings_text_color)
            }
            val titleSize = resources.getDimension(
                if (focused) R.dimen.device_info_zoom_title_text_size
                else R.dimen.device_info_title_text_size
            )

            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
            holder.titleView.setTextColor(titleColor)

            val valueSize = resources.getDimension(
                if (focused) R.dimen.device_info_zoom_sub_title_text_size
                else R.dimen.device_info_sub_title_text_size
            )

            holder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize)
            holder.valueView.setTextColor(valueColor)
        }
    }
}
