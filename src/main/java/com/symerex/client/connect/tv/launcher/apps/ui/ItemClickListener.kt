/*
 * Handles clicks on app cards. For a LaunchItem it publishes a launch-click event, starts the
 * item's intent from the fragment's activity, and asks the fragment's current LaunchItemsManager
 * to record the launch. If no activity can handle the intent, it shows a short app-unavailable
 * toast instead.
 */
package com.symerex.client.connect.tv.launcher.apps.ui

import android.content.ActivityNotFoundException
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.screen.ThirdPartyAppLaunchClickEvent
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.tv.launcher.apps.LaunchItem

class ItemClickListener(val fragment: AppsFragment) : OnItemViewClickedListener {
    override fun onItemClicked(
            itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        if (item is LaunchItem) {
            try {
                val intent = item.intent
                // Resolves the package that would handle the intent, for the event. "NA" is used
                // when there is no context, no intent or no resolvable activity.
                val packageName = fragment.context?.let { intent?.resolveActivity(it.packageManager)?.packageName } ?: "NA"
                EventHub.getInstance().publish(ThirdPartyAppLaunchClickEvent(SCREEN_NAME, packageName, item.label.toString()))
                // If this throws ActivityNotFoundException, recordLaunch is skipped, but the click
                // event has already been published.
                intent?.let { fragment.activity?.startActivity(it) }
                // Nothing is recorded while the service is disconnected.
                fragment.launchItemsManager?.recordLaunch((item))
            } catch (e: ActivityNotFoundException) {
                fragment.requireContext().let {
                    ToastHelper
                            .show(it, fragment.stringProvider.getResolvedString(R.string.app_unavailable),
                                    ToastHelper.Duration.SHORT)
                }
            }
        }
    }

    companion object {
        private const val SCREEN_NAME = "APPS"
    }
}
