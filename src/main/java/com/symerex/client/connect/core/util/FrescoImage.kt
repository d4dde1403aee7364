package com.symerex.client.connect.core.util

import android.net.Uri
import android.widget.ImageView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.facebook.imagepipeline.request.Postprocessor
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.thumbnail.Size
import com.symerex.client.connect.core.util.thumbnail.ThumbnailRequestSizes
import com.symerex.client.connect.core.util.thumbnail.ThumbnailSizeManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.rest.data.ImageData
import com.symerex.client.util.StringUtils
import app.connect.component.ConnectComponentImpl
import java.util.HashMap
import kotlin.math.max

/**
 * This class encapsulates the logic to load images into SimpleDraweeViews.  There are 2 ways to
 * use this class:
 * 1.  Specify an image ID with image dimensions.  This will generate the thumbnail URL.
 * 2.  Specify a URL and optionally image dimensions.  The URL will be used as the image source.
 */
class FrescoImage(params: FrescoImage.Builder) {

  private var uri: Uri? = null
  private val view: ImageView
  private var requestBuilder: ImageRequestBuilder? = null
  private var controllerBuilder: PipelineDraweeControllerBuilder? = null

  enum class ImageAspect {
    WALLPAPER, POSTER, LANDSCAPE, LOGO;

    companion object {
      val byName: HashMap<String, ImageAspect> = HashMap<String, ImageAspect>(values().size).apply {
        for (value in ImageAspect.values()) {
          put(value.name, value)
        }
      }
    }
  }

  init {
    // Read the values from the builder
    view = params.view
    val id = params.imageId
    val format = if (StringUtils.isNotEmpty(params.format))
      params.format.uppercase()
    else
      "PNG"
    var width = params.width
    var height = params.height

    // Determine image dimensions
    if (params.hasResize) {
      val manager = ThumbnailSizeManager.INSTANCE
      // Figure out the right ThumbnailRequest to use based on the width.
      var i: ImageAspect? = params.aspect
      val fwidth = width.toFloat()
      val fheight = height.toFloat()
      // The key is built from float strings, so 300x200 becomes "300.0x200.0".
      val cacheKey = String.format("%sx%s", fwidth.toString(), fheight.toString())
      // An explicit aspect always wins; otherwise the aspect cache is checked before the shape is
      // classified.
      if (i == null) {
        i = manager.getAspectCache()?.get(cacheKey)
        if (i == null) {
          i = ImageAspect.LANDSCAPE
          // Within 10% of square counts as LOGO; for example 100x105 is a LOGO, while 100x200 is a
          // POSTER.
          if (fheight*0.9 <= fwidth && fwidth <= fheight*1.1) {
            i = ImageAspect.LOGO
          } else if (fwidth*0.9 <= fheight && fheight <= fwidth*1.1) {
            i = ImageAspect.LOGO
          } else if (fheight > fwidth) {
            i = ImageAspect.POSTER
          }

          if (manager.getAspectCache() == null) {
            manager.setAspectCache(HashMap())
          }
          // Caches the chosen aspect so later requests with the same dimensions skip
          // classification.
          manager.getAspectCache()?.put(cacheKey, i)
        }
      }

      // The size cache key joins aspect and width, for example "POSTER300.0"; height is not part
      // of it.
      val sizeKey = "$i$fwidth"
      var closest: Size? = manager.getSizeCache()?.get(sizeKey)
      if (closest == null) {
        EventHub.getInstance().debug("t", "Cache not found: {} {}", i, fwidth)
        val sizes = manager.getDependencies().getObjectOfClass(ThumbnailRequestSizes::class.java, "thumbnail_request_sizes") as ThumbnailRequestSizes
        val tsizes = sizes.getThumbnailSizes(i)
        // When no thumbnail size matches, nothing is cached, and the requested width and height
        // stay as given.
        closest = tsizes?.matchWidth(fwidth)
        if (closest != null) {
          if (manager.getSizeCache() == null) {
            manager.setSizeCache(HashMap<String, Size>())
          }
          manager.getSizeCache()?.put(sizeKey, closest)
        }
      }
      // But if we got results, use them.
      if (closest != null) {
        width = closest.width.toInt()
        height = closest.height.toInt()
      }
    }
    // Use the URL if one was set, otherwise build the thumbnail URL from the image ID
    var ppro = params.postprocessor
    // An explicit url takes precedence over imageId; when neither is set the URI is null and no
    // request is built.
    uri = when {
      StringUtils.isNotEmpty(params.url) -> {
        Uri.parse(params.url)
      }
      StringUtils.isNotEmpty(id) -> {
        val url = AppManager.getMainController().getRestUrl().getThumbnailURL(id!!, width, height, true, format)
        Uri.parse(url.toExternalForm())
      }
      else -> {
        null
      }
    }

    // Build the image request from the URI
    if (uri != null) {
      // Only images with both sides known and the larger side under 250 px use the small-image
      // cache.
      val small = width != 0 && height != 0 && max(width, height) < 250
      if (ppro == null && params.usePostprocessor) {
        // Default postprocessor when none was given
        ppro = AspectFillPostprocessor(uri!!, params.width, params.height)
      }

      requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri!!)
          .setCacheChoice(if (small) ImageRequest.CacheChoice.SMALL else ImageRequest.CacheChoice.DEFAULT)
          .setPostprocessor(ppro)
    }

    // Create image controller builder
    var builder = Fresco.newDraweeControllerBuilder()
        .setOldController((view as SimpleDraweeView).getController())
    val listener = params.listener
    if (listener != null) {
      builder = builder.setControllerListener(listener)
    }
    controllerBuilder = builder
  }

  /**
   * Builder class to generate the image URL based on the given resource and provide parameters
   */
  class Builder(
      val view : ImageView
  ) {
    @JvmField
    var imageId : String? = null
    @JvmField
    var url : String? = null
    @JvmField
    var format : String = "PNG"
    @JvmField
    var width : Int = 0
    @JvmField
    var height : Int = 0
    @JvmField
    var listener : ControllerListener<in com.facebook.imagepipeline.image.ImageInfo>? = null
    @JvmField
    var postprocessor : Postprocessor? = null

    // The specific image type we are choosing
    @JvmField
    var aspect : ImageAspect? = null
    // Whether or not to crop the image using the Fresco postprocessor (default: true)
    @JvmField
    var usePostprocessor : Boolean = true
    // Whether or not we want the image smartly resized (default: true)
    var hasResize : Boolean = true
    // Shown when url fails to load, or alone when no url or imageId is set.
    @JvmField
    var fallbackUrl : String? = null

    /** Shows the drawable [resId] while the image loads; 0 shows none. */
    fun setPlaceholder(resId: Int) {
      (view as SimpleDraweeView).hierarchy.setPlaceholderImage(if (resId != 0) view.context.getDrawable(resId) else null)
    }

    /**
     * Default image type settings for quick use.
     * @param type specifies the default type of image list (0 for banner, 1 for wallpaper, 2 for tile)
     */
    fun setImageType(type: Int): FrescoImage.Builder {
      when (type) {
        0 -> setIntegerDimensions(R.integer.banner_width, R.integer.banner_height)
        1 -> setIntegerDimensions(R.integer.bg_wallpaper_width, R.integer.bg_wallpaper_height)
        2 -> setIntegerDimensions(R.integer.tile_width, R.integer.tile_height)
        else -> throw IllegalArgumentException("Incorrect image type provided!")
      }
      return this
    }

    /**
     * Sets the desired width and height for the image
     */
    fun setPixelDimensions(dimen1: Int, dimen2: Int) {
      val resources = view.getContext().resources
      width = resources.getDimensionPixelSize(dimen1)
      height = resources.getDimensionPixelSize(dimen2)
    }

    fun setIntegerDimensions(dimen1: Int, dimen2: Int) {
      val resources = view.getContext().resources
      width = resources.getInteger(dimen1)
      height = resources.getInteger(dimen2)
    }

    /**
     * Create the image to display based on metadata inside of the content object
     */
    fun setContent(data: ContentData, name: String?, tryPrimary: Boolean): FrescoImage.Builder {
      val imageData = ImageUtils.getImageData(data, name)
      if (imageData != null) {
        setFromImageData(imageData)
      } else if (tryPrimary) {
        setFromContent(data)
      }
      return this
    }

    fun setFromContent(data: ContentData) {
      imageId = data.subheading
      format = if(StringUtils.isNotEmpty(data.secondaryLabel))
        data.secondaryLabel
      else
        "PNG"
    }

    fun setFromImageData(data: ImageData) {
      imageId = data.id
      format = if(StringUtils.hasItems(data.formats))
        data.formats[0]
      else
        "PNG"
      if (aspect == null) {
        val name = data.name
        // The lookup ignores case; an unknown name falls back to LOGO.
        aspect = if (name == null) null else ImageAspect.byName[name.uppercase()]
        if (aspect == null) {
          aspect = ImageAspect.LOGO
        }
      }
    }

    fun apply() {
      val imageStrategy = FrescoImage(this)
      // With no request, the view is given a null URI, which clears its image.
      if (imageStrategy.requestBuilder == null) {
        // if no url or imageId is specified, post null to the view
        imageStrategy.controllerBuilder = imageStrategy.controllerBuilder!!.setUri(null as Uri?)
      } else {
        val imageRequest = imageStrategy.requestBuilder!!.build()
        imageStrategy.controllerBuilder = imageStrategy.controllerBuilder!!.setImageRequest(imageRequest)
      }

      val fallback = fallbackUrl
      if (StringUtils.isNotEmpty(fallback)) {
        // Fresco moves on to the next request when one fails.
        val fallbackRequest = ImageRequest.fromUri(fallback)
        val requests = if (imageStrategy.requestBuilder == null) arrayOf(fallbackRequest) else arrayOf(imageStrategy.requestBuilder!!.build(), fallbackRequest)
        imageStrategy.controllerBuilder = imageStrategy.controllerBuilder!!.setImageRequest(null).setFirstAvailableImageRequests(requests)
      }
      val view = imageStrategy.view as SimpleDraweeView
      view.setController(imageStrategy.controllerBuilder!!.build())
    }
  }
}
