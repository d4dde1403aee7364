/*
 * Shows and hides the slide-in list of live TV filters that the transition overlay opens.
 * showFilter reads the filters and the current selection from the shared LiveFilterManager
 * singleton. It binds them into a fresh adapter and moves focus to the selected entry. hideFilter
 * clears that selection, so the next opening starts at the top. Item clicks are handed to
 * ItemClickListener together with this view.
 */
package com.symerex.client.connect.tv.live

import android.view.accessibility.AccessibilityEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tv.browse.ItemClickListener
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.LiveFilterManager

class FilterOverlayView(view: View) {
  private val context = view.context
  val filterLayout: LinearLayout =
    view.requireViewById<LinearLayout>(R.id.filter_layout)
  private val filterList: RecyclerView =
    view.requireViewById<RecyclerView>(R.id.filter_list)
  var listener: FilterListener? = null
  private val filterOpenAnimation: Animation =
    AnimationUtils.loadAnimation(context, R.anim.tv_filter_slide_left)
  private val filterExitAnimation: Animation =
    AnimationUtils.loadAnimation(context, R.anim.tv_filter_slide_right)
  /**
   * Holds a pending focus request, or -1 when there is none; it is needed because the item view
   * does not exist yet when showFilter scrolls.
   */
  private var pendingFocusIndex = -1

  interface FilterListener {
    fun onFilterSelected()

    fun onFilterDismissed()
  }

  init {
    filterExitAnimation.setAnimationListener(FilterAnimationListener(this))
  }

  //Hide filter overlay
  fun hideFilter(animate: Boolean) {
    // The animated path only starts the exit animation and leaves visibility untouched here; the
    // non-animated path removes the layout at once.
    if (animate) {
      filterLayout.startAnimation(filterExitAnimation)
    } else {
      filterLayout.visibility = View.GONE
    }
    // Clearing the shared selection makes the next showFilter take the null branch and scroll to
    // the first filter.
    LiveFilterManager.getInstance().selectedFilter = null
  }

  //Interact with filter recyclerview
  fun showFilter(animate: Boolean) {
    if (animate) {
      filterLayout.startAnimation(filterOpenAnimation)
    }
    filterLayout.visibility = View.VISIBLE
    val filterManager = LiveFilterManager.getInstance()
    // This local list shadows the RecyclerView field, so inside the adapter filterList means the
    // data and below this.filterList means the view.
    val filterList = filterManager.getFilters()
    val filterAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder> =
      object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
          return filterList.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
          val view = holder.itemView
          val textView = view as TextView
          textView.setText(filterList.get(position).display_name)
          textView.setContentDescription(AppManager.component.networkConfig.getFormattedString(
              R.string.accessibility_filter, filterList.get(position).display_name
          ))
          // Both links are reset first because recycled holders keep earlier settings. With three
          // filters, position 0 points up to itself, position 2 points down to itself and position
          // 1 has neither, so D-pad focus stops at the list ends.
          view.setNextFocusUpId(View.NO_ID)
          view.setNextFocusDownId(View.NO_ID)
          if (position == 0) {
            view.setNextFocusUpId(view.id)
          }
          if (position == itemCount - 1) {
            view.setNextFocusDownId(view.id)
          }
          // Whichever item binds first while a request is pending takes focus and clears the flag,
          // so at most one view gets focus per opening.
          if (pendingFocusIndex >= 0) {
            pendingFocusIndex = -1
            view.requestFocus()
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
          }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
          val view =
            LayoutInflater.from(context).inflate(R.layout.epg_filter_item, parent, false)
          val viewHolder = LiveFilterViewHolder(view)
          view.setOnClickListener(
              ItemClickListener(
                  viewHolder, filterList, filterManager, this@FilterOverlayView, 1
              )
          )
          return viewHolder
        }
      }
    this.filterList.adapter = filterAdapter
    this.filterList.setLayoutManager(LinearLayoutManager(context))
    if (filterManager.selectedFilter == null) {
      this.filterList.scrollToPosition(0)
      this.filterList.requestFocus()
    } else {
      val liveFilterManager = LiveFilterManager.getInstance()
      // Example: with filters A, B and C and B selected, this gives 1, so the list scrolls to 1
      // and focus waits for binding. A selection not in the list gives -1: no scroll and no
      // deferred focus.
      val selectedPosition =
          if (liveFilterManager.selectedFilter == null) -1 else liveFilterManager.getFilters()
              .indexOf(liveFilterManager.selectedFilter)
      if (selectedPosition >= 0) {
        this.filterList.scrollToPosition(selectedPosition)
      }
      this.pendingFocusIndex = selectedPosition
    }
  }
}
