/*
 * A horizontal EPG row list that scrolls only under program control: touch drags are swallowed,
 * and accessibility-driven scrolls are dropped when announcements are on outside Fire TV.
 * `scrollToNow` and `scrollToTime` turn times into pixel offsets through `epgConfig`, which must
 * be assigned before either is called.
 */
package com.symerex.client.connect.core.epg

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.DeviceType

/**
 * This class is the RecyclerView controlling each row of the EPG
 */
class RowRecyclerView : RecyclerView {

    //region CONSTRUCTORS

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Without an item animator, rebinding programs does not animate the cells.
        this.itemAnimator = null
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.itemAnimator = null
    }

    //endregion

    //region ATTRIBUTES

    lateinit var epgConfig:EpgGridConfig

    //endregion

    //region METHODS

    fun setProgramsHighlighted(highlighted:Boolean) {
        for (i in 0 until this.childCount) {
            // The safe cast lets children that are not program holders be skipped.
            val holder = getChildViewHolder(getChildAt(i)) as ProgramListAdapter.ProgramViewHolder?
            holder?.applyProgressOffset(highlighted)
        }
    }

    /**
     * Scrolls the row to the program airing at the focus time.
     *******************************************************************/
    fun scrollToNow() {
        val now = epgConfig.focusTime
        val adapter = adapter as ProgramListAdapter

        var start = -1
        for (i in adapter.programs.indices) {
            val program = adapter.programs[i].program
            // Uses a half-open interval, so a program that ends exactly at the focus time is not
            // picked.
            if (program.startTime <= now && now < program.endTime) {
                start = i
                break
            }
        }

        // If no program matches, `start` stays -1 and the time used is 0.
        val pos = if (start >= 0 && start < adapter.itemCount) adapter.programs[start].program.startTime else 0L
        // A negative difference moves the airing program left, so the focus time lines up with the
        // row's left edge. For a program from 10:00 and a focus at 10:20, diff is -1200 seconds. A
        // program that started before the grid start is measured from the grid start.
        val diff = Math.max(pos, epgConfig.startTime) - now

        val layoutManager = layoutManager as LinearLayoutManager
        layoutManager.scrollToPositionWithOffset(start, epgConfig.secondsToPixels(diff))
    }

    /**
     * Scrolls the row horizontally so that it shows the given time.
     *******************************************************************/
    fun scrollToTime(targetTime: Long) {
        // With no child laid out, there is no reference position to measure from.
        if (childCount == 0) {
            return
        }

        val firstVisibleChild = getChildAt(0)
        val holder = getChildViewHolder(firstVisibleChild) as ProgramListAdapter.ProgramViewHolder
        val currentTime = Math.max(holder.item.program.startTime, epgConfig.startTime)
        // Converts the first child's left pixel into time and subtracts it. For example, left
        // -100, slotSize 1800 and viewportWidth 900 give -200, so the left edge shows currentTime
        // + 200.
        val offset = currentTime - Math.round((firstVisibleChild.left * epgConfig.slotSize).toFloat() / epgConfig.viewportWidth)
        val units = (targetTime - offset).toInt()
        val deltaX = epgConfig.secondsToPixels(units.toLong())

        // A zero delta skips `scrollBy`, so `scrollBy`'s accessibility check is not run for
        // nothing.
        if (deltaX != 0) {
            scrollBy(deltaX, 0)
        }

        if (epgConfig.autoAdjustProgramTitle) {
            setProgramsHighlighted(false)
        }
    }

    //endregion

    //region OVERRIDE METHODS

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // never intercept touch events
        return false
    }

    /**
     * `ACTION_MOVE` is consumed before `super` sees it, so drags never scroll the row, while taps
     * and other actions go on as usual.
     */
    override fun onTouchEvent(e: MotionEvent?): Boolean {
        // capture all scroll events
        if (e != null && e.action == MotionEvent.ACTION_MOVE) {
            // disable scrolling by user touch input
            return true
        } else return super.onTouchEvent(e)
    }

    override fun scrollBy(x: Int, y: Int) {
        // Ignore scrolls that come from an accessibility action, except on Fire TV
        var skipScrolling = false

        val startupObservable = AppManager.mainController.voiceOver

        if (startupObservable.isAnnounceEnabled && !(AppManager.getDeviceType() == DeviceType.FIRE_TV)) {
            // Walking the current thread's stack is the only way used here to tell that this
            // scroll came from an accessibility action.
            for (element in Thread.currentThread().stackTrace) {
                if (element.methodName == "performAccessibilityActionInternal") {
                    skipScrolling = true
                    break
                }
            }
        }

        if (!skipScrolling) {
            super.scrollBy(x, y)
        }
    }

    //endregion
}
