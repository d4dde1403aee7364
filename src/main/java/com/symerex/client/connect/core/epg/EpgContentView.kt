/*
 * Shows the program guide as a vertical list of channel rows, each holding its own horizontal
 * program list. It decides which program gets focus, keeps that focus across save and restore, and
 * splits touches between vertical and horizontal scrolling. bind and inflateViews must run first,
 * because most methods dereference the window, adapter, presenter and touch handler with !!.
 * focusChannel or a restore sets pendingRestore. After the next layout, the layout manager clamps
 * the time anchor, focuses a program in a visible row and reports the visible channels. Mostly
 * horizontal drags are claimed and forwarded as scroll requests.
 */
package com.symerex.client.connect.core.epg

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.VelocityTracker
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import app.ui.VerticalScroller
import app.callback.GuideRowView
import app.callback.InlineInfoHost
import app.callback.InlineInfoPresenter
import performance.PerformanceTask
import java.util.Calendar
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Serves as EpgContent for the fragment and as InlineInfoHost for the inline-info presenter that
 * bind creates.
 */
class EpgContentView : RecyclerView, EpgContent, InlineInfoHost {

    /**
     * Set by bind. Most methods cast it to EpgFragment, so any other listener type fails at that
     * cast.
     */
    @JvmField var presenter: EpgListener? = null

    /**
     * Time window of the grid. It is read with !! throughout, so bind must run before focus,
     * layout or reporting code uses it.
     */
    @JvmField var epgWindow: EpgGridConfig? = null

    @JvmField var rowAdapter: EpgRowManager? = null

    /**
     * Earliest time an unrequested focus may land on. bind resets it to the window start, and it
     * is saved and restored with the view state.
     */
    @JvmField var focusTimeAnchor: Long = 0

    /**
     * When non-null, focusCurrentProgramInRow rejects every row of any other channel.
     */
    @JvmField var focusedChannelId: String? = null

    /**
     * True only after a restore in which inline info was showing on a device with inlineEnabled.
     * The next successful focus consumes it and reopens inline info instead of doing a plain
     * selection.
     */
    private var inlineState: Boolean = false

    @JvmField var lastUpdate: Long = 0

    @JvmField var inlinePresenter: InlineInfoPresenter? = null

    @JvmField var rowHeight: Int = 0

    /**
     * Set by focusChannel and by restore. The layout manager clears it after the first completed
     * layout that has children and a focused channel.
     */
    private var pendingRestore = false

    /**
     * When true, focus targets the program airing now, ignores focusTimeAnchor and skips the
     * callback's isFocusActive check. It is cleared after a successful focus.
     */
    @JvmField var focusRequested = false

    @JvmField var currentMinute: Int = 0

    /**
     * While true, every focus attempt reports success without changing anything, so
     * tryFocusVisibleRow stops at its first row.
     */
    @JvmField var focusLocked = false

    @JvmField val renderTracer = PerformanceTask("epg_inline_render")

    /**
     * Inline info can be restored from saved state only on TV devices.
     */
    private val inlineEnabled = if (AppManager.isTv()) true else false

    private var touchHandler: VerticalScroller? = null

    /**
     * On TV, scrollToFocusedChannel places the focused channel this many row heights below the
     * top.
     */
    private val scrollRowStep: Int = 3

    @JvmField var lastFocusedPosition:Int = -1

    /**
     * Created in bind. onDetachedFromWindow cancels its animator and resets its gesture state to
     * idle.
     */
    private var scrollController:EpgScrollHelper? = null

    /** The grid's horizontal scroll state; null before [bind] sets up the touch handling. */
    val scrollState: EpgScrollState?
        get() = touchHandler?.let { EpgScrollState(it.scrollState == androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_DRAGGING) }

    constructor (context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor (context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Must run before any touch event, because both touch handlers dereference touchHandler with
     * !!.
     */
    override fun bind(presenter: EpgListener, config: EpgGridConfig) {
        this.presenter = presenter
        this.epgWindow = config

        rowHeight = resources.getDimensionPixelSize(R.dimen.epg_channel_row_height)

        // Fails unless the listener is an EpgFragment, whose loader delegate feeds the inline-info
        // presenter.
        inlinePresenter = InlineInfoPresenter((presenter as EpgFragment).epgLoaderDelegate, this)
        focusTimeAnchor = epgWindow!!.startTime
        overScrollMode = OVER_SCROLL_NEVER

        val scroller = VerticalScroller(context, this)
        touchHandler = scroller

        scrollController = EpgScrollHelper(
            config,
            EpgViewRef(this),
            context,
            this,
            scroller
        )
    }

    /**
     * Scroll all visible program rows to the given time.
     */
    override fun setTime(time: Long) {
        for (i in 0 until childCount) {
            // Only attached rows are scrolled here.
            val vh = getChildViewHolder(getChildAt(i)) as EpgRowAdapter.RowViewHolder?
            if (vh != null) {
                vh.programRow.scrollToTime(time)
            }
        }
    }

    /**
     * Rebinds every program cell of each attached row. Rows whose channel id has no entry in
     * rowPresenters, including the empty id returned for a missing holder, are skipped.
     */
    override fun refresh() {
        currentMinute = Calendar.getInstance().get(Calendar.MINUTE)
        for (i in 0 until childCount) {
            val channelId = getChannelIdAt(i)
            val row = rowAdapter!!.rowPresenters[channelId] as ProgramListAdapter?
            row?.notifyItemRangeChanged(0, row.itemCount)
        }
    }

    override fun inflateViews(inflater: LayoutInflater) {
        inflater.context
        layoutManager = EpgLayoutManager()
        // The row adapter is also kept in rowAdapter, which refresh, scrollToFocusedChannel and
        // scrollByDirection read with !!, so inflateViews must run before them.
        adapter = EpgRowManager(this).also { rowAdapter = it }
    }

    /**
     * Once layout completes after a restore, clamps the time anchor to the
     * current window and re-applies focus to the saved channel.
     */
    private inner class EpgLayoutManager : LinearLayoutManager(context, 1, false) {

        override fun onLayoutCompleted(state: RecyclerView.State) {
            super.onLayoutCompleted(state)

            // If no rows exist yet or no channel is set, the flag stays set and the next completed
            // layout tries again.
            if (pendingRestore && childCount != 0 && StringUtils.isNotEmpty(focusedChannelId)) {
                pendingRestore = false

                val window = epgWindow!!
                // Example: with window start 1000 and slotSize 500, an anchor of 1600 lies past
                // 1500 and is reset to 1000, while 1200 is kept.
                if (focusTimeAnchor < window.startTime || focusTimeAnchor > window.slotSize + window.startTime) {
                    focusTimeAnchor = window.startTime
                }

                tryFocusVisibleRow()
                reportVisibleChannels()
            }
        }
    }

    override fun addView(container: GuideRowView) {
        // Posting defers the task to a later turn of the UI message loop, so it does not run
        // inside the current call.
        post(EpgTaskRunnable(0, this, container))
    }

    override fun removeView(container: GuideRowView) {
        post(EpgRefreshTask(this))
    }

    override fun clear() {
        renderTracer.finish()
    }


    // ------------------------------------------------------------------------------------------------------------
    // Focus
    // ------------------------------------------------------------------------------------------------------------

    /**
     * Marks a channel for focus and scrolls it into view.
     */
    fun focusChannel(channelId: String?, requested: Boolean) {
        // Null or empty ids are ignored and leave the previous focus state unchanged.
        if (StringUtils.isNotEmpty(channelId)) {
            focusRequested = requested
            focusedChannelId = channelId
            // Setting pendingRestore lets the next completed layout focus a program in this
            // channel's row once that row is laid out.
            pendingRestore = true
            scrollToFocusedChannel()
        }
    }

    /**
     * Focuses the current program in the first visible row that accepts it.
     */
    fun tryFocusVisibleRow() {
        // Stops at the first row where focusCurrentProgramInRow succeeds. With focusedChannelId
        // set, only that channel's row can succeed.
        for (i in 0 until childCount) {
            val vh = findContainingViewHolder(getChildAt(i)) as EpgRowAdapter.RowViewHolder?

            if (vh != null && focusCurrentProgramInRow(vh.programRow)) {
                break
            }
        }
    }

    /**
     * Find the child in [programRow] whose program covers the current time
     * (or [focusTimeAnchor], whichever is later, unless focus was requested)
     * and apply focus and inline state.
     *
     * When [focusedChannelId] is set, only the matching row is processed.
     */
    fun focusCurrentProgramInRow(programRow: RowRecyclerView): Boolean {
        // A locked focus counts as handled, so callers stop looking at further rows.
        if (focusLocked) return true

        val vh = findContainingViewHolder(programRow) as EpgRowAdapter.RowViewHolder?
                ?: return false

        val focusedId = focusedChannelId
        if (focusedId != null && vh.channel.channelId != focusedId) {
            return false
        }

        // Unrequested focus is taken only while the fragment's callback reports focus as active.
        // With no callback, it proceeds.
        if (!focusRequested) {
            val listener = (presenter as EpgFragment).callback
            if (listener != null && !listener.isFocusActive()) {
                return false
            }
        }

        for (i in 0 until programRow.childCount) {
            val holder = programRow.findContainingViewHolder(programRow.getChildAt(i)) as ProgramListAdapter.ProgramViewHolder?

            val startCheckTime = if (focusRequested) {
                TimeUtils.now()
            } else {
                max(focusTimeAnchor, TimeUtils.now())
            }

            if (holder != null) {
                val program = holder.item.program
                // The interval is half-open: a program from 100 to 200 covers 100 but not 200, so
                // a boundary time matches only the later program.
                if (program.startTime <= startCheckTime
                    && startCheckTime < program.endTime) {
                    setFocusedProgram(holder.item, focusedChannelId)

                    // This is the restore path. Inline info reopens in the row's inline container,
                    // and the flag is consumed so later focus changes go through
                    // onProgramSelected.
                    if (inlineState) {
                        renderTracer.recordStart()

                        inlinePresenter!!.loadInlineInfo(
                            vh.inlineContainer,
                            holder.itemView,
                            holder.item,
                            focusedChannelId
                        )

                        inlineState = false
                    } else {
                        inlinePresenter!!.onProgramSelected(
                            holder.itemView,
                            holder.item,
                            renderTracer,
                            focusedChannelId
                        )

                        // Keyboard focus moves to the cell only while the row's inline container
                        // is hidden.
                        if (!vh.inlineContainer.isVisible) {
                            holder.itemView.requestFocus()
                        }
                    }

                    focusRequested = false
                    return true
                }
            }
        }
        return false
    }

    /**
     * Set the active program on the fragment, its listener and its time area.
     * A TBA entry is replaced by one carrying the given channel id.
     */
    fun setFocusedProgram(entry: ProgramEntry, channelId: String?) {
        var entry = entry

        // The rebuilt entry keeps the program's start, name and the entry's duration, and takes
        // channelId when it is given, otherwise the program's own channel id.
        if (entry.isTba) {
            val tba = entry.program
            entry = ProgramEntry(tba.startTime, tba.name, entry.duration, channelId ?: tba.channelId)
        }

        val frag = presenter as EpgFragment
        // The fragment's current program is stored before the callback and the time area are told.
        frag.currentProgram = entry
        frag.callback?.onProgramSelected(entry)
        frag.timeArea.addProgram(entry)
    }

    fun scrollToFocusedChannel(): Boolean {
        val channelId = focusedChannelId
        if (StringUtils.isEmpty(channelId)) return false

        val rows = rowAdapter!!
        val channels = rows.items
        // indexOfFirst gives -1 for an absent channel, and the method then returns false without
        // scrolling.
        val index = channels.indexOfFirst { channelId == it.channelId }
        // An endless adapter starts near the middle of its virtual range.
        val position = if (index == -1) {
            -1
        } else {
            // With 10 channels, 1073741823 % 10 is 3, so the offset is 1073741820, a multiple of
            // the channel count; index 4 becomes 1073741824, which is still 4 modulo 10. channels
            // cannot be empty here because an index was found, so the modulo never divides by
            // zero.
            index + if (rows.itemCount == Int.MAX_VALUE) 1073741823 - 1073741823 % channels.size else 0
        }
        if (position != -1) {
            // On TV the row is placed at an offset from the top, for example 3 × 120 px = 360 px.
            // Elsewhere it is only scrolled into view.
            if (AppManager.isTv()) {
                val lm = layoutManager as LinearLayoutManager
                lm.scrollToPositionWithOffset(
                    position,
                    rowHeight * scrollRowStep,
                )
            } else {
                scrollToPosition(position)
            }
            return true
        }
        return false
    }

    // ------------------------------------------------------------------------------------------------------------
    // Scroll
    // ------------------------------------------------------------------------------------------------------------

    fun getChannelIdAt(position: Int): String {
        // position is a child index among attached views, not an adapter position. An index out of
        // range, a missing holder or a null id all give an empty string.
        if (position < childCount) {
            val vh = getChildViewHolder(getChildAt(position)) as EpgRowAdapter.RowViewHolder?

            if (vh != null) {
                return vh.channel.channelId ?: ""
            }
        }
        return ""
    }

    /**
     * Channels with null ids are left out. The time range is always the whole grid window,
     * whatever the horizontal scroll.
     */
    fun buildVisibleChannelWindow(): ChannelSelection {
        val channelIds = ArrayList<String>()
        for (i in 0 until childCount) {
            val vh = getChildViewHolder(getChildAt(i)) as EpgRowAdapter.RowViewHolder?
            if (vh != null) {
                vh.channel.channelId?.let { channelIds.add(it) }
            }
        }
        val window = epgWindow!!
        return ChannelSelection(channelIds, window.startTime, window.slotSize)
    }

    fun scrollByDirection(firstVisibleIndex: Int, direction: Int) {
        var targetRow = firstVisibleIndex
        when (direction) {
            // The target moves one row down, capped at itemCount, or one row up, floored at 0. Any
            // other direction keeps firstVisibleIndex.
            FOCUS_DOWN -> targetRow = min(rowAdapter!!.itemCount, firstVisibleIndex + 1)
            FOCUS_UP -> targetRow = max(0, firstVisibleIndex - 1)
            else -> {}
        }


        val firstVis = getChildAt(0)
        val firstVisPos = getChildLayoutPosition(firstVis)
        val lastVisPos = getChildLayoutPosition(getChildAt(childCount - 1))
        // A target within edgeBuffer rows of either visible edge triggers a scroll. The buffer is
        // two rows when four or more children are attached, otherwise one.
        val edgeBuffer = if (childCount >= 4) 2 else 1

        // Example: with lastVisPos 9 and buffer 2, target 8 scrolls (8 − 7) × rowHeight, one row
        // down.
        if (targetRow > lastVisPos - edgeBuffer) {
            val delta = (targetRow - (lastVisPos - edgeBuffer)) * rowHeight
            scrollBy(0, delta)
            reportVisibleChannels()
        } else if (targetRow < firstVisPos + edgeBuffer) {
            // A partly hidden top row is first aligned to the top, then the list moves up one full
            // row.
            if (firstVis.top < 0) {
                scrollBy(0, firstVis.top)
            }
            scrollBy(0, -rowHeight)
            reportVisibleChannels()
        }
    }

    /**
     * Passes the channels currently in the viewport and the time window to the fragment.
     */
    fun reportVisibleChannels() {
        (presenter as EpgFragment).applyChannelSelection(buildVisibleChannelWindow())
    }

    // ------------------------------------------------------------------------------------------------------------
    // Event handling
    // ------------------------------------------------------------------------------------------------------------

    override fun onSaveInstanceState(): Parcelable {
        // The list's own state is nested in a Bundle with the focus data. onRestoreInstanceState
        // unwraps it under the same keys.
        val savedState = super.onSaveInstanceState()

        val bundle = Bundle()
        bundle.putParcelable("recycler_view_state", savedState)
        bundle.putString("focused_channel_id", focusedChannelId)
        bundle.putLong("focus_time_anchor", focusTimeAnchor)
        // Requires bind to have run, because inlinePresenter is dereferenced with !!. Saving also
        // marks the inline anchor as selected.
        bundle.putBoolean("key_inline_state", inlinePresenter!!.isShowing)

        inlinePresenter!!.setAnchorSelected(true)

        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        var state = state
        // A state that is not a Bundle goes to the superclass untouched.
        if (state is Bundle) {
            state.getLong("focus_time_anchor").also { focusTimeAnchor = it }
            focusedChannelId = state.getString("focused_channel_id")
            // Inline info is restored only when it was showing at save time and inlineEnabled
            // holds.
            inlineState = inlineEnabled && state.getBoolean("key_inline_state")
            // Focusing waits for the next completed layout, when restored rows exist.
            pendingRestore = true

            state = state.getParcelable("recycler_view_state")
        }

        super.onRestoreInstanceState(state)
    }

    override fun onDetachedFromWindow() {
        // The program cells share one animator. Detaching cancels it, drops its listeners and
        // clears it, so no later cell picks up the old one.
        val focusAnimator = ProgramListAdapter.ProgramItemBinder.sharedAnimator
        if (focusAnimator != null) {
            focusAnimator.cancel()
            ProgramListAdapter.ProgramItemBinder.sharedAnimator?.removeAllUpdateListeners()
            ProgramListAdapter.ProgramItemBinder.sharedAnimator = null
        }

        val helper = scrollController
        if (helper != null) {
            val holder = helper.animatorHolder
            holder.animator?.cancel()
            holder.animator = null
            helper.gestureDetector.setScrollState(0)
        }

        super.onDetachedFromWindow()
    }

    /**
     * Runs the horizontal gesture through touchHandler. Down records the pointer and start point.
     * Move starts dragging once motion is past slop and mostly horizontal, then forwards each dx.
     * Up may start a fling. States match RecyclerView's constants, as scrollState compares against
     * SCROLL_STATE_DRAGGING: 0 idle, 1 dragging, 2 settling. While the handler is not idle, the
     * event is consumed; otherwise RecyclerView handles it.
     */
    override fun onTouchEvent(e: MotionEvent?): Boolean {
        val scroller = touchHandler!!
        var consumed = false

        if (e != null) run handleTouch@{
            // The tracker is created on first use and is shared with onInterceptTouchEvent.
            if (scroller.velocityTracker == null) {
                scroller.velocityTracker = VelocityTracker.obtain()
            }
            // A copy is fed to the velocity tracker and recycled on both the normal and the
            // missing-pointer paths.
            val event = MotionEvent.obtain(e)
            val actionMasked = e.actionMasked
            val actionIndex = e.actionIndex
            var movementAdded = false

            when (actionMasked) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                    scroller.setScrollState(0)
                    scroller.activePointerId = e.getPointerId(actionIndex)
                    // Adding 0.5f rounds non-negative coordinates to the nearest pixel.
                    scroller.initialX = (e.getX(actionIndex) + 0.5f).toInt()
                    scroller.lastTouchY = (e.getY(actionIndex) + 0.5f).toInt()
                    scroller.lastTouchX = scroller.initialX
                }
                MotionEvent.ACTION_UP -> {
                    // The up event is added before the velocity is computed, and movementAdded
                    // stops it being added a second time below.
                    scroller.velocityTracker?.addMovement(event)
                    val maxVelocity = scroller.maxFlingVelocity
                    // Velocity is in pixels per second (units of 1000 ms) and capped at
                    // maxFlingVelocity. Its sign is flipped to match dx, which is last minus
                    // current.
                    scroller.velocityTracker?.computeCurrentVelocity(1000, maxVelocity.toFloat())
                    val velocity = -(scroller.velocityTracker?.getXVelocity(scroller.activePointerId) ?: 0.0f)
                    if (scroller.scrollState == 1) {
                        VerticalScroller.logScrollEvent("Possibly start fling with $velocity pix/second")
                        val flingStarted: Boolean
                        // Example: with a minimum of 50 and a maximum of 8000, a velocity of −9000
                        // is clamped to −8000 and flung. A velocity of 30 starts no fling, and the
                        // state returns to idle.
                        if (abs(velocity) < scroller.minFlingVelocity) {
                            flingStarted = false
                        } else {
                            val limit = maxVelocity.toFloat()
                            val xVelocity = max(-limit, min(velocity, limit)).toInt()
                            val flinger = scroller.flingRunner
                            VerticalScroller.logScrollEvent("Fling started with xvel: $xVelocity")
                            // currentX is reset to 0 to match the fling's start at x 0.
                            flinger.currentX = 0
                            flinger.scroller.fling(0, 0, xVelocity, 0, Int.MIN_VALUE, Int.MAX_VALUE, Int.MIN_VALUE,
                                    Int.MAX_VALUE)
                            val flingRunnable = flinger.settleRunnable
                            // Removing any pending settle runnable first leaves only one
                            // scheduled.
                            scroller.hostView.removeCallbacks(flingRunnable)
                            ViewCompat.postOnAnimation(scroller.hostView, flingRunnable)
                            flingStarted = true
                        }
                        if (flingStarted) {
                            scroller.setScrollState(2)
                        } else {
                            scroller.setScrollState(0)
                        }
                    } else {
                        scroller.setScrollState(0)
                    }
                    movementAdded = true
                }
                MotionEvent.ACTION_MOVE -> {
                    val pointerIndex = e.findPointerIndex(scroller.activePointerId)
                    // A pointer missing from this event abandons the event without changing the
                    // scroll state.
                    if (pointerIndex < 0) {
                        VerticalScroller.logScrollEvent("Error processing scroll; pointer index for id " + scroller.activePointerId
                                + " not found. Did any MotionEvents get skipped?")
                        event.recycle()
                        return@handleTouch
                    }
                    val x = (e.getX(pointerIndex) + 0.5f).toInt()
                    val y = (e.getY(pointerIndex) + 0.5f).toInt()
                    // dx is taken before lastTouchX is updated, so each request is the move since
                    // the previous event, positive when the finger moves left.
                    val dx = scroller.lastTouchX - x
                    // Dragging starts only when horizontal travel since down exceeds touchSlop and
                    // is at least 1.5 times the vertical travel. lastTouchY is set only on down,
                    // so it still holds the down position. Example: dx 30 and dy 15 give 2.0 and
                    // start dragging, while dx 30 and dy 25 give 1.2 and do not. With no vertical
                    // travel the ratio is infinite.
                    if (scroller.scrollState != 1) {
                        val totalDx = x - scroller.initialX
                        val ratio = abs(totalDx.toFloat() / (y - scroller.lastTouchY))
                        if (abs(totalDx) > scroller.touchSlop && ratio >= 1.5f) {
                            VerticalScroller.logScrollEvent("Touch slop requirement met. xy ratio = $ratio")
                            scroller.lastTouchX = x
                            scroller.setScrollState(1)
                        }
                    }
                    scroller.lastTouchX = x
                    if (scroller.scrollState == 1) {
                        VerticalScroller.logScrollEvent("Total Delta X: " + (x - scroller.initialX))
                        VerticalScroller.logScrollEvent("scroll by $dx")
                        // The horizontal movement is handed to the handler's stateListener rather
                        // than applied to this list.
                        scroller.stateListener?.onScrollRequested(dx)
                    }
                }
            }

            if (!movementAdded) {
                scroller.velocityTracker?.addMovement(event)
            }
            event.recycle()
            if (scroller.scrollState != 0) {
                consumed = true
            }
        }

        if (consumed) {
            // stopScroll halts any vertical scroll the list had under way, so a claimed horizontal
            // gesture does not also move rows.
            stopScroll()
            return true
        }
        return super.onTouchEvent(e)
    }

    /**
     * Uses the same slop and ratio test as onTouchEvent, so a horizontal drag that begins over a
     * child is taken from it once it qualifies. Other gestures fall through to RecyclerView's own
     * interception.
     */
    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        val scroller = touchHandler!!
        VerticalScroller.logScrollEvent("onInterceptTouchEvent e:$e")
        var intercept = false

        if (e != null) {
            val tracker = scroller.velocityTracker ?: VelocityTracker.obtain()
            scroller.velocityTracker = tracker
            // Every event is recorded here directly, while onTouchEvent records a copy.
            tracker.addMovement(e)

            val actionMasked = e.actionMasked
            val actionIndex = e.actionIndex
            when (actionMasked) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                    scroller.setScrollState(0)
                    scroller.activePointerId = e.getPointerId(actionIndex)
                    scroller.initialX = (e.getX(actionIndex) + 0.5f).toInt()
                    scroller.lastTouchY = (e.getY(actionIndex) + 0.5f).toInt()
                    scroller.lastTouchX = scroller.initialX
                }
                else -> {
                    if (actionMasked == MotionEvent.ACTION_MOVE) {
                        val pointerIndex = e.findPointerIndex(scroller.activePointerId)
                        if (pointerIndex < 0) {
                            VerticalScroller.logScrollEvent("Error processing scroll; pointer index for id " + scroller.activePointerId
                                    + " not found. Did any MotionEvents get skipped?")
                            return super.onInterceptTouchEvent(e)
                        }
                        val x = (e.getX(pointerIndex) + 0.5f).toInt()
                        val y = (e.getY(pointerIndex) + 0.5f).toInt()
                        if (scroller.scrollState != 1) {
                            val dx = x - scroller.initialX
                            val ratio = abs(dx.toFloat() / (y - scroller.lastTouchY))
                            if (abs(dx) > scroller.touchSlop && ratio >= 1.5f) {
                                VerticalScroller.logScrollEvent("Touch slop requirement met. xy ratio = $ratio")
                                scroller.lastTouchX = x
                                scroller.setScrollState(1)
                            }
                        }
                    } else if (actionMasked == MotionEvent.ACTION_UP) {
                        // Up clears the tracker and returns to idle, so the next gesture starts
                        // fresh.
                        scroller.velocityTracker?.clear()
                        scroller.setScrollState(0)
                    }
                    intercept = scroller.scrollState == 1
                }
            }
        }
        return intercept || super.onInterceptTouchEvent(e)
    }

    /** Receives taps on guide programs on TV, from the screen hosting the guide. */
    interface ProgramClickHandler {
        fun onProgramClick(rowIndex: Int, view: android.view.View, entry: ProgramEntry, channelId: String?)
    }

    /**
     * Reading it before a screen assigns it throws, as with any lateinit property, so check
     * programClickEnabled first.
     */
    lateinit var programClickHandler: ProgramClickHandler

    /** Program taps reach a handler only once a screen has set one. */
    val programClickEnabled: Boolean get() = ::programClickHandler.isInitialized

    companion object {
        const val DEFAULT_POSITION = 0

    }
}
