package com.symerex.client.connect.tv.hpt.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.fortcollins.tv.platform.R

import java.lang.ref.WeakReference

/**
 * Overview:
 *      An automatically rotating ViewPager2 that supports infinite horizontal scrolling.
 */
open class AutoRotateViewPager2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                          defStyleAttr: Int = 0) : FrameLayout(
    context, attrs, defStyleAttr
) {

    //The ViewPager2 used for horizontal scrolling
    lateinit var viewPager: ViewPager2

    /**
     * Milliseconds between automatic page advances.
     */
    private val rotationDelay = 5000L

    //Should this viewpager rotate automatically
    var autoRotateEnabled = false

    //Are we currently rotating automatically
    var isTimerRunning: Boolean = false

    //Whether setPage(...) may use smooth scrolling
    var smoothScrollEnabled: Boolean = true

    //Position saved when the window is hidden
    var savedPosition: Int = 0

    //The number of unique items this viewpager supports
    var actualCount: Int = 0
        set(actualCount) {
            field = actualCount
        }
    
    //How far to drag before scrolling
    private val dragThreshold = resources.getDimensionPixelSize(R.dimen.full_bleed_minimum_drag)

    //X position of motion event on DOWN action
    private var touchStartX: Float = 0f

    //Handler to schedule timer tasks
    private var rotationHandler: RotationHandler? = null

    //large starting offset for wrap-around scrolling
    private val offset: Int
        get() {
            // Without an adapter there is nothing to wrap, so no offset is added.
            if (itemCount == 0) {
                return 0
            }
            // Starting far from zero lets the user scroll left many times before reaching position
            // 0; for example 4 unique items give an offset of 20000.
            return actualCount * 5000
        }

    init {
        setUpViewPager()
    }

    /**
     * Sets up the inner ViewPager2
     */
    fun setUpViewPager() {
        rotationHandler = RotationHandler(this)

        val view = LayoutInflater.from(context).inflate(R.layout.view_pager, this, true)
        viewPager = view.requireViewById<ViewPager2>(R.id.view_pager)
        // ViewPager2 hosts a RecyclerView as its first child; making it unfocusable keeps DPAD
        // focus on this view so the key handling below sees the events.
        val viewPagerFirstChild = viewPager.getChildAt(0)
        if (viewPagerFirstChild is RecyclerView) {
            val rv = viewPagerFirstChild
            rv.isFocusable = false
            rv.isFocusableInTouchMode = false
        }
    }

    /**
     * Scroll View Pager to the next item
     */
    open fun scrollToNext() {
        scrollRelative(1)
    }

    fun scrollRelative(delta: Int) {
        val adapter = adapter
        if (adapter != null) {
            val pages = adapter.itemCount
            if (pages > 1) {
                var nextPosition = currentItem
                // A delta of 0 means backwards and any other value means forwards, so only the
                // sign matters, not the size.
                nextPosition += if (delta == 0) -1 else 1
                when {
                    //handles the case when scrolling to the left results in nextPosition == -1
                    nextPosition < 0 -> setPage(actualCount - 1, false)
                    nextPosition == pages -> setPage(0, false)
                    else -> setPage(nextPosition, false)
                }
            }
        }
    }

    open fun setPage(pageTo: Int, smoothScroll: Boolean) {
        viewPager.setCurrentItem(pageTo, smoothScroll && smoothScrollEnabled)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {

        // Rotation pauses while a key is held and resumes when it is released.
        if (event.action == KeyEvent.ACTION_UP) {
            startAutoRotate()
        } else if (event.action == KeyEvent.ACTION_DOWN) {
            stopAutoRotate()

            //Handle scrolling backwards for Left and scrolling forward for Right
            if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                val position = currentItem
                if (position == 0) {
                    // At position 0 this goes through scrollRelative, which wraps to actualCount -
                    // 1 instead of a negative page.
                    scrollRelative(0)
                } else if(position > 0) {
                    setPage(position - 1, false)
                }
                // Left and right are consumed here so the inner pager does not also scroll.
                return true
            } else if (event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                val position = currentItem
                if (position == itemCount - 1) {
                    scrollToNext()
                } else if(position < itemCount) {
                    setPage(position + 1, false)
                }
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Handle swipe gestures and allow the inner viewPager to consume left swipes if needed
     */
    @SuppressLint("ClickableViewAccessibility")
    final override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val touchAction = ev.actionMasked

        //  Determine whether the user is attempting to scroll left or right based on start position
        //  of the motion event and the current position.
        var scrollDirection = -1
        // Direction 1 is a leftward drag (forward) and 0 a rightward drag (back); -1 means the
        // drag stayed under dragThreshold.
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> touchStartX = ev.x
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> when {
                //determine the direction
                (touchStartX - ev.x) > dragThreshold -> scrollDirection = 1
                (ev.x - touchStartX) > dragThreshold -> scrollDirection = 0
            }
        }

        when (touchAction) {
            MotionEvent.ACTION_DOWN -> stopAutoRotate()
            MotionEvent.ACTION_UP -> {
                //resume rotation given user stopped interaction.
                startAutoRotate()
                //at the first item, scroll here instead of passing the swipe on
                if (scrollDirection == 0 && currentItem == 0) {
                    scrollRelative(0)
                    return true
                } else if (scrollDirection == 1 && currentItem == 0) {
                    scrollToNext()
                    return true
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Starts the timer task to auto rotate the view pager items.
     */
    fun startAutoRotate() {
        // The isTimerRunning flag stops repeated calls from restarting the delay; removeMessages
        // drops any message left in the queue.
        if (!isTimerRunning && autoRotateEnabled) {
            rotationHandler?.removeMessages(0)
            rotationHandler?.sendEmptyMessageDelayed(0, rotationDelay)
            isTimerRunning = true
        }
    }

    /**
     * Stops the timer for auto rotating of the view pager items.
     */
    fun stopAutoRotate() {
        if (rotationHandler != null && isTimerRunning) {
            isTimerRunning = false
            rotationHandler?.removeMessages(0)
        }
    }
    
    /**
     * The [RecyclerView.Adapter] associated with this page view
     */
    val adapter: RecyclerView.Adapter<*>?
        get() = viewPager.adapter

    /**
     * The item who's position is currently represented in the UI
     */
    var currentItem: Int
        get() = viewPager.currentItem
        set(position) {
            if (itemCount == 0) {
                // With no items the position is passed through unchanged.
                viewPager.setCurrentItem(position, false)
                return
            }
            val offset = offset
            //wrap around each position
            val pages = adapter!!.itemCount
            // Maps a logical position into the offset band; for example position 6 with 4 pages
            // and offset 20000 gives 20002. The adapter is non-null here because itemCount is
            // nonzero.
            val pageTo = position % pages + offset
            viewPager.setCurrentItem(pageTo, false)
        }

    /**
     * The number of items in this ViewPager
     */
    val itemCount: Int
        get() = adapter?.itemCount ?: 0

    /**
     * Called when the visibility of the window containing the view has changed
     */
    final override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        when (visibility) {
            View.VISIBLE -> startAutoRotate()
            View.INVISIBLE, View.GONE -> {
                // The position is kept only while rotating and past the first page; it is then
                // stopped whether or not it was saved.
                if (isTimerRunning && currentItem > 0) {
                    savedPosition = currentItem
                }
                stopAutoRotate()
            }
            else -> {
                if (isTimerRunning && currentItem > 0) {
                    savedPosition = currentItem
                }
                stopAutoRotate()
            }
        }
    }


    /**
     * Handler to trigger manual swap to the next viewpager item.
     */
    class RotationHandler(viewPager: AutoRotateViewPager2) : Handler() {

        //Keep a weak reference to ViewPager to avoid memory leak
        private val viewPagerRef: WeakReference<AutoRotateViewPager2> = WeakReference(viewPager)

        /**
         * Scrolls to the next pages or current page
         * Starts the next event for the handler timer task
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                // The view may already be collected, in which case the message is dropped and the
                // cycle ends.
                val viewPager = viewPagerRef.get()
                if (viewPager != null) {
                    viewPager.scrollToNext()
                    if(viewPager.rotationHandler != null) {
                        viewPager.rotationHandler?.removeMessages(0)
                        // Each message schedules the next one, which keeps the rotation going
                        // until stopAutoRotate removes it.
                        viewPager.rotationHandler?.sendEmptyMessageDelayed(0, viewPager.rotationDelay)
                    }
                }
            }
        }
    }
}
