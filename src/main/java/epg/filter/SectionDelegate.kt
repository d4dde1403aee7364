/*
 * Shows plain String items as section header rows: createViewHolder inflates the header layout,
 * and bindViewHolder writes the string into its title view.
 */
package epg.filter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fortcollins.tv.platform.R
import app.layout.FilterStage
import modules.ItemPresenter

class SectionDelegate : ItemPresenter<Any, RecyclerView.ViewHolder> {

    override fun createViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val subView: View = LayoutInflater.from(parent?.context)
            .inflate(R.layout.item_epg_filter_section, parent, false)
        return SectionViewHolder(subView)
    }

    override fun bindViewHolder(
        item: Any,
        holder: RecyclerView.ViewHolder,
        activity: Activity?,
        stageTimer: FilterStage?
    ) {
        // Any item that is not a String throws ClassCastException here, so only header titles may
        // be routed to this presenter.
        val sectionTitle = item as String
        val contentViewHolder = holder as SectionViewHolder
        contentViewHolder.sectionTitle.text = sectionTitle
    }

    override fun onViewAttached(holder: RecyclerView.ViewHolder) {
        val contentViewHolder = holder as SectionViewHolder
    }

    override fun onViewDetached(holder: RecyclerView.ViewHolder) {
        val contentViewHolder = holder as SectionViewHolder
    }

    override fun getSpanResId(): Int {
        throw NullPointerException()
    }

    override fun shouldSaveState(): Boolean {
        return false
    }

    /**
     * Unlike ContentViewHolder, this class is not inner, so it holds no reference to the
     * presenter. A null view, or a layout without sectionTitle, throws when the holder is created.
     */
    class SectionViewHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
        val sectionTitle: TextView = itemView.findViewById<TextView>(R.id.sectionTitle)!!
    }
}
