/*
 * Card for one streaming app in a leanback grid. The constructor inflates the card layout into the
 * card itself and caches the icon, name and badge views. After that, the setters only update those
 * views. setImage picks the image named "secondary" and loads it through a FrescoImage request
 * sized from integer resources.
 */
package com.symerex.client.connect.tv.settings.preferredstreamingapps

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.leanback.widget.BaseCardView
import com.facebook.drawee.view.SimpleDraweeView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.rest.data.ImageData

class OttAppCardView : BaseCardView {
    /**
     * Read from integer resources when the card is constructed; setImage uses them as the
     * requested image size.
     */
    val imageWidth: Int = context.resources.getInteger(R.integer.ott_app_icon_image_width)
    val imageHeight: Int = context.resources.getInteger(R.integer.ott_app_icon_image_height)
    lateinit var imageView: SimpleDraweeView
    lateinit var nameView: TextView
    lateinit var badge: ImageView

    constructor(context: Context?) : this(context, null)

    /**
     * Passes -1 as defStyleAttr to the three-argument constructor, which does the inflation.
     */
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, -1)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(this.context, R.layout.tv_streaming_app_card, this)
        imageView = requireViewById(R.id.streaming_app_icon)
        nameView = requireViewById(R.id.streaming_app_name)
        badge = requireViewById(R.id.selected_app_icon)
        // Makes the card itself focusable so remote navigation can land on it.
        isFocusable = true
    }

    fun setAppName(appName: String?) {
        nameView.text = appName
    }

    fun setBadge(isEnabled: Boolean) {
        if (isEnabled) {
            badge.visibility = View.VISIBLE
        } else {
            // GONE also removes the badge's space from the layout, unlike INVISIBLE.
            badge.visibility = View.GONE
        }
    }

    fun setImage(imageData: List<ImageData>) {
        imageView.visibility = View.VISIBLE

        // Only the first image named "secondary" with a non-null id is used. If the list has none,
        // an empty ImageData is used instead of leaving the old request.
        val secondaryImage = imageData.firstOrNull { it.name == "secondary" && it.id != null }
            ?: ImageData()
        val request = FrescoImage.Builder(imageView).apply {
            setFromImageData(secondaryImage)
            width = imageWidth
            height = imageHeight
        }
        // The builder only collects settings; nothing is loaded until apply is called.
        request.apply()
    }
}
