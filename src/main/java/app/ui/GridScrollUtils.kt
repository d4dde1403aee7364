/*
 * Scrolls a VerticalGridView so that its first or last attached child is aligned to the start
 * edge. Each public method resolves that child's adapter position and returns without scrolling
 * when no position is found. Otherwise it hands the position to scrollToPosition, which picks the
 * layout manager's call.
 */
package app.ui

import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

object GridScrollUtils {

  private fun scrollToPosition(targetPosition: Int, target: VerticalGridView) {
    val layoutManager = target.layoutManager
    if (layoutManager is LinearLayoutManager) {
      // An offset of 0 puts the item flush at the start edge, instead of only bringing it into
      // view.
      layoutManager.scrollToPositionWithOffset(targetPosition, 0)
    } else if (layoutManager is StaggeredGridLayoutManager) {
      layoutManager.scrollToPositionWithOffset(targetPosition, 0)
    } else {
      target.layoutManager?.scrollToPosition(targetPosition)
    }
  }
  @JvmStatic
  fun scrollToLast(target: VerticalGridView) {
    // The position stays -1 when no child is attached. The itemCount check also skips positions
    // that are no longer inside the adapter.
    val lastChild = target.layoutManager?.getChildAt(target.childCount - 1)
    val lastVisiblePosition =
        (if (lastChild == null) -1 else target.getChildAdapterPosition(lastChild))
    if (lastVisiblePosition >= 0) {
      if (lastVisiblePosition < (target.adapter?.itemCount ?: 0)) {
        scrollToPosition(lastVisiblePosition, target)
      }
    }
  }
  @JvmStatic
  fun scrollToFirst(target: VerticalGridView) {
    val firstChild = target.layoutManager?.getChildAt(0)
    val firstVisiblePosition =
        (if (firstChild == null) -1 else target.getChildAdapterPosition(firstChild))
    if (firstVisiblePosition >= 0) {
      scrollToPosition(firstVisiblePosition, target)
    }
  }
}
