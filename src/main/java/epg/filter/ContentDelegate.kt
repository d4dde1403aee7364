/*
 * Turns each ContentData item into a list row and ties clicks on that row to the item.
 * createViewHolder inflates the row layout, and ContentViewHolder looks up its views once.
 * bindViewHolder then fills them: a play icon for live programs, an image, a title picked by
 * category, and episode and air-time lines from MetadataTemplate. It also sets a click handler
 * that passes the item to the ContentClickListener given at construction. Items and holders are
 * cast, so this presenter works only with ContentData items and with holders it created.
 */
package epg.filter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.core.util.metadata.MetadataTemplate
import com.symerex.client.connect.mobile.epg.filter.EPGFilterListFragment
import com.symerex.client.util.StringUtils
import app.layout.FilterStage
import modules.ItemPresenter

class ContentDelegate(
    listener: ContentClickListener
) : ItemPresenter<Any, RecyclerView.ViewHolder> {
    private val clickListener: ContentClickListener = listener

    override fun createViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val subView: View = LayoutInflater.from(parent?.context)
            .inflate(R.layout.item_epg_filter_content, parent, false)
        return ContentViewHolder(subView)
    }

    override fun bindViewHolder(
        item: Any,
        holder: RecyclerView.ViewHolder,
        activity: Activity?,
        stageTimer: FilterStage?
    ) {
        // Casting throws ClassCastException for any other item type, so only ContentData items may
        // be routed to this presenter.
        val contentData = item as ContentData
        val contentViewHolder = holder as ContentViewHolder
        // GONE, not INVISIBLE, so a row that is not live takes no space for the icon.
        val playIconVisibility = if (contentData.isLiveProgram()) View.VISIBLE else View.GONE
        contentViewHolder.playIcon.visibility = playIconVisibility

        val program = contentData.programData
        val imageBuilder: FrescoImage.Builder

        // The image builder gets this item's data only when the subheading is non-empty; otherwise
        // the builder is applied without setFromContent.
        if (StringUtils.isNotEmpty(contentData.subheading)) {
            imageBuilder = FrescoImage.Builder(contentViewHolder.contentImage)
            imageBuilder.setFromContent(contentData)
            imageBuilder.setImageType(2)
            imageBuilder.apply()
        } else {
            imageBuilder = FrescoImage.Builder(contentViewHolder.contentImage)
            imageBuilder.setImageType(2)
            imageBuilder.apply()
        }

        // Movies show the program's own name and everything else shows its series name. For
        // example, a category containing "movies" gives program.name, and one without it gives
        // program.series_name.
        val titleText: String = if (program.category.contains("movies")) {
            program.name
        } else {
            program.series_name
        }
        contentViewHolder.seriesTitle.text = titleText

        val programTitleText =
            MetadataTemplate.format(contentData, "{season_and_episode} - {title}")
        contentViewHolder.programTitle.text = programTitleText


        val airTimeText =
            MetadataTemplate.format(contentData, "{channel_name} - {time}")
        contentViewHolder.airTime.text = airTimeText

        // The handler is replaced on every bind, so a recycled row reports the item it shows now
        // rather than an earlier one.
        contentViewHolder.itemRoot.setOnClickListener {
            clickListener.onContentClicked(contentData)
        }
    }

    override fun onViewAttached(holder: RecyclerView.ViewHolder) {
        val contentViewHolder = holder as ContentViewHolder
    }

    override fun onViewDetached(holder: RecyclerView.ViewHolder) {
        val contentViewHolder = holder as ContentViewHolder
    }

    override fun getSpanResId(): Int {
        throw NullPointerException()
    }

    override fun shouldSaveState(): Boolean {
        return false
    }

    /**
     * Each findViewById is forced with !!, so the inflated layout must contain all six ids or
     * creating the holder throws.
     */
    inner class ContentViewHolder(view: View?) : RecyclerView.ViewHolder(view!!) {

        val itemRoot: LinearLayout =
            itemView.findViewById<LinearLayout>(R.id.itemEpgFilterRoot)!!
        val contentImage: ImageView =
            itemView.findViewById<ImageView>(R.id.contentImage)!!
        val playIcon: ImageView =
            itemView.findViewById<ImageView>(R.id.cell_icon_play)!!
        val seriesTitle: TextView =
            itemView.findViewById<TextView>(R.id.seriesTitleText)!!
        val programTitle: TextView =
            itemView.findViewById<TextView>(R.id.programTitleText)!!
        val airTime: TextView =
            itemView.findViewById<TextView>(R.id.airTimeText)!!
    }
}
