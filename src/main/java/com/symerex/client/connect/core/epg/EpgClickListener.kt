/*
 * Acts as a single click listener for several views, with kind choosing the branch and target and
 * data cast to what that branch expects. Kind 0 handles a program cell in the guide: it restarts
 * the fragment's idle timer, then on a non-TV device with a known row it only moves focus to the
 * program. On TV, or when no row holds the view, it forwards the click once the live-only and
 * click-enabled checks pass. The other kinds forward the data to another component's host or
 * listener.
 */
package com.symerex.client.connect.core.epg

import android.view.View
import app.support.utils.TimeFormatter
import navtabs.NavTab
import app.series.info.EpisodeInfoDelegate
import ui.actions.MovieInfoPresenter
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.mobile.profile.ProfileActivity
import com.symerex.client.connect.mobile.profile.ProfileSelectionAdapter
import com.symerex.client.connect.mobile.vidselection.VidAdapter
import com.symerex.client.connect.tv.menu.tabs.LinearTabLayout
import com.symerex.client.rest.data.Profile
import com.symerex.client.rest.data.Vid
import com.symerex.client.util.TimeUtils

/**
 * Click listener shared by several views; [kind] selects which handler runs.
 */
class EpgClickListener(val kind: Int, val target: Any, val data : Any) : View.OnClickListener {

    override fun onClick(view: View) {
        when(kind) {
            0 -> {
                val adapter = target as ProgramListAdapter
                val entry = data as ProgramEntry
                val contentView = adapter.contentView as EpgContentView
                (contentView.presenter as EpgFragment).restartIdleTimer()
                // Null when the clicked view is not inside a row of this content view.
                val row = contentView.findContainingViewHolder(view) as EpgRowAdapter.RowViewHolder?
                if (row != null && !AppManager.isTv()) {
                    // The layout position is zero-based, so the first row is recorded as "1".
                    EventHub.getInstance().referrerInfo.ReferrerRowPosition = (row.getLayoutPosition() + 1).toString()
                    contentView.setFocusedProgram(entry, row.channel.channelId)
                } else {
                    // Such programs only respond while they are on air
                    if (entry.isLiveOnly()) {
                        // A live-only program is ignored unless the current time falls within its
                        // start and end.
                        val now = TimeUtils.now()
                        if (!TimeFormatter.isInRange(now, entry.program.startTime, entry.program.endTime)) {
                            return
                        }
                    }
                    // Even on this path, the handler needs a row and enabled program clicks;
                    // otherwise the click does nothing.
                    if (row != null && contentView.programClickEnabled) {
                        contentView.programClickHandler.onProgramClick(row.rowIndex, view, entry, row.channel.channelId)
                    }
                }
            }
            // Kinds 1 and 2 pass the same ContentData to their host with different fixed update
            // codes.
            1 -> (target as MovieInfoPresenter).host.onItemUpdated(5, data as ContentData)
            2 -> (target as EpisodeInfoDelegate).host.onItemUpdated(4, data as ContentData)
            // Switches to the profile id carried by the clicked Profile.
            3 -> ((target as ProfileSelectionAdapter).listener as ProfileActivity).switchProfile((data as Profile).profile_id)
            // If no listener is set, the click is dropped.
            4 -> (target as VidAdapter).listener?.onVidSelected(view, data as Vid)
            else -> (target as LinearTabLayout.TabLayoutConfig).tabClickListener?.onTabClicked(data as NavTab)
        }
    }
}
