/*
 * Shows a ContentAction module as a horizontal row of buttons. createViewHolder inflates the row
 * layout, and its holder gives the recycler a horizontal LinearLayoutManager. Each onBind builds a
 * new PresenterAdapter over all of the module's items, draws them with the shared
 * HorizontalButtonAdapter and swaps it into the row. The row never offers "see more".
 */
package app.modules

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tv.browse.BadgeBinder
import app.tv.browse.BadgeCallbacks
import privifen.HorizontalButtonAdapter
import com.fortcollins.tv.platform.R
import tilelist.ContentAction
import modules.PresenterAdapter
import modules.SinglePresenterSelector

class ButtonModuleAdapter<M : ContentAction> : BadgeBinder<ContentAction, BadgeCallbacks>() {
  /**
   * One presenter instance, reused for the items of every row this binder binds.
   */
  val itemSet = HorizontalButtonAdapter()

  override fun isHorizontal(): Boolean = true

  override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
    val view =
      LayoutInflater.from(parent.context)
        .inflate(R.layout.module_button_horizontal, parent, false)
    return ButtonModuleHolder(view)
  }

  override fun onBind(
    module: ContentAction?, viewHolder: BadgeCallbacks?, activity: Activity?, listener: BadgeBinder.ItemDataWrapper?
  ) {

    // Throws ClassCastException unless the holder came from this class's createViewHolder.
    val holder = viewHolder as ButtonModuleHolder
    // A null module passes null items; a new adapter is built on every bind, so no item list is
    // cached.
    val adapter =
      PresenterAdapter(module?.items, activity, null).apply {
          setPresenterSelector(SinglePresenterSelector(itemSet))
          ui = listener
        }
    // Passing true removes and recycles the views the previous adapter had created.
    holder.recycler.swapAdapter(adapter, true)
  }

  override fun shouldShowSeeMore(context: Context, module: ContentAction?): Boolean {
    // Every item is already in the row, so no "see more" is needed.
    return false
  }

  class ButtonModuleHolder(view: View) : BadgeCallbacks(view) {
    /**
     * The !! throws if the inflated layout lacks this id.
     */
    val recycler: RecyclerView =
      view.findViewById(R.id.button_horizontal_module_recycler)!!

    init {
      recycler.apply {
        layoutManager =
          LinearLayoutManager(view.context).apply { orientation = LinearLayoutManager.HORIZONTAL }
      }
    }
  }
}
