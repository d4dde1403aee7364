/*
 * Adapts a fixed list of items to a ViewPager by creating and binding a presenter view holder for
 * each page. It stores the holders by position, so destroyItem can unbind the same holder before
 * removing its view.
 */
package app.tv.browse2

import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import androidx.viewpager.widget.PagerAdapter
import com.symerex.client.util.StringUtils

class FullBleedPagerAdapter<T>
/**
 * @param itemPresenter base presenter to use
 * @param items list of items.
 */
(itemPresenter: FullBleedItemPresenter, items: List<T>) : PagerAdapter()
{
	private val itemPresenter: Presenter
	private val viewsByPosition: MutableMap<Int, Presenter.ViewHolder>
	private val items: List<T>?

	init
	{
		this.itemPresenter = itemPresenter
		viewsByPosition = HashMap()
		this.items = items
	}

	override fun instantiateItem(container: ViewGroup, position: Int): Any
	{
		val holder = itemPresenter.onCreateViewHolder(container)
		// Instantiating the same position again replaces the stored holder, so only the latest one
		// can later be unbound.
		viewsByPosition.put(position, holder)
		itemPresenter.onBindViewHolder(holder, items!![position])
		val view = holder.view
		// The page view is inserted at index 0 and returned as the page key, which
		// isViewFromObject matches by equality.
		container.addView(view, 0)
		return view
	}

	override fun destroyItem(container: ViewGroup, position: Int, view: Any)
	{
		val holder = viewsByPosition.remove(position)
		if (holder != null)
		{
			itemPresenter.onUnbindViewHolder(holder)
		}
		container.removeView(view as View)
	}

	override fun getCount(): Int
	{
		return if (StringUtils.isNotEmpty(items)) items!!.size else 0
	}

	override fun isViewFromObject(view: View, obj: Any): Boolean
	{
		return view == obj
	}
}
