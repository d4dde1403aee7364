/*
 * Shows an "add profile" cell as a single headerless leanback row. createRowViewHolder inflates
 * the cell with a fixed width and full height. onBindRowViewHolder fills in its label from the
 * network config and sends clicks to the Callback given to the constructor.
 */
package com.symerex.client.connect.tv.settings.profiles

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import com.facebook.drawee.view.SimpleDraweeView
import com.fortcollins.tv.platform.R
import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.AnimatedTextView

class AddProfilePresenter(private val callback: Callback) : RowPresenter() {
    init {
        // Clearing the header presenter leaves the row with no header above the cell.
        headerPresenter = null
    }

    override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder {
        // The inflater comes from the parent's context, so the inflated cell picks up that
        // context's theme and resources.
        val inflater = parent.context.getSystemService("layout_inflater") as LayoutInflater
        val view = inflater.inflate(R.layout.tv_add_new_profiles, parent, false).also {
            // The layout params from inflate are replaced: the width is the profile cell dimension
            // truncated to whole pixels, and the height fills the parent.
            it.layoutParams = ViewGroup.LayoutParams(
                it.resources.getDimension(R.dimen.tv_profile_cell_width).toInt(),
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        return AddProfileViewHolder(view)
    }

    override fun onBindRowViewHolder(viewHolder: RowPresenter.ViewHolder, item: Any?) {
        (viewHolder as AddProfileViewHolder).apply {
            // The label is resolved through the network config on every bind instead of being read
            // straight from resources.
            addProfileText.text = (AppManager.appDependencies as ConnectComponentImpl).networkConfig.getResolvedString(R.string.add_new_profile_text)
            // The listener is set again on each bind, so a recycled holder always calls the
            // current callback.
            addProfileText.setOnClickListener { callback.onAddProfileRequested() }
        }
    }

    class AddProfileRow() : Row()

    internal class AddProfileViewHolder(view: View) : RowPresenter.ViewHolder(view) {
        private val addProfileView = view.findViewById<View>(R.id.add_profile)
        /**
         * The cast throws ClassCastException if the add_profile view in the layout is not an
         * AnimatedTextView.
         */
        val addProfileText = addProfileView as AnimatedTextView
        private val avatarImage = view.findViewById<View>(R.id.add_new_avatar) as SimpleDraweeView
    }

    interface Callback {
        fun onAddProfileRequested()
    }
}
