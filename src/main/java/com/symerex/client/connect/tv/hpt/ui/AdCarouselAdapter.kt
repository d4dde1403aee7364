/*
 * Fills each carousel item view from a fixed list of AdItem entries: a title image (or title
 * text), description, call-to-action label, branding logo, hero image and instruction text. Each
 * view holder keeps one AdItemController, which every bind points at the current ad, the shared
 * transition manager and the holder, and gives a new playback listener. A holder registers with
 * the shared ColorFader on its first bind, so later color changes re-tint its gradient overlay and
 * root background through applyTint. Attaching a view makes its hero image fully visible again;
 * detaching stops ad playback, ends any running fade and hides the video view.
 */
package com.symerex.client.connect.tv.hpt.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import animation2.FadeController
import app.connect.component.ConnectComponentImpl
import app.localization.LocalizedStrings
import com.facebook.drawee.view.SimpleDraweeView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.tv.hpt.event.AdEventLogger
import com.symerex.client.connect.tv.hpt.model.HPTCallToAction
import com.symerex.client.connect.tv.hpt.playback.TivoAdPlayerView
import com.symerex.client.rest.data.Advertisement
import com.symerex.client.util.StringUtils
import platform.AppConfig

/**
 * RecyclerView Adapter for the HPT Carousel that ONLY renders Advertisements.
 */
class AdCarouselAdapter(
        private val colorController: ColorFader,
        private val transitionManager: AdCarouselTransitionManager,
        private val ads: List<AdItem>,
        val adLogger: AdEventLogger,
        private val listener: AdCarouselRowPresenter.CarouselHost?,
        private val dictionary: LocalizedStrings
) : RecyclerView.Adapter<AdCarouselAdapter.AdViewHolder>() {

    /**
     * Static helpers that the adapter, the view holder and outside listeners such as
     * CarouselColorListener call.
     */
    companion object {
        fun logEvent(message: String?) {
            EventHub.getInstance().debug("AdCarousel", message)
        }

        /**
         * Tints both backgrounds with the same color. The root background must be a ColorDrawable
         * at this point, or the cast throws ClassCastException; onBindViewHolder installs one only
         * when the fader's target color is not white.
         */
        fun applyTint(adapter: AdCarouselAdapter, holder: AdViewHolder, color: Int) {
            holder.gradientOverlay.background.setTint(color)
            (holder.rootLayout.background as ColorDrawable).setTint(color)
        }
    }

    /**
     * The ad list is fixed at construction, so the count only changes if the list passed in
     * changes.
     */
    override fun getItemCount() = ads.size

    /**
     * Each view is looked up once with requireViewById, which throws if the inflated layout lacks
     * that id.
     */
    inner class AdViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val rootLayout: RelativeLayout = itemView.requireViewById(R.id.rl_hpt_root)

        val heroImage: SimpleDraweeView = itemView.requireViewById(R.id.hero_image_container)

        val titleImage: SimpleDraweeView = itemView.requireViewById(R.id.ad_title_image)

        val titleText: TextView = itemView.requireViewById(R.id.ad_title_text)

        val descriptionText: TextView = itemView.requireViewById(R.id.ad_description)

        val ctaButton: AnimatedButton = itemView.requireViewById(R.id.ad_cta_button)

        val brandingLogo: SimpleDraweeView = itemView.requireViewById(R.id.branding_logo)

        val gradientOverlay: View = itemView.requireViewById(R.id.gradient_overlay)

        val itemParent: RelativeLayout = itemView.requireViewById(R.id.adCarItemParent)

        val instructionText: TextView = itemView.requireViewById(R.id.hpt_instruction_message)

        val videoView: TivoAdPlayerView = itemView.requireViewById(R.id.ad_video_container)

        /**
         * One controller per holder, reused across binds; onBindViewHolder overwrites its ad,
         * holder and tag each time.
         */
        val itemController: AdItemController = AdItemController(listener, adLogger)

        val fadeController: FadeController = FadeController(heroImage, 500)

        /**
         * The ad bound to this holder, or null before the first bind; fadeInAndTint reads its
         * background color.
         */
        var ad: AdItem? = null

        /**
         * A non-null value means this holder is already registered with the color fader, which
         * keeps a rebind from adding a duplicate listener.
         */
        var tintListener: ColorFader.ColorListener? = null

        /** Fades the hero image back in over the released ad video. */
        fun showHeroImage() {
            fadeController.animateTo(null, true)
        }

        /**
         * Starts the hero fade with the caller's callback and tints right away with the bound ad's
         * color; with no bound ad it only fades.
         */
        fun fadeInAndTint(callback: () -> Unit) {
            fadeController.animateTo(callback, true)
            ad?.let {
                applyTint(this@AdCarouselAdapter, this@AdViewHolder, it.backgroundColor)
            }
        }
    }

    override fun onBindViewHolder(holder: AdViewHolder, position: Int) {
        val ad: AdItem = ads[position]
        logEvent("onBindViewHolder ad: $ad")
        // Writes the adapter position onto the shared AdItem, so the same item object carries its
        // current index.
        ad.position = position
        holder.ad = ad
        // The title becomes the log tag for both the controller and the playback helper, or an
        // empty string when the title is null.
        val tag: String? = ad.title
        holder.itemController.apply {
            this.transitionManager = this@AdCarouselAdapter.transitionManager
            currentAd = ad
            adViewHolder = holder
            this.tag = tag ?: ""
        }
        // Each bind replaces the playback listener, so events report the ad that is bound now and
        // not a recycled one.
        holder.itemController.playbackHelper.apply {
            logTag = tag ?: ""
            listener = AdItemPlaybackListener(ad, holder, holder.itemController)
        }
        //Apply color on bind
        colorController.targetColor.takeIf { it != Color.WHITE }?.let { newColor ->
            val ctx = holder.itemView.context
            // When the target color is white, this block is skipped and both backgrounds keep what
            // the layout or an earlier bind set. Otherwise the gradient is tinted with the ad's
            // own color (black if none) and the root gets a new ColorDrawable of the target color.
            val gradient = ctx.getDrawable(R.drawable.hero_fade_gradient)
            gradient?.setTint(holder.ad?.backgroundColor ?: Color.BLACK)
            holder.gradientOverlay.background = gradient
            holder.rootLayout.background =  ColorDrawable(newColor)
        }

        val ad2: Advertisement = ad.adData
        // A tracked ad loads its title image through Fresco, and AdImageListener falls back to
        // text if that load fails. An untracked ad shows the title text at once.
        if (ad.hasTracked) {
            val ctx2: Context = holder.titleImage.context
            val imageView2 = holder.titleImage
            val builder: FrescoImage.Builder = FrescoImage.Builder(imageView2)
            builder.imageId = ad2.titleImageUrl ?: ""
            builder.format = "png"
            val drawable = 1
            builder.setImageType(drawable)

            val listener = AdImageListener(ctx2, imageView2, holder, ad)

            builder.listener = listener
            builder.apply()
        } else {
            holder.titleImage.visibility = View.GONE
            holder.titleText.visibility = View.VISIBLE
            holder.titleText.text = ad.title
        }
        holder.descriptionText.text = ad2.programDescription
        // A null callToAction is passed as an empty string. Any result other than the three named
        // values shows the coming-soon label.
        HPTCallToAction.fromString(ad2.callToAction ?: "").let {
            holder.ctaButton.text = when(it) {
                // The labels come from networkConfig, reached by casting appDependencies; a
                // different implementation type makes this cast throw.
                HPTCallToAction.MORE_INFO -> (AppManager.appDependencies as ConnectComponentImpl).networkConfig.getResolvedString(R.string.cta_more_info)
                HPTCallToAction.WATCH_NOW -> (AppManager.appDependencies as ConnectComponentImpl).networkConfig.getResolvedString(R.string.cta_watch_now)
                HPTCallToAction.DIRECT_TUNE -> (AppManager.appDependencies as ConnectComponentImpl).networkConfig.getResolvedString(R.string.cta_direct_tune)
                else -> (AppManager.appDependencies as ConnectComponentImpl).networkConfig.getResolvedString(R.string.cta_coming_soon)
            }
        }
        // The logo is loaded at the view's current layout size without resizing.
        // BrandingLogoListener then corrects that size once the real image size is known.
        if (StringUtils.hasText(ad2.brandingLogoUrl?:"")) {
            val ctx3 = holder.brandingLogo.context
            val imageView3 = holder.brandingLogo
            val builder3: FrescoImage.Builder = FrescoImage.Builder(imageView3)
            builder3.imageId = ad2.brandingLogoUrl ?: ""
            builder3.format = "png"
            builder3.hasResize = false
            builder3.listener = BrandingLogoListener(ctx3, imageView3)
            val params: ViewGroup.LayoutParams = imageView3.layoutParams
            builder3.width = params.width
            builder3.height = params.height
            builder3.apply()
        } else {
            // The explicit Uri? cast picks the Uri overload of setImageURI for the null that
            // clears the logo.
            holder.brandingLogo.setImageURI(null as Uri?)
        }
        // The thumbnail URL is passed to the hero view as its external string form.
        holder.heroImage.setImageURI(Uri.parse(ad.thumbnailUrl.toExternalForm()))
        // Which instruction text appears depends on the app's exitOnBack setting.
        holder.instructionText.text = dictionary.getResolvedString(
                (if (AppConfig.current.exitOnBack) R.string.hpt_instruction_text_exit_on_back else R.string.hpt_instruction_text_tv_on_back)
        )
        // The click listener is replaced on every bind, so it always carries the ad bound at that
        // moment.
        holder.ctaButton.setOnClickListener(ActionClickListener(0, this, ad, holder.itemController))

        // The listener holds the holder and not the ad, so later color changes reach whichever ad
        // is bound to it.
        if (null == holder.tintListener) {
            val newListener = CarouselColorListener(this, holder)
            holder.tintListener = newListener
            colorController.listeners.add(newListener)
        }
        holder.ctaButton.onFocusChangeListener = CarouselFocusListener(this, holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdViewHolder {
        logEvent("onCreateViewHolder")
        LayoutInflater.from(parent.context).inflate(R.layout.ad_carousel_item, parent, false).let {
            val holder = AdViewHolder(it)
            // The video view cannot take focus, clicks or descendant focus, so remote-control
            // focus and clicks stay on the call-to-action button.
            holder.videoView.apply {
                isFocusable = false
                descendantFocusability =  ViewGroup.FOCUS_BLOCK_DESCENDANTS
                isClickable = false
            }
            return holder
        }
    }

    /**
     * Resets the hero image to visible and fully opaque before display and resets the fade
     * controller's visibility state, undoing a fade left from earlier use.
     */
    override fun onViewAttachedToWindow(holder: AdViewHolder) {
        holder.heroImage.run {
            visibility = View.VISIBLE
            alpha = 1f
        }
        holder.fadeController.visibilityState = 2
    }

    /**
     * Stops playback, calls end() on any running animator, which jumps it to its final state, and
     * clears it so the next fade starts fresh, then hides the video view.
     */
    override fun onViewDetachedFromWindow(holder: AdViewHolder) {
        logEvent("onViewDetachedFromWindow: $holder")
        holder.itemController.interruptAdPlayback()
        holder.fadeController.animator?.end()
        holder.fadeController.animator = null
        holder.videoView.visibility = View.GONE

    }

}
