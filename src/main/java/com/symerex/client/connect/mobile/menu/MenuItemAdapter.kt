package com.symerex.client.connect.mobile.menu

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import app.connect.component.ConnectComponentImpl
import app.layout.FilterStage
import modules.ItemPresenter

/**
 * Presenter for the menu items.
 */
class MenuItemAdapter : ItemPresenter<Any, RecyclerView.ViewHolder> {
    var listener: ItemClickListener? = null
    val dictionary  = (AppManager.component as ConnectComponentImpl).networkConfig

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.menu_item, parent, false)
        return MenuItemViewHolder(view)
    }

    /**
     * Item and holder are required to be a MobileMenuItem and a MenuItemViewHolder; nulls throw.
     */
    override fun bindViewHolder(item: Any, view: RecyclerView.ViewHolder?, parentActivity: Activity?,
                                baseFilterStage: FilterStage?) {
        val context = item as MobileMenuItem?
        val holder = view as MenuItemViewHolder?
        val itemView = holder!!.itemView
        val res = itemView.resources
        val icon = holder.icon
        // A non-positive iconId means no icon: the view stays in layout as INVISIBLE so titles
        // keep their alignment. A recycled holder is made visible again when it gets an icon.
        if (context!!.iconId > 0) {
            icon.setImageDrawable(res.getDrawable(context.iconId))
            icon.visibility = View.VISIBLE
        } else {
            icon.visibility = View.INVISIBLE
        }
        val name = dictionary.getResolvedString(context.titleId)
        holder.nameView.text = name
        // The listener is read at click time, so one set after binding still takes effect.
        itemView.setOnClickListener { listener?.onItemClicked(context) }
    }

    override fun onViewAttached(view: RecyclerView.ViewHolder?) {
    }

    override fun onViewDetached(view: RecyclerView.ViewHolder?) {
    }

    override fun shouldSaveState(): Boolean {
        return false
    }

    /**
     * Always throws, so this presenter must not be used where a span resource is requested.
     */
    override fun getSpanResId(): Int {
        throw NullPointerException()
    }

    class MenuItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.menu_item_icon)!!
        val nameView: TextView = view.findViewById(R.id.menu_item_name)!!
    }

    fun interface ItemClickListener {
        fun onItemClicked(item: MobileMenuItem)
    }
}
