/*
 * Applies a loaded BadgeInfo to a badge view and progress bar, and is run on the main thread by
 * BadgePresenter.bindView. call checks airing status, recording status, progress and the new flag
 * in that order, then sets the debug text through BadgeUpdater.applyBadgeText. It mostly shows
 * badges, and relies on bindView having hidden every badge first. Only the schedule badge and the
 * progress bar are hidden here.
 */
package com.symerex.client.connect.core.presenters

import rx.functions.Action0
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataUtils
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.util.TimeUtils

/**
 * Represents a request to change the state of a [View] to match the state of a [ContentData].
 */
class BadgeStateAction(
    private val presenter: BadgePresenter,
    private val state: BadgeInfo?,
    private val badgeView: BadgeView,
    private val progressBar: ProgressBar,
    private val content: ContentData,
    private val hideUpcoming: Boolean,
    view: View?
) : Action0 {

    override fun call() {
        // Precondition: the state must be non-null. A null BadgeInfo throws here, and bindView
        // routes that to its error handler.
        val state = state!!

        // Live
        if (state.airingStatus == "live") {
            badgeView.ensureSlots()
            badgeView.liveBadge.inflate().visibility = View.VISIBLE
        } else if (state.airingStatus == "upcoming" && !hideUpcoming) {
            badgeView.ensureSlots()
            badgeView.upcomingBadge.inflate().visibility = View.VISIBLE
        }

        // Recording Status
        when (state.recordingStatus) {
            "ongoing" -> {
                badgeView.ensureSlots()
                // An ongoing recording shows a pulsing dot and no schedule date.
                badgeView.scheduleBadge.hide()
                val recording = badgeView.recordingBadge.inflate() as ImageView
                recording.setImageResource(R.drawable.recording_circle)
                recording.visibility = View.VISIBLE

                val useFlashingDot = ClientUtils.ZERO
                // Alpha runs from 0.2 to 1.0 over 800 ms and then reverses, without end, so one
                // full fade in and out takes 1.6 s.
                val animation: Animation = AlphaAnimation(0.2f, 1.0f)
                animation.duration = 800
                animation.repeatMode = Animation.REVERSE
                animation.repeatCount = Animation.INFINITE
                recording.startAnimation(animation)
            }
            "scheduled" -> {
                // scheduledDate is in seconds and is scaled to milliseconds for formatting. With
                // "M/d", March 5 shows as "3/5".
                val date = TimeUtils.formatDate(state.scheduledDate * 1000, "M/d")
                badgeView.ensureSlots()
                val schedule = badgeView.scheduleBadge.inflate() as TextView
                val recording = badgeView.recordingBadge.inflate() as ImageView
                // Stops any pulse left over from an earlier "ongoing" binding of the same view.
                recording.clearAnimation() // clear any prior animation
                recording.setImageResource(R.drawable.recording_circle)
                recording.visibility = View.VISIBLE
                schedule.visibility = View.VISIBLE
                schedule.text = date
            }
            "completed", "partial", "discontinuity" -> {
                // Finished or interrupted recordings show a steady dot without a date.
                badgeView.ensureSlots()
                badgeView.scheduleBadge.hide()
                val recording = badgeView.recordingBadge.inflate() as ImageView
                recording.clearAnimation() // clear any prior animation
                recording.setImageResource(R.drawable.recording_circle)
                recording.visibility = View.VISIBLE
            }
        }

        // Progress
        if (state.airingStatus != "upcoming" &&
            state.progress > 0 && state.duration > 0 &&
            ContentDataUtils.isNotExpired(content)
        ) {
            // For example, progress 600 with duration 1800 fills a third of the bar. Upcoming
            // items, zero values or expired content hide it.
            progressBar.max = state.duration
            progressBar.progress = state.progress
            progressBar.visibility = View.VISIBLE
        } else {
            progressBar.visibility = View.GONE
        }

        // New
        if (state.isNew) {
            badgeView.ensureSlots()
            // Placed last so the debug text reflects the content after all state badges are set.
            badgeView.newBadge.inflate().visibility = View.VISIBLE
        }

        BadgePresenter.BadgeUpdater.applyBadgeText(content, badgeView)
    }
}
