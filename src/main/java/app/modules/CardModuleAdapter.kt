/*
 * Shows a ContentAction module as a horizontal, free-scrolling row of cards, capped at maxItems.
 * createViewHolder inflates the row, and its holder fixes the recycler's size and sets a
 * horizontal layout. onBind binds the header and builds a PresenterAdapter over at most the first
 * maxItems items, drawn by CardItemFactory. On each bind it then resets the adapter's ui listener,
 * shows the divider and swaps the adapter into the recycler. shouldShowSeeMore is true only when
 * the module has more items than the cap.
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
import privifen.CardGridAdapter
import com.fortcollins.tv.platform.R
import tilelist.ContentAction
import kotlin.math.min
import modules.PresenterAdapter
import modules.SinglePresenterSelector

/**
 * Horizontally scrolling row of cards, showing at most [maxItems] items of the module.
 */
class CardModuleAdapter<M : ContentAction>
    :
    BadgeBinder<ContentAction, BadgeCallbacks>() {
  /**
   * Cached across binds; null until the first onBind, after which every holder gets this same
   * instance.
   */
  var adapter: PresenterAdapter? = null

  /**
   * With 20 items, 15 cards show and "see more" is true; with exactly 15, all show and it is
   * false.
   */
  val maxItems = 15;
  val itemFactory = CardItemFactory()

  override fun isHorizontal(): Boolean = true

  override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
    val view =
      LayoutInflater.from(parent.context)
        .inflate(
          R.layout.module_card_horizontal_free_scroll,
          parent,
          false
        )
    return CardModuleHolder(view)
  }

  override fun onBind(
    module: ContentAction, viewHolder: BadgeCallbacks?, activity: Activity, listener: BadgeBinder.ItemDataWrapper?
  ) {
    val holder = viewHolder as CardModuleHolder
    // Unchecked cast to M; nothing checks the module against M before bindHeader uses it.
    bindHeader(module as M, holder, activity)

    // The adapter is built once, from the first module bound
    if (adapter == null) {
      val max = maxItems
      val list = module.items?.run {
        // For 8 items this is subList(0, 8), all of them; for 30 it is subList(0, 15). Null items
        // give a null list.
        subList(0, min(max, size))
      }

      adapter =
        PresenterAdapter(list, activity, null).apply {
          setPresenterSelector(SinglePresenterSelector(itemFactory))
        }
    }

    // Overwritten on every bind, so the shared adapter keeps only the most recent listener.
    adapter!!.ui = listener

    // Set visible on each bind, whatever state a recycled holder's divider was left in.
    holder.dividerLine.visibility = View.VISIBLE

    // Passing true removes and recycles the views the recycler held before.
    holder.recycler.swapAdapter(adapter!!, true)
  }

  override fun shouldShowSeeMore(context: Context, module: ContentAction): Boolean {
    val items = module.items
    // Uses the live maxItems and the module's full list, not the cached subList.
    return items != null && items.size > maxItems;
  }

  class CardModuleHolder(view: View) : BadgeCallbacks(view) {
    val recycler: RecyclerView = view.findViewById(R.id.module_recycler)!!
    val dividerLine: View = view.findViewById(R.id.module_divider_line)!!

    init {
      // Lets RecyclerView skip re-measuring itself when the adapter's contents change.
      recycler.setHasFixedSize(true)
      recycler.layoutManager =
        LinearLayoutManager(view.context).apply { orientation = LinearLayoutManager.HORIZONTAL }
    }
  }

  /**
   * Changes only view creation, so cards use the free-scroll item layout with the base class's
   * CardGridViewHolder.
   */
  class CardItemFactory : CardGridAdapter() {
    override fun createViewHolder(parent: ViewGroup): CardGridAdapter.CardGridViewHolder {
      val view =
        LayoutInflater.from(parent.context).inflate(
          R.layout.module_card_horizontal_free_scroll_item,
          parent,
          false
        )
      return CardGridAdapter.CardGridViewHolder(view)
    }
  }
}
