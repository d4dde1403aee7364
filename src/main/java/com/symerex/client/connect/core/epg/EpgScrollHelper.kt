/*
 * Wires scrolling behaviour for the EPG grid. On non-TV configurations, TimelineScrollListener
 * turns drag deltas from the VerticalScroller into seekToTime calls and can animate the focus time
 * to the nearest half hour when the drag ends. On every configuration, SnapFeedbackScrollListener
 * reports visible channels when scrolling stops and vibrates as the last fully visible row
 * changes. AnimatorHolder keeps the running snap animator, and userScrolling stays true from drag
 * start until the timeline settles. The idle work runs here, or in SnapAnimationListener when a
 * snap finishes.
 */
package com.symerex.client.connect.core.epg

import android.animation.ValueAnimator
import android.content.Context
import android.os.Vibrator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.util.TimeUtils
import java.util.Calendar
import app.ui.VerticalScroller

class EpgScrollHelper(
    val config: EpgGridConfig,
    scrollTarget: EpgViewRef,
    context: Context,
    epgContentView: EpgContentView,
    horizontalScrollGestureDetector: VerticalScroller
) {
    val scrollTarget: EpgScrollTarget = scrollTarget
    val gestureDetector: VerticalScroller = horizontalScrollGestureDetector
    val snapToHalfHour = config.snapScrollingEnabled
    val vibrateOnChange = config.hapticFeedback
    val vibrator: Vibrator? = context.getSystemService(
        Context.VIBRATOR_SERVICE
    ) as Vibrator?
    val animatorHolder = AnimatorHolder()
    var userScrolling = false

    interface EpgScrollTarget
    inner class AnimatorHolder {
        var animator: ValueAnimator? = null
    }

    inner class TimelineScrollListener : VerticalScroller.ScrollStateListener {

        /**
         * Largest pixel offset a drag may reach: the pixel width of windowLength minus one slot.
         */
        private val maxScrollIndex: Int = config.secondsToPixels(
            config.windowLength - config.slotSize
        ).toInt()
        private val maxTimeMillis: Long
        /**
         * Pixel offset of the current drag, resynced from focusTime whenever state 1 begins.
         */
        private var scrollIndex = 0


        init {
            maxTimeMillis =
                config.startTime + config.windowLength - config.slotSize
        }

        override fun onStateChanged(state: Int) {
            when (state) {
                0 -> {
                    val proceed = animatorHolder
                    var animating = false
                    if (snapToHalfHour) {
                        proceed.animator?.cancel()
                        proceed.animator = null
                        val currentTime = config.focusTime
                        // focusTime is in seconds; it is scaled to milliseconds for the Calendar,
                        // then converted back after the seconds are zeroed.
                        val cal = TimeUtils.toCalendar(currentTime * 1000)
                        val min = cal[Calendar.MINUTE]
                        // At 10:44, mod is 14, which is not above 15, so the time rounds down to
                        // 10:30. At 10:46, mod is 16, so 14 minutes are added to reach 11:00, with
                        // Calendar carrying the hour. Exactly quarter past rounds down.
                        val mod = min % 30
                        if (mod > 0.5f * 30) cal.add(
                            Calendar.MINUTE,
                            30 - mod
                        ) else cal[Calendar.MINUTE] = min - mod
                        cal[Calendar.SECOND] = 0
                        var snapTime = cal.timeInMillis / 1000L
                        snapTime = Math.max(config.startTime, snapTime)
                        snapTime = Math.min(
                            snapTime,
                            config.startTime + config.windowLength - config.slotSize
                        )
                        // When the focus already sits on snapTime, the idle work below runs at
                        // once; otherwise SnapAnimationListener does it when the animator reaches
                        // snapTime.
                        if (snapTime != currentTime) {
                            animating = true
                            val animator = ValueAnimator.ofInt(currentTime.toInt(), snapTime.toInt())
                            animator.startDelay = config.snapScrollDelayMs.toLong()
                            animator.duration = config.snapScrollDurationMs.toLong()
                            animator.addUpdateListener(
                                SnapAnimationListener(
                                    this@EpgScrollHelper,
                                    snapTime,
                                    animatorHolder
                                )
                            )
                            animator.start()
                            proceed.animator = animator
                        }
                    }

                    if (!animating) {
                        // Snapping is disabled or the timeline already sits on a half-hour line
                        userScrolling = false
                        val epgView = (scrollTarget as EpgViewRef).view
                        epgView.reportVisibleChannels()
                        // Rows are highlighted on non-TV devices and unhighlighted on TV, only
                        // when the window asks for title adjustment at idle.
                        if (epgView.epgWindow!!.adjustTitleOnIdle) {
                            val showProgress = !AppManager.isTv()
                            for (i in 0 until epgView.childCount) {
                                val holder = epgView.getChildViewHolder(epgView.getChildAt(i)) as EpgRowAdapter.RowViewHolder?
                                if (holder != null) {
                                    holder.programRow.setProgramsHighlighted(showProgress)
                                }
                            }
                        }
                    }
                }
                1 -> {
                    // A new drag starts from the current focus time converted to pixels, and it
                    // cancels any running snap so the two do not fight.
                    scrollIndex = config.secondsToPixels(
                        (config.focusTime - config.startTime)
                    ).toInt()
                    animatorHolder.animator?.cancel()
                    animatorHolder.animator = null
                    userScrolling = true
                }
            }
        }

        override fun onScrollRequested(dx: Int): Boolean {
            // At an edge, a delta pushing further out is refused and no seek happens; otherwise
            // the offset is clamped to 0..maxScrollIndex.
            if (dx > 0 && scrollIndex == maxScrollIndex || dx < 0 && scrollIndex <= 0) return false
            val pos = scrollIndex + dx
            scrollIndex = Math.min(
                Math.max(pos, 0),
                maxScrollIndex
            )

            // Convert the pixel offset back to a time
            var time = config.startTime + Math.round((scrollIndex * config.slotSize).toFloat() / config.viewportWidth)
            time = Math.min(time, maxTimeMillis)
            val epgView = (scrollTarget as EpgViewRef).view
            (epgView.presenter as EpgFragment).seekToTime(time)
            return true
        }
    }

    inner class SnapFeedbackScrollListener : RecyclerView.OnScrollListener() {
        private var lastScrollState = RecyclerView.SCROLL_STATE_IDLE
        private var lastFocusedPosition = 0

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Reacts only to the transition into idle, so repeated idle callbacks do the
            // report-and-highlight work once.
            if (newState != lastScrollState && newState == RecyclerView.SCROLL_STATE_IDLE) {
                val epgView = (scrollTarget as EpgViewRef).view
                epgView.reportVisibleChannels()
                if (epgView.epgWindow!!.adjustTitleOnIdle) {
                    val showProgress = !AppManager.isTv()
                    for (i in 0 until epgView.childCount) {
                        val holder = epgView.getChildViewHolder(epgView.getChildAt(i)) as EpgRowAdapter.RowViewHolder?
                        if (holder != null) {
                            holder.programRow.setProgramsHighlighted(showProgress)
                        }
                    }
                }
            }
            lastScrollState = newState
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (vibrateOnChange) {
                val v = vibrator
                if (v != null) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val num = layoutManager.childCount - 1
                    val lastVisible = layoutManager.findViewByPosition(
                        layoutManager.findLastCompletelyVisibleItemPosition()
                    )
                    val focusedPos = if (lastVisible != null) layoutManager.getPosition(
                        lastVisible
                    ) else RecyclerView.NO_POSITION
                    // Vibrates for 15 ms whenever the last completely visible position changes;
                    // having no completely visible row yields NO_POSITION, which also counts as a
                    // change.
                    if (focusedPos != lastFocusedPosition) {
                        lastFocusedPosition = focusedPos
                        v.vibrate(15)
                    }
                }
            }
        }
    }

    init {
        // The timeline drag listener is installed only when config.notTv, while the content scroll
        // listener is added in every case.
        if (config.notTv) {
            horizontalScrollGestureDetector.stateListener = TimelineScrollListener()
        }
        epgContentView.addOnScrollListener(SnapFeedbackScrollListener())
    }
}
