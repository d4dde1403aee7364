/*
 * Leanback presenter that creates an AppCardView for each cell and fills it with a LaunchItem's
 * icon and label when bound. Items of any other type leave the card unchanged, and unbinding does
 * nothing.
 */
package com.symerex.client.connect.tv.launcher.apps.ui

import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import com.symerex.client.connect.tv.launcher.apps.LaunchItem

class AppItemLeanbackPresenter : Presenter() {
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        // The cast holds because onCreateViewHolder only returns AppItemVH.
        val vh = viewHolder as AppItemVH
        if (item is LaunchItem) {
            vh.view.setImageDrawable(item.icon)
            vh.view.setAppName(item.label.toString())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?): Presenter.ViewHolder {
        val view = AppCardView(parent!!.context)
        return AppItemVH(view)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
        // Nothing to do here yet.
    }

    class AppItemVH(val view: AppCardView) : Presenter.ViewHolder(view)
}
