/*
 * Binds ContentData into a LogoViewHolder. It sets the container's content description to the
 * item's first metadata line, then delegates the rest to a shared LogoBinder.
 */
package privifen

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import app.layout.FilterStage
import app.tv.rows.LogoBinder
import com.symerex.client.connect.core.datasources.ContentData
import modules.BasePresenter

abstract class ContentDescriptionAdapter : BasePresenter<Any, RecyclerView.ViewHolder>() {

    val binder = LogoBinder<LogoViewHolder>()

    final override fun bindViewHolder(item: Any, viewHolder: RecyclerView.ViewHolder, context: Activity, loggingDecorator: FilterStage) {
        val contentItem = item as ContentData
        val holder = viewHolder as LogoViewHolder

        val container = holder.container
        if (container != null) {
            // This step is skipped when the layout has neither a logo parent nor a root view.
            container.contentDescription = contentItem.buildMetadataLines()[0]
        }

        binder.bind(contentItem, holder, context, loggingDecorator)
    }
}
