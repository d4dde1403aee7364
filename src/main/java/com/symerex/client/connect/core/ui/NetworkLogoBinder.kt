package com.symerex.client.connect.core.ui

import android.view.View
import android.widget.ImageView
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.rest.data.ImageData
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import java.util.Locale

/**
 * Resolves and loads network logo images for content displayed on this TV client surface.
 */
class NetworkLogoBinder {

    companion object {
        /**
         * Loads the channel logo into the given view.
         *
         * @param channelId The unique identifier for the channel.
         * @param draweeImageView The [SimpleDraweeView] to load the logo into.
         */
        @JvmStatic
        fun showChannelLogo(channelId: String, draweeImageView: SimpleDraweeView) {
            // Unknown channel ids leave the view untouched.
            AppManager.mainController.epgRepository.getChannelById(channelId)?.apply {
                draweeImageView.hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                // The arguments are passed as logoHeight then logoWidth.
                bindChannelLogo(this, draweeImageView, R.integer.large_channel_logo_height, R.integer.large_channel_logo_width)
            }
        }

        /**
         * Loads the Network logo for this product into the specified image view.
         *
         * @param imageView the view to load logo into
         * @param selectedProductName the product name which may or may not be used to find the logo.
         */
        @JvmStatic
        fun showNetworkLogo(imageView: ImageView, selectedProductName: String?) {
            loadAndShowNetworkLogo(selectedProductName, imageView)
        }

        /**
         * Helper method used to choose between product or network name when loading the logo.
         *
         * @param contentData the content object containing category data (or not)
         * @param selectedProductName the product name which may or may not be used to find the logo.
         */
        @JvmStatic
        fun chooseLogoName(contentData: ContentData?, selectedProductName: String?): String? {
            // Categories are lower-cased with the root locale so comparisons ignore case and
            // locale.
            val categories = contentData?.categories?.map { it.lowercase(Locale.ROOT) }
            // Empty category lists fall through to null, same as missing data.
            return if (categories != null && StringUtils.isNotEmpty(categories)) {
                if (categories.size == 1) {
                    // Content has only a single category, just return it.
                    // networks, genres, providers, or the one lone category may be returned.
                    categories[0]
                } else {
                    // Do we have a product category matching this one?
                    val lowerCaseProductName = selectedProductName?.lowercase(Locale.ROOT)
                    when {
                        // Matching is case-insensitive, but the product name is returned with its
                        // original casing.
                        categories.contains(lowerCaseProductName) -> {
                            // The selected product matches a category name.
                            selectedProductName
                        }

                        // Applies only to exactly two categories, one being the combined name; the
                        // other picks the logo.
                        categories.size == 2 && categories.contains("cartoon network - adult swim") -> {
                            // Special case for the combined cartoon network / adult swim category.
                            when {
                                categories.contains("cartoon_network") -> "cartoon_network"
                                categories.contains("adult_swim") -> "adult_swim"
                                else -> null
                            }
                        }
                        else -> {
                            // No product category matches this one, default back to null.
                            null
                        }
                    }
                }
            } else {
                // Either the category data has no categories or we have no category data.
                null
            }
        }
        /**
         * Shows the view and loads the channel thumbnail as a logo; without a thumbnail id the
         * view is made invisible, keeping its space.
         */
        @JvmStatic
        fun bindChannelLogo(channel: EpgChannel, imageView: ImageView, logoHeight: Int, logoWidth: Int) {
            val channelData = ContentDataFactory.fromChannel(channel)
            if (StringUtils.isNotEmpty(channel.thumbnailId)) {
                with(imageView) {
                    visibility = View.VISIBLE

                    val builder = FrescoImage.Builder(this)
                    builder.setIntegerDimensions(logoWidth, logoHeight)
                    builder.setContent(channelData, "thumbnail", true)
                    builder.aspect = FrescoImage.ImageAspect.LOGO
                    builder.apply()
                }
            } else {
                imageView.visibility = View.INVISIBLE
            }
        }

        /**
         * Loads the network logo for the given product name.
         *
         * @param imageView the view to load the logo into.
         */
        @JvmStatic
        fun loadAndShowNetworkLogo(
            selectedProductName: String?,
            imageView: ImageView,
            logoHeight: Int = R.integer.epg_channel_logo_height,
            logoWidth: Int = R.integer.epg_channel_logo_width,
            hideMongoViewWhenNetworkDataEmpty: Boolean = false,
            onNetworkDataEmpty: (Boolean) -> Unit = {}
        ) {
            // Empty or null name: the view is hidden (GONE or INVISIBLE by flag) and no request is
            // made.
            if (StringUtils.isEmpty(selectedProductName)) {
                imageView.visibility = if (hideMongoViewWhenNetworkDataEmpty) View.GONE else View.INVISIBLE
                imageView.contentDescription = ""
            } else {
                imageView.contentDescription = selectedProductName
                // The non-null assertion is backed by the emptiness check above; results are
                // delivered on the main thread.
                AppManager.mainController.networkRepository.getNetworkSingle(selectedProductName!!)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ConsumerSingleObserver(
                        NetworkLogoConsumer(onNetworkDataEmpty, imageView, logoHeight, logoWidth, hideMongoViewWhenNetworkDataEmpty),
                        NetworkLogoErrorConsumer))
            }
        }

        /**
         * Loads the channel logo for this content.
         *
         * @param contentData the content to load logo for
         * @param imageView the view to load the logo into.
         */
        @JvmStatic
        fun showContentLogo(contentData: ContentData, imageView: ImageView) {
            // Program and recording logos come from their channel; if the channel is unknown the
            // view is left unchanged.
            when (contentData.dataType) {
                ContentData.Type.PROGRAM -> {
                    // Program data is used to load the channel logo
                    val channel = AppManager.mainController.epgRepository.getChannelById(contentData.programData.channel_id)
                    // If channel is not null, call bindChannelLogo method
                    channel?.let { bindChannelLogo(it, imageView, R.integer.epg_channel_logo_height, R.integer.epg_channel_logo_width) }
                }
                ContentData.Type.CHANNEL -> {
                    // Channel data is already available on the content.
                    bindChannelLogo(contentData.channelData, imageView, R.integer.epg_channel_logo_height, R.integer.epg_channel_logo_width)
                }
                ContentData.Type.INDIVIDUAL_RECORDING -> {
                    // Recording data is used to load the channel logo
                    val channel = AppManager.mainController.epgRepository.getChannelById(contentData.recording.channel_id)
                    // If channel is not null, call bindChannelLogo method
                    channel?.let { bindChannelLogo(it, imageView, R.integer.epg_channel_logo_height, R.integer.epg_channel_logo_width) }
                }
                else -> {
                    // Other content: load based on category data
                    val logoName = chooseLogoName(contentData, null)
                    // No product name is passed, so only a single-category or the special
                    // combined-category case yields a logo.
                    loadAndShowNetworkLogo(logoName, imageView, R.integer.epg_channel_logo_height, R.integer.epg_channel_logo_width)
                }
            }
        }

        /**
         * Loads only the first image; an empty list leaves the view's visibility unchanged.
         */
        @JvmStatic
        fun bindImages(imageData: MutableList<ImageData>, imageView: ImageView, logoHeight: Int, logoWidth: Int, hideSimpleDraweeViewWhenNetworkDataEmpty: Boolean) {
            if (StringUtils.isNotEmpty(imageData)) {
                with(imageView) {
                    visibility = View.VISIBLE

                    val builder = FrescoImage.Builder(this)
                    builder.setIntegerDimensions(logoWidth, logoHeight)
                    builder.setFromImageData(imageData[0])
                    builder.aspect = FrescoImage.ImageAspect.LOGO
                    // With the flag set, a failed image load hides the view.
                    if (hideSimpleDraweeViewWhenNetworkDataEmpty) builder.listener = LogoFailureListener(imageView)
                    builder.apply()
                }
            }
        }
    }

    /**
     * A local Logo failure listener implementation to handle image load failures
     *
     * @param simpleDraweeViewId SimpleDraweeView ImageView to hide in case of failure
     */
    private class LogoFailureListener(private val simpleDraweeViewId: ImageView?) :
        BaseControllerListener<Any>() {

        /**
         * The super call runs first, then the view is removed from layout.
         */
        override fun onFailure(id: String, throwable: Throwable) {
            super.onFailure(id, throwable)

            simpleDraweeViewId?.visibility = View.GONE
        }
    }
}
