/*
 * Presents one full-bleed carousel page. It inflates the item layout, lets FullBleedBinder fill
 * the text and logo views through the TileViews mapping, loads the item's wallpaper with Fresco
 * using the binder's cache as postprocessor, and sets a click listener. Items that are not
 * ContentData are only logged. showLabels and trackingLabel are read at each bind, so the row
 * presenter sharing this instance sets them before each row is bound.
 */
package app.tv.browse2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.Presenter
import com.facebook.drawee.view.SimpleDraweeView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.presenters.ContentActionListener
import com.symerex.client.connect.core.presenters.TileViews
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.core.util.ImageUtils
import app.ui.content.ClickActionListener
import app.ui.content.FullBleedBinder

class FullBleedItemPresenter
(
	listener: ContentActionListener
) : Presenter()
{
	private val itemBinder = FullBleedBinder(listener)
	var showLabels = false
	var trackingLabel: String? = null

	// Maps the layout's views onto TileViews roles. The network logo serves as poster and the
	// network name as title, while the primary, tertiary and secondary texts serve as subtitle,
	// description and duration.
	class FullBleedItemViewHolder(view: View) : Presenter.ViewHolder(view), TileViews
	{
		val container: View = view.findViewById(R.id.fb_content_container)!!

		val wallpaper: SimpleDraweeView = view.findViewById(R.id.fb_content_wallpaper)!!

		val primary: TextView = view.findViewById(R.id.fb_content_primary)!!

		val secondary: TextView = view.findViewById(R.id.fb_content_secondary)!!

		val tertiary: TextView = view.findViewById(R.id.fb_content_tertiary)!!

		val networkLogo: SimpleDraweeView = view.findViewById(R.id.img_network_logo)!!

		val network: TextView = view.findViewById(R.id.fb_content_network)!!

		override fun getRootView(): View = container

		override fun getPosterImage(): SimpleDraweeView = networkLogo

		override fun getTitleText(): TextView = network

		override fun getSubtitleText(): TextView = primary

		override fun getDescriptionText(): TextView = tertiary

		override fun getDurationText(): TextView = secondary
	}

	override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder
	{
		// Inflation uses the application context from AppManager, so the views take that context's
		// theme rather than the parent's.
		val view = LayoutInflater.from(AppManager.appContext).inflate(R.layout.tv_module_full_bleed_item, parent, false)
		return FullBleedItemViewHolder(view)
	}

	override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any)
	{
		if (item is ContentData)
		{
			val viewHolder = viewHolder as FullBleedItemViewHolder
			FullBleedBinder.bind(viewHolder, item, showLabels)

			// Update the wallpaper image
			val image = ImageUtils.getImageData(item, "wallpaper")
			val view = viewHolder.wallpaper
			// Without a wallpaper image the Fresco load is skipped, so a recycled holder keeps
			// whatever wallpaper it showed before, and only a warning is logged.
			if (image != null && view != null)
			{
				val frescoImage = FrescoImage.Builder(view).apply {
						setFromImageData(image)
						setImageType(1)
						aspect = FrescoImage.ImageAspect.WALLPAPER
						postprocessor = itemBinder.cache
				}
				frescoImage.apply()
			}
			else
			{
				EventHub.getInstance().warn("f", "Full bleed Tile item doesn't have Wallpaper image asset!")
			}

			// The click listener is set only when the binder has a presenter; otherwise the
			// container keeps any listener from an earlier bind.
			if (viewHolder.container != null && itemBinder.presenter != null)
				viewHolder.container.setOnClickListener(ClickActionListener(0, item, itemBinder, trackingLabel))
		}
		else
		{
			EventHub.getInstance().warn("i0", "Item is not of ContentData type!")
		}
	}

	override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder)
	{
	}
}
