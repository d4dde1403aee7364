/*
 * Presents action-button content items as horizontal buttons in a Leanback row. onCreateViewHolder
 * inflates the button layout with the application context and wraps it in a holder that looks up
 * the button once. onBindViewHolder checks the item, writes the button name as both text and
 * content description, and attaches a click listener built from this presenter and the item.
 */
package app.tv.browse2

import app.seasons.OnContentChosenListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import app.series.info.ContentClickListener
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.ui.LocalizedButton

class ActionButtonPresenter(val actionListener: OnContentChosenListener) : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val itemView = LayoutInflater.from(AppManager.appContext)
                .inflate(R.layout.tv_module_button_horizontal_item, parent, false)

        return ActionButtonPresenter.ActionButtonViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        // Anything other than a ContentData of type ACTION_BUTTON is logged and skipped, so a
        // recycled button keeps the text and click listener it had before.
        if (item !is ContentData || ContentData.Type.ACTION_BUTTON != item.dataType) {
            EventHub.getInstance().warn("h0", "Item is not of ContentData or Action Button type!")
            return
        }

        val holder = viewHolder as ActionButtonViewHolder
        val actionButton = item.actionButton
        val text = actionButton?.name

        holder.button.apply {
            this.text = text
            contentDescription = text
            setOnClickListener(ContentClickListener(5, this@ActionButtonPresenter, item))
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        // No logic needed in onUnbindViewHolder.
    }

    internal class ActionButtonViewHolder(cardView: View) : ViewHolder(cardView) {
        val button: LocalizedButton = cardView.findViewById(R.id.button_horizontal_item_button)!!
    }

    companion object {
        const val DEFAULT_VIEW_TYPE = 0
    }

}
