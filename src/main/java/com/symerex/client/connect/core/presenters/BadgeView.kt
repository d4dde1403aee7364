/*
 * A row of badge icons with eight fixed positions. ensureSlots fills the layout with eight Space
 * placeholders, and each BadgeSlot swaps its placeholder for an inflated layout on first use, so
 * badges keep a stable order whichever are shown. Slots inflate lazily and are hidden with GONE
 * instead of removed, so later updates reuse the same view. Orientation comes from the XML
 * attribute or defaults to horizontal, and the row height depends on it. An Rx subscription field
 * lets callers track and cancel a pending badge update.
 */
package com.symerex.client.connect.core.presenters

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import com.fortcollins.tv.platform.R
import rx.Subscription

class BadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    // Slot 0
    val liveBadge: BadgeSlot = BadgeSlot(0, R.layout.badge_item_live)

    // Slot 1
    val upcomingBadge: BadgeSlot = BadgeSlot(1, R.layout.badge_item_upcoming)

    // Slot 2
    val newBadge: BadgeSlot = BadgeSlot(2, R.layout.badge_item_new)

    // Slot 3
    val recordingBadge: BadgeSlot = BadgeSlot(3, R.layout.badge_item_recording)

    // Slot 4
    val scheduleBadge: BadgeSlot = BadgeSlot(4, R.layout.badge_item_schedule)

    // Slot 5
    val newEpisodeBadge: BadgeSlot = BadgeSlot(5, R.layout.badge_item_new_episode)

    // Slot 6
    val justAddedBadge: BadgeSlot = BadgeSlot(6, R.layout.badge_item_just_added)

    // Slot 7
    val debugBadge: BadgeSlot = BadgeSlot(7, R.layout.badge_item_debug)


    /**
     * Exposed as a plain field to Java callers; holds the in-flight badge update, if any.
     */
    @JvmField
    var badgeUpdateSubscription: Subscription? = null

    init {
        // Read from the raw attribute set; -1 marks an absent value, and a null attrs gives null,
        // both leading to HORIZONTAL.
        val attrOrientation = attrs?.getAttributeIntValue(
            "http://schemas.android.com/apk/res/android",
            "orientation",
            -1
        )
        orientation = if (attrOrientation != null && attrOrientation != -1) attrOrientation else HORIZONTAL

        // Horizontal rows get the fixed badge height from dimensions; vertical columns wrap their
        // content.
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            if (orientation == VERTICAL) ViewGroup.LayoutParams.WRAP_CONTENT
            else resources.getDimensionPixelSize(R.dimen.badge_drawee_layout_height)
        )
    }

    /**
     * index is both the slot's position in this layout and the placeholder it replaces.
     */
    inner class BadgeSlot(val index: Int, val layoutRes: Int) {
        var view: View? = null

        /**
         * On first call, removes the child at index and inserts the inflated view there, so a
         * child must exist at that index and ensureSlots has to run first; later calls return the
         * cached view.
         */
        fun inflate(): View {
            return view ?: run {
                this@BadgeView.removeViewAt(index)
                val newView = LayoutInflater.from(context).inflate(layoutRes, this@BadgeView, false)
                view = newView
                this@BadgeView.addView(newView, index)
                newView
            }
        }

        /**
         * Does nothing if the slot was never inflated; image views also stop any running
         * animation.
         */
        fun hide() {
            view?.let {
                it.visibility = View.GONE
                if (it is ImageView) {
                    it.clearAnimation()
                }
            }
        }
    }

    /**
     * Adds the 8 placeholder children that the slots replace at their indices.
     */
    fun ensureSlots() {
        // Only an empty layout gets placeholders, so repeated calls never add more than eight.
        if (childCount == 0) {
            repeat(8) { addView(Space(context)) }
        }
    }

    /**
     * Shows the debug badge with the given label.
     * @param text  the badge label to display.
     */
    fun setDebugText(text: String) {
        // Placeholders must exist before the debug slot at index 7 can replace its own.
        ensureSlots()
        val view = debugBadge.inflate() as TextView
        view.text = text
        view.visibility = View.VISIBLE
    }

    /**
     * Joins the content descriptions of visible children, each followed by a space.
     */
    fun getAccessibilityInfo(): String {
        var text = ""
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child != null && child.visibility == View.VISIBLE) {
                text = text + child.contentDescription + " "
            }
        }
        return text
    }

    /**
     * Widens visibility to public and only delegates to the parent class.
     */
    public override fun onFocusChanged(
        gainFocus: Boolean,
        direction: Int,
        previouslyFocusedRect: Rect?
    ) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
    }
}
