/*
 * Presents a full-bleed carousel row. Each bind builds a FullBleedPagerAdapter over the module's
 * items and connects it to an auto-rotating ViewPager and an endless circle page indicator. One
 * FullBleedItemPresenter is shared by all rows. A presenter-wide hasFocus flag, set on row
 * selection, decides whether page changes pull focus back to the pager layout. Selecting a row
 * focuses its pager and starts auto-rotation; deselecting stops it.
 */
package app.tv.browse2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.viewpager.widget.ViewPager
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.presenters.ContentActionListener
import com.symerex.client.connect.core.ui.AutoRotateViewPager
import com.symerex.client.connect.core.ui.EndlessCirclePageIndicator
import tilelist.ModuleSection

/**
 * Full-Bleed Carousel Module Presenter : row
 */
class FullBleedRowPresenter
(
	listener: ContentActionListener
) : RowPresenter()
{
	// Read once from client config and used as the ViewPager's offscreen page limit: how many
	// pages on each side of the current one stay instantiated.
	private val offscreenLimit: Int
	private val itemPresenter = FullBleedItemPresenter(listener)
	// A single field for every row this presenter binds, so it reflects the most recent selection
	// change among them.
	private var hasFocus = false

	class FullBleedRowViewHolder(itemView: View) : RowPresenter.ViewHolder(itemView)
	{
		val pagerLayout: ViewGroup = itemView.findViewById(R.id.tv_full_bleed_pager_layout)!!
		val viewPager: AutoRotateViewPager = itemView.findViewById(R.id.tv_fb_module_viewpager)!!
		val pageIndicator: EndlessCirclePageIndicator = itemView.findViewById(R.id.tv_fb_module_page_indicator)!!
		var pageChangeListener: ViewPager.OnPageChangeListener? = null
	}

	// The row model carrying the module section; onBindRowViewHolder casts its item to this type.
	class FullBleedRowItem(val moduleData: ModuleSection) : Row()

	init
	{
		offscreenLimit = ServiceAccessor.getClientConfig().getInt("max_items_in_featured_row")
	}

	override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder
	{
		val view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_module_full_bleed, parent, false)
		return FullBleedRowViewHolder(view)
	}

	override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder, item: Any)
	{
		super.onBindRowViewHolder(holder, item)
		val holder = holder as FullBleedRowViewHolder
		val moduleData = (item as FullBleedRowItem).moduleData
		// One item presenter serves every row, so its label settings are set again for each row
		// bound.
		val itemPresenter = itemPresenter    // a single instance shared

		itemPresenter.showLabels = moduleData.showLabels
		itemPresenter.trackingLabel = moduleData.trackingLabel

		// Implement multi-card viewPager row
		val items = moduleData.items
		// When the module has no items, nothing below runs and the holder keeps its previous pager
		// setup.
		val pagerAdapter: FullBleedPagerAdapter<*>? = if (items != null) FullBleedPagerAdapter<Any>(itemPresenter, items) else null

		if (pagerAdapter != null)
		{
			holder.viewPager.setVisibility(View.VISIBLE)
			val viewPager = holder.viewPager
			viewPager.setAdapter(pagerAdapter)
			viewPager.setOffscreenPageLimit(offscreenLimit)
			(viewPager.adapter as FullBleedPagerAdapter<*>).notifyDataSetChanged()    // call after setAdapter() - updates viewPager

			viewPager.setAutoRotateEnabled(moduleData.autoRotate)

			// Set up Indicator
			val indicator = holder.pageIndicator
			indicator.setIsEndlessIndicator(true)
			indicator.setViewPager(viewPager)
			// items cannot be null inside this branch, so the count is its size, and both the
			// indicator and the pager receive it as the actual page count.
			val count = items?.size ?: 0
			indicator.setCount(count)
			viewPager.setActualCount(count)

			// The listener from the previous bind is removed before a new one is added.
			holder.pageChangeListener?.let { viewPager.removeOnPageChangeListener(it) }
			val pageListener = object : ViewPager.OnPageChangeListener
			{
				override fun onPageSelected(state: Int)
				{
					// While the row is not selected, page changes leave focus where it is.
					if (hasFocus)
					{
						// Return focus from the page indicator to the page content layout
						holder.pagerLayout.requestFocus()
					}
				}

				override fun onPageScrolled(arg1: Int, arg0: Float, arg2: Int)
				{
				}

				override fun onPageScrollStateChanged(arg0: Int)
				{
				}
			}
			holder.pageChangeListener = pageListener
			viewPager.addOnPageChangeListener(pageListener)
		}
	}

	override fun onRowViewAttachedToWindow(vh: RowPresenter.ViewHolder)
	{
		super.onRowViewAttachedToWindow(vh)
	}

	override fun onRowViewDetachedFromWindow(vh: RowPresenter.ViewHolder)
	{
		super.onRowViewDetachedFromWindow(vh)
	}

	override fun onRowViewSelected(vh: RowPresenter.ViewHolder, selected: Boolean)
	{
		super.onRowViewSelected(vh, selected)
		val vh = vh as FullBleedRowViewHolder
		hasFocus = selected
		val pager = vh.viewPager

		// Start/Stop Rotate
		if (selected)
		{
			vh.pagerLayout.requestFocus()
			pager.startAutoRotate()
		}
		else
		{
			pager.stopAutoRotate()
		}
	}
}
