/*
 * Binds an action-button item to a row holder: for ACTION_BUTTON items the button name becomes the
 * text and content description, and other items only log a warning. The item view is always tagged
 * with the content id.
 */
package app.tv.rows

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import app.badge.ui.BadgeItemView
import app.layout.FilterStage
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.ui.LocalizedButton

/**
 * Content bind for Action Buttons in TV
 *
 */
class ActionButtonBinder<T> : ContentBinder<T>() where T : RecyclerView.ViewHolder, T : BadgeItemView {

    override fun bind(data: ContentData, holder: T, activity: Activity, loggingDecorator: FilterStage) {
        if (ContentData.Type.ACTION_BUTTON == data.dataType) {
            val actionButton = data.actionButton
            val name = actionButton?.name
            // bindViews runs only when the badge container is a LocalizedButton; any other
            // container gets just the content description below.
            if (holder.badgeContainer is LocalizedButton) {
                (holder.badgeContainer as LocalizedButton).text = name
                bindViews(data, holder, activity, loggingDecorator)
            }
            holder.badgeContainer?.contentDescription = name
        } else {
            EventHub.getInstance().warn(ActionButtonBinder::class.java.simpleName, "Item is not of Action Button type or empty!")
        }
        holder.itemView.tag = data.contentId
    }
}
