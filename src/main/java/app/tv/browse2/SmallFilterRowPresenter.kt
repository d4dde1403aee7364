/*
 * Leanback presenter for a row of small filter cards whose size depends on style: "small_poster"
 * and "small_logo" pick poster or logo dimensions, and any other style leaves the layout size at
 * -1. Binding sets the filter's display name as both the title and the fallback text, and gives
 * the image and the fallback text the same size. It then loads an image through FrescoImage when
 * one is found, or shows the text otherwise. A tick marks selected filters, and the SELECT_ALL key
 * gets its own text style. View holders report focus through FilterFocusListener.
 */
package app.tv.browse2

import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import app.listeners2.FilterFocusListener
import app.pcd.PCDTVFragment
import app.pcd.PcdCarouselListener
import androidx.core.widget.TextViewCompat
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.pcd.PCDFilterData
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.core.util.ImageLoadListener
import com.symerex.client.connect.core.util.ImageUtils
import com.symerex.client.connect.tv.presenters.FilterCardView
import com.symerex.client.util.StringUtils
import com.facebook.drawee.drawable.ScalingUtils

open class SmallFilterRowPresenter(
        fragment: PCDTVFragment,
        val style: String
) : Presenter() {
    /**
     * The fragment is held only as a PcdCarouselListener for the view holders.
     */
    private val presenter: PcdCarouselListener = fragment

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
        if (item is PCDFilterData) {
            val holder = viewHolder as FilterHorizontalItemVH
            with(holder.filterCardView) {
                titleView.setText(item.displayName)
                placeHolderText.setText(item.displayName)
                tag = item.filterKey

                // 2 step process for setting images
                //  - lookup the ideal images from a predicable list of image types
                //  - find and set the image size that matches that type

                val imageListener = ImageLoadListener(placeHolderText, false)
                val images = item.images
                // Use the primary image only when it has an id, else fall back to the first image
                var imageData = ImageUtils.findImageByName("primary", images)
                // A primary image with a null or empty id is discarded here. The first image in
                // the list is tried next, even when that is the same primary entry.
                if (imageData == null || !StringUtils.isNotEmpty(imageData.id)) {
                    imageData = null
                }

                // contract: firstOrNull will return null if there is no element
                imageData = imageData ?: images.firstOrNull()

                val placeHolderContainer = mainImage
                val placeHolderText = placeHolderText
                val res = placeHolderContainer.context.resources
                val sh = placeHolderContainer.hierarchy
                val imageWidth: Int
                val imageHeight: Int
                // Sizes come from resources in pixels. A style other than the two known ones gives
                // -1 for both, which as a layout parameter equals MATCH_PARENT.
                val imageDimensions = if(style ==  "small_poster") {
                    imageWidth = placeHolderContainer.context.resources.getDimensionPixelSize(R.dimen.tv_filter_poster_width)
                    imageHeight = placeHolderContainer.context.resources.getDimensionPixelSize(R.dimen.tv_filter_poster_height)
                    Pair(imageWidth, imageHeight)
                } else if(style == "small_logo") {
                    imageWidth = placeHolderContainer.context.resources.getDimensionPixelSize(R.dimen.tv_filter_logo_width)
                    imageHeight = placeHolderContainer.context.resources.getDimensionPixelSize(R.dimen.tv_filter_logo_height)
                    Pair(imageWidth, imageHeight)
                } else {
                    imageWidth = -1
                    imageHeight = -1
                    Pair(imageWidth, imageHeight)
                }
                // Reassigning layoutParams after changing them makes the view request a new layout
                // at the new size.
                val imageLayoutParams = placeHolderContainer.layoutParams
                imageLayoutParams.width = imageDimensions.first
                imageLayoutParams.height = imageDimensions.second
                placeHolderContainer.layoutParams = imageLayoutParams

                // Match the placeholder text size to the image
                val textLayoutParams = placeHolderText.layoutParams
                textLayoutParams.width = imageDimensions.first
                textLayoutParams.height = imageDimensions.second
                placeHolderText.layoutParams = textLayoutParams


                // The loaded image is cropped to fill, while the placeholder drawable is stretched
                // with FIT_XY to the view's bounds.
                sh.actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP
                sh.setPlaceholderImage(res.getDrawable(R.drawable.placeholder_poster), ScalingUtils.ScaleType.FIT_XY)
                if (imageData != null) {
                    // The fallback text is hidden as soon as an image is chosen. imageListener,
                    // built on this text view, is handed to the loader below.
                    placeHolderText.visibility = View.GONE
                    // These are dimension resource ids, not pixels. Unlike the layout size above,
                    // an unknown style falls back to the poster dimensions rather than -1.
                    val imageDimensions = if(style ==  "small_poster") Pair(R.dimen.tv_filter_poster_width, R.dimen.tv_filter_poster_height)
                                          else if(style == "small_logo") Pair(R.dimen.tv_filter_logo_width, R.dimen.tv_filter_logo_height)
                                          else Pair(R.dimen.tv_filter_poster_width, R.dimen.tv_filter_poster_height)

                    FrescoImage.Builder(placeHolderContainer).apply {
                        aspect = FrescoImage.ImageAspect.POSTER
                        setPixelDimensions(imageDimensions.first, imageDimensions.second)
                        hasResize = false
                        listener = imageListener
                        setFromImageData(imageData)
                        apply()
                    }
                } else {
                    placeHolderText.visibility = View.VISIBLE
                }

                if(item.isSelected) {
                    selectedFilterImageView.visibility = View.VISIBLE
                }
                else {
                    selectedFilterImageView.visibility = View.GONE
                }

                // SELECT_ALL uses SeeMoreText and every other filter uses the overlay style. Both
                // branches set a value because a recycled holder would otherwise keep the previous
                // item's style, and the same holds for the visibility settings above.
                if(item.filterKey == "SELECT_ALL") {
                    TextViewCompat.setTextAppearance(this.placeHolderText, R.style.SeeMoreText)
                }
                else {
                    TextViewCompat.setTextAppearance(this.placeHolderText, R.style.PlaceHolderImageOverlayTextStyle)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?): Presenter.ViewHolder {
        val view = FilterCardView(context = parent!!.context.applicationContext)
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        return FilterHorizontalItemVH(view)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
    }

    inner class FilterHorizontalItemVH(val filterCardView: FilterCardView) : ModuleViewHolder(filterCardView, presenter) {

        init {
            // Focus changes on the card go to a FilterFocusListener bound to this holder.
            filterCardView.onFocusChangeListener = FilterFocusListener(this, 1)
        }

        /**
         * For non-null data, the item's index in items selects the single adapter slot to redraw.
         * The row is cast to RatingRow, so any other row type makes the cast throw.
         */
        override fun bindContent(data: PCDFilterData?, row: Row?, items: ArrayList<*>) {
            data?.let {
                val parentRow = row as RatingRow
                val index = items.indexOf(it)
                (parentRow.adapter as androidx.leanback.widget.ArrayObjectAdapter).notifyArrayItemRangeChanged(index, 1)
            }

        }
    }
}
