/*
 * Presents ContentData items as a horizontal row of buttons. createViewHolder inflates a button
 * item layout, and bindViewHolder records the holder's first adapter position, then delegates
 * drawing to a shared ActionButtonBinder. The holder reports its LocalizedButton as the badge
 * container.
 */
package privifen

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.layout.FilterStage
import app.tv.browse.BadgeCallbacks
import app.tv.rows.ActionButtonBinder
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.ui.LocalizedButton
import modules.BasePresenter

/**
 * Adapter for horizontal list of buttons on the TV app
 */
class HorizontalButtonAdapter : BasePresenter<Any, RecyclerView.ViewHolder>() {
    val binder = ActionButtonBinder<HorizontalButtonViewHolder>()

    /**
     * Returns the holder type that bindViewHolder casts to.
     */
    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.module_button_horizontal_item, parent, false)
        return HorizontalButtonViewHolder(view)
    }

    override fun bindViewHolder(item: Any, viewHolder: RecyclerView.ViewHolder, context: Activity, loggingDecorator: FilterStage) {
        val button = item as ContentData
        val holder = viewHolder as HorizontalButtonViewHolder

        // Set initial selected position if not set
        if (holder.selectedPosition == -1) {
            // Only a bind that finds selectedPosition at -1 stores bindingAdapterPosition; later
            // binds of this holder leave it unchanged unless it is reset to -1.
            holder.selectedPosition = holder.bindingAdapterPosition
        }

        binder.bind(button, holder, context, loggingDecorator)
    }

    class HorizontalButtonViewHolder(view: View) : BadgeCallbacks(view) {
        override fun getBadgeContainer(): View =
            button

        val button: LocalizedButton = view.findViewById(R.id.button_horizontal_item_button)!!
    }
}
