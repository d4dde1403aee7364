/*
 * Presents ContentData items as cards in a RecyclerView grid. createViewHolder inflates the card
 * layout into a CardGridViewHolder, and bindViewHolder sets the title and the accessibility
 * description before handing the item to a shared WallpaperBinder. The holder exposes its
 * thumbnail as both badge container and icon view, and its title text as the label for
 * BadgeCallbacks.
 */
package privifen

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.layout.FilterStage
import app.tv.browse.BadgeCallbacks
import app.tv.rows.WallpaperBinder
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import modules.BasePresenter

/**
 * Adapter for poster/landscape grid on the TV app
 */
open class CardGridAdapter : BasePresenter<Any, RecyclerView.ViewHolder>() {
    /**
     * One binder instance serves every holder this adapter binds.
     */
    val binder = WallpaperBinder<CardGridViewHolder>()

    final override fun bindViewHolder(item: Any, viewHolder: RecyclerView.ViewHolder, context: Activity, loggingDecorator: FilterStage) {
        // These casts throw ClassCastException if the item is not ContentData or the holder is not
        // a CardGridViewHolder.
        val cardItem = item as ContentData
        val holder = viewHolder as CardGridViewHolder

        val title = cardItem.title
        // An empty title clears the text and description from this holder's previous item.
        if (title.isNotEmpty()) {
            holder.root.contentDescription = title
            holder.titleText.text = title
        } else {
            holder.root.contentDescription = null
            holder.titleText.text = ""
        }

        binder.bind(cardItem, holder, context, loggingDecorator)
    }

    /**
     * Returns the resource id of the span count, not the count itself, and is final so subclasses
     * cannot change it.
     */
    final override fun getSpanResId(): Int =
        R.integer.module_item_card_spancount

    override fun createViewHolder(parent: ViewGroup): CardGridViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.module_card_grid_item, parent, false)
        return CardGridViewHolder(view)
    }

    class CardGridViewHolder(view: View) : BadgeCallbacks(view) {
        override fun getBadgeContainer(): View =
            thumbnail

        override fun getIconView(): ImageView =
            thumbnail

        override fun getLabel(): TextView =
            titleText

        val root: View = view.findViewById(R.id.root)!!
        val thumbnail: ImageView = view.findViewById(R.id.cell_thumb)!!
        val titleText: TextView = view.findViewById(R.id.cell_txt_title)!!
    }
}
