/*
 * Presents ContentData items as a grid of logos. createViewHolder inflates the logo grid item into
 * a LogoViewHolder. bindViewHolder sets the container's description from the first metadata line,
 * records the first bound adapter position, then delegates to a LogoBinder.
 */
package privifen

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.layout.FilterStage
import app.tv.rows.LogoBinder
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import modules.BasePresenter

/**
 * Adapter for logo grid on the TV app
 */
open class LogoGridAdapter : BasePresenter<Any, RecyclerView.ViewHolder>() {
    val binder = LogoBinder<LogoViewHolder>()

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.module_logo_grid_item, parent, false)
        return LogoViewHolder(view)
    }

    /**
     * Here loggingDecorator is nullable, unlike in the other presenters.
     */
    override fun bindViewHolder(item: Any, viewHolder: RecyclerView.ViewHolder, context: Activity, loggingDecorator: FilterStage?) {
        val contentItem = item as ContentData
        val holder = viewHolder as LogoViewHolder

        val container = holder.container
        if (container != null) {
            // The first entry of buildMetadataLines becomes the spoken description; this is
            // skipped when there is no container.
            container.contentDescription = contentItem.buildMetadataLines()[0]
        }

        // Set initial selected position if not set
        if (holder.selectedPosition == -1) {
            holder.selectedPosition = holder.bindingAdapterPosition
        }

        binder.bind(contentItem, holder, context, loggingDecorator)
    }

    override fun getSpanResId(): Int =
        R.integer.module_item_logo_grid_spancount
}
