/*
 * Presents a leanback row as an auto-rotating carousel of content items with an endless page
 * indicator. createRowViewHolder inflates the layout and the holder looks up the pager, indicator
 * and pager layout once. onBindRowViewHolder builds a pager adapter over the module's content
 * list, sizes the indicator and pager to that list, and swaps in a fresh page-change listener.
 * onRowViewSelected records focus in one presenter-wide flag and starts or stops rotation. The
 * page listeners read that flag to pull focus back to the pager layout whenever a page changes.
 */
package fullbleed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.viewpager.widget.ViewPager
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.connect.core.presenters.ContentActionListener
import com.symerex.client.connect.core.ui.AutoRotateViewPager
import com.symerex.client.connect.core.ui.EndlessCirclePageIndicator
import app.tv.browse2.FullBleedItemPresenter
import app.tv.browse2.FullBleedPagerAdapter

class FullBleedPresenter(private val listener: ContentActionListener) : RowPresenter() {

    /**
     * This is one flag for the whole presenter, written by onRowViewSelected and read by the page
     * listener of every bound row, so it holds the state of whichever row was selected or
     * deselected last.
     */
    private var hasFocus = false
    private val itemPresenter: FullBleedItemPresenter = FullBleedItemPresenter(listener)
    /**
     * Read once from the client config when the presenter is built, then used as each pager's
     * offscreen page limit; with a value of 5, up to five pages on each side of the current one
     * stay created.
     */
    private val maxItemsPerRow: Int = ServiceAccessor.getClientConfig().getInt("max_items_in_featured_row")

    public override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder {
        val layoutView = LayoutInflater.from(parent.context).inflate(R.layout.tv_module_full_bleed, parent, false)
        return FullBleedViewHolder(layoutView)
    }

    public override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(holder, item)

        val viewHolder = holder as FullBleedViewHolder
        // The item must be a ModuleItem; any other Row type throws ClassCastException here.
        val moduleData = (item as ModuleItem).moduleData

        // Labels and trackingLabel are set only for network child pages, and they are set on a
        // row-specific item presenter so the shared itemPresenter stays unlabeled.
        val rowItemPresenter = if (moduleData.isNetworkChildPage) FullBleedItemPresenter(listener) else itemPresenter
        if(moduleData.isNetworkChildPage) {
            rowItemPresenter.showLabels = true
            rowItemPresenter.trackingLabel = moduleData.preferredNetwork
        }
        val carouselAdapter = FullBleedPagerAdapter(rowItemPresenter, moduleData.contentDataList)

        viewHolder.viewPager.setVisibility(View.VISIBLE)
        viewHolder.viewPager.setAdapter(carouselAdapter)
        viewHolder.viewPager.setOffscreenPageLimit(maxItemsPerRow)
        (viewHolder.viewPager.getAdapter() as FullBleedPagerAdapter<*>).notifyDataSetChanged()
        viewHolder.viewPager.setAutoRotateEnabled(true)
        viewHolder.pageIndicator.setIsEndlessIndicator(true)
        viewHolder.pageIndicator.setViewPager(viewHolder.viewPager)
        viewHolder.pageIndicator.setCount(moduleData.contentDataList.size)
        viewHolder.viewPager.setActualCount(moduleData.contentDataList.size)

        // Holders are recycled, so the listener from an earlier bind is removed first; otherwise
        // listeners would pile up and each page change would request focus once per bind.
        viewHolder.pageChangeListener?.let { viewHolder.viewPager.removeOnPageChangeListener(it) }
        val pageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Focus is requested only while the presenter's flag is set, so a carousel
                // rotating in an unselected row does not pull focus to itself.
                if (hasFocus) {
                    viewHolder.pagerLayout.requestFocus()
                }
            }
        }
        viewHolder.pageChangeListener = pageChangeListener
        viewHolder.viewPager.addOnPageChangeListener(pageChangeListener)
    }

    public override fun onRowViewAttachedToWindow(holder: RowPresenter.ViewHolder) {
        super.onRowViewAttachedToWindow(holder)
    }

    public override fun onRowViewDetachedFromWindow(holder: RowPresenter.ViewHolder) {
        super.onRowViewDetachedFromWindow(holder)
    }

    // tracks focus and starts or stops auto rotation
    override fun onRowViewSelected(holder: RowPresenter.ViewHolder, hasFocus: Boolean) {
        super.onRowViewSelected(holder, hasFocus)

        val viewHolder = holder as FullBleedViewHolder
        // Stored before the branch so page listeners that fire after this call see the new state.
        this.hasFocus = hasFocus

        val viewpager = viewHolder.viewPager
        if (hasFocus) {
            viewHolder.pagerLayout.requestFocus()
            viewpager.startAutoRotate()
        } else {
            viewpager.stopAutoRotate()
        }
    }

    class ModuleItem(val moduleData: PCDCarouselData) : Row()

    class FullBleedViewHolder(view: View) : RowPresenter.ViewHolder(view) {
        /**
         * The `!!` makes holder creation fail at once if the inflated layout lacks this view.
         */
        val viewPager: AutoRotateViewPager = view.findViewById(R.id.tv_fb_module_viewpager)!!
        val pageIndicator: EndlessCirclePageIndicator = view.findViewById(R.id.tv_fb_module_page_indicator)!!
        val pagerLayout: ViewGroup = view.findViewById(R.id.tv_full_bleed_pager_layout)!!
        var pageChangeListener: ViewPager.OnPageChangeListener? = null
    }

}
