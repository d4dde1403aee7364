package com.symerex.client.connect.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.JvmOverloads

/**
 * Recycler view that scrolls so the item beside the focused one is visible.
 */
class ScrollOnFocusRecyclerView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var lastPosition = 0

    @Suppress("MagicNumber")
    override fun requestChildFocus(child: View, focused: View) {
        super.requestChildFocus(child, focused)

        // Scroll towards the item next to the focused one
        var position = getChildAdapterPosition(child)
        // With no adapter itemCount is -1, so no scroll happens.
        val itemCount = adapter?.itemCount ?: -1

        // Focus that skips straight to the last item from more than one position back is sent back
        // to the previous item.
        if (position == itemCount - 1 && position - lastPosition > 1) {
            // Focus jumped to the last item: move focus back to the previously focused one.
            getChildAt(lastPosition).requestFocus()
            position = lastPosition
        }

        // Beyond position 1 look one ahead, otherwise one behind; e.g. position 4 targets 5,
        // position 1 targets 0.
        val i = if (position > 1) position + 1 else position - 1
        if (i in 0..<itemCount) {
            smoothScrollToPosition(i)
        }

        // Stored for the next focus change to detect jumps.
        lastPosition = position
    }
}
