/*
 * Builds and binds a Leanback row that shows a paged ad carousel with a page indicator and a
 * fading logo. createRowViewHolder inflates the layout at the collapsed height.
 * onBindRowViewHolder then creates a fresh AdCarouselAdapter for the row's ads and registers an
 * AdPageChangeListener. It also wires the presenter's single AdCarouselTransitionManager to an
 * AutoRotateChecker, an ExpansionListener and the row's expansion controller. Page selections flow
 * from the pager into that listener, which updates currentPosition and tells the manager which ad
 * is visible, and the manager then drives dwell timing. onUnbindRowViewHolder undoes the per-bind
 * registrations, and onFocusChanged passes row focus to the manager.
 */
package com.symerex.client.connect.tv.hpt.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.leanback.widget.RowPresenter
import androidx.recyclerview.widget.RecyclerView
import animation2.FadeController
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.ui.EndlessCirclePageIndicator
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.tv.hpt.event.AdEventLogger
import com.symerex.client.connect.tv.hpt.util.CTAButtonHandler
import app.connect.component.ConnectComponentImpl
import app.mainmenu.AdCarouselListener
import app.mainmenu.AdCarouselCallback

/**
 * Presenter for A "Carousel Row" in the HPT row.
 *
 */
class AdCarouselRowPresenter(
    listener: AdCarouselListener?,
    ctaHost: CTAButtonHandler?,
    val adLogger: AdEventLogger,
    rotationListener: AdCarouselCallback?
) : RowPresenter() {
    /**
     * requireViewById throws if an id is absent, so a layout missing any of these views fails when
     * the holder is created rather than at bind time.
     */
    class AdCarouselViewHolder(itemView: View) : RowPresenter.ViewHolder(itemView) {
        val rootView: FrameLayout = itemView.requireViewById(R.id.ad_carousel_root)
        val viewPager: HPTViewPager = itemView.requireViewById(R.id.ad_carousel_view_pager)
        val pageIndicator: EndlessCirclePageIndicator =
            itemView.requireViewById(R.id.ad_carousel_page_indicator)
        val logoView: ImageView = itemView.requireViewById(R.id.operator_logo)
        /**
         * Created once per holder with the 600 ms duration and driven by ExpansionListener on
         * expand and collapse.
         */
        val logoFader = FadeController(logoView, BRAND_LOGO_FADE_DURATION)
        /**
         * Kept so the exact instance added to the row's color listeners during bind can be removed
         * on unbind; null while unbound.
         */
        var backgroundListener: ColorFader.ColorListener? = null
        /**
         * Set in onBindRowViewHolder and read in onUnbindRowViewHolder; it stays null for a holder
         * that was never bound.
         */
        var row: AdCarouselRow? = null
    }

    var listener: CarouselListener? = listener
    val ctaHost: CarouselHost? = ctaHost
    val rotationListener: AdCarouselCallback? = rotationListener
    /**
     * One manager per presenter, shared by every holder it binds; each bind overwrites its
     * expansion controller and listeners, so it always follows the most recently bound row.
     */
    val transitionManager: AdCarouselTransitionManager = AdCarouselTransitionManager()
    /**
     * Written by AdPageChangeListener; -1 means no page has been selected yet, and any other value
     * is restored on the next bind.
     */
    var currentPosition = -1
    /**
     * The callback from the latest bind, kept so it can be unregistered before a new one is added
     * and on unbind.
     */
    var pageListener: AdPageChangeListener? = null

    interface CarouselCallback

    interface CarouselHost

    interface CarouselListener

    override fun createRowViewHolder(parent: ViewGroup?): RowPresenter.ViewHolder {
        logDebug("createRowViewHolder")
        // The !! throws if parent is null; attachToRoot is false, so the caller adds the returned
        // view to its container.
        val rowRoot =
            LayoutInflater.from(parent!!.context).inflate(R.layout.ad_carousel, parent, false)
        val holder = AdCarouselViewHolder(rowRoot!!)
        val defaultHeight = ExpansionController.computeCollapsedHeight(
            rowRoot.context
        )
        // -1 is MATCH_PARENT, so the row spans its parent's width while its height starts
        // collapsed.
        val params = LinearLayout.LayoutParams(-1, defaultHeight)
        holder.rootView.layoutParams = params

        // notified when the viewpager completes a rotation cycle
        holder.viewPager.setRotationCycleCompleteListener(rotationListener)
        return holder
    }

    override fun onBindRowViewHolder(rowViewHolder: RowPresenter.ViewHolder, tag: Any?) {
        super.onBindRowViewHolder(rowViewHolder, tag)

        // Both casts throw ClassCastException unless the holder came from createRowViewHolder and
        // the item is an AdCarouselRow.
        val holder = rowViewHolder as AdCarouselViewHolder
        val row = tag as AdCarouselRow
        // track the row on the holder so we can use it later in onUnbindRowViewHolder()
        holder.row = row

        // A new adapter is built on every bind, so the pages always reflect the row's current ads
        // list.
        val pagerAdapter = AdCarouselAdapter(
            row.colorController,
            transitionManager,
            row.ads,
            adLogger,
            ctaHost,
            (AppManager.appDependencies as ConnectComponentImpl).networkConfig
        )
        val hptViewPager = holder.viewPager
        hptViewPager.viewPager.adapter = pagerAdapter
        val actualAdapter: RecyclerView.Adapter<*>? = hptViewPager.viewPager.adapter
        actualAdapter?.notifyDataSetChanged() // refresh the bound items

        // restore the pager's own position if it has one
        val position = hptViewPager.currentItem
        if (position > 0) hptViewPager.currentItem = position
        hptViewPager.actualCount = pagerAdapter.itemCount
        hptViewPager.setBeforePageChangeCallback(transitionManager)
        // Rotation instead comes from AutoRotateChecker calling scrollToNext when the transition
        // manager's full-dwell timer fires.
        hptViewPager.autoRotateEnabled = false

        // set up the page indicator
        val indicator = holder.pageIndicator
        indicator.setIsEndlessIndicator(true)
        indicator.setViewPager(hptViewPager)
        indicator.setCount(pagerAdapter.itemCount)

        // track page changes
        removePageListener(hptViewPager)
        val pageChangeListener = AdPageChangeListener(this, row)
        hptViewPager.viewPager.registerOnPageChangeCallback(pageChangeListener)
        pageListener = pageChangeListener
        // currentPosition lives on the presenter, so it survives recycling: if page 3 was selected
        // before the row was unbound, the pager returns to page 3 here.
        val pagePosition = currentPosition
        if (pagePosition != -1) {
            hptViewPager.setPage(pagePosition, true)
        }

        // get the carousel manager to handle playback
        transitionManager.expansionController = row.expansionController
        transitionManager.completionListener = AutoRotateChecker(holder, this)
        transitionManager.collapseListener = ExpansionListener(holder, this)

        // get updates on when the background color changes due to ad changes
        val colorListener = BackgroundColorListener(this).also {
            holder.backgroundListener = it
        }
        // From here every animated color step reaches BackgroundColorListener until
        // onUnbindRowViewHolder removes it.
        row.colorController.listeners.add(colorListener)

        // set up logo animations and image
        val itemView = rowViewHolder.view
        val context = itemView.context
        row.expansionController.context = context
        row.expansionController.view = itemView
        // When the app is not ready, no image is loaded and the logo view keeps whatever drawable
        // it already had.
        if (ClientUtils.isAppReady()) {
            val assetLoader =
                (AppManager.appDependencies as ConnectComponentImpl).analyticsTracker.imageLoader.loader
            val logo = assetLoader.loadImageAsDrawable("tv_main_branding.png")
            holder.logoView.setImageDrawable(logo)
        }
    }

    override fun onRowViewAttachedToWindow(holder: RowPresenter.ViewHolder) {
        super.onRowViewAttachedToWindow(holder)
        logDebug("onRowViewAttachedToWindow")
    }

    override fun onRowViewDetachedFromWindow(holder: RowPresenter.ViewHolder) {
        super.onRowViewDetachedFromWindow(holder)
        logDebug("onRowViewDetachedFromWindow")
    }

    override fun onUnbindRowViewHolder(viewHolder: RowPresenter.ViewHolder) {
        super.onUnbindRowViewHolder(viewHolder)
        val profHolder =
            viewHolder as AdCarouselViewHolder

        // Skipped when the holder was never bound; holder.row itself is not cleared, only the
        // listener reference below.
        profHolder.row?.run {
            expansionController.cancelExpansion()
            profHolder.backgroundListener?.let { colorController.listeners.remove(it) }
        }

        profHolder.backgroundListener = null
        removePageListener(profHolder.viewPager)
    }

    /**
     * Leaves pageListener pointing at the removed callback; onBindRowViewHolder replaces it right
     * after calling this.
     */
    fun removePageListener(pager: HPTViewPager) {
        pageListener?.let { listener ->
            pager.viewPager.unregisterOnPageChangeCallback(listener)
        }
    }

    /**
     * The focused flag gates only the half-dwell video start. Losing focus also stops playback.
     * Every call restarts both dwell timers from zero for the current ad. For example, with a
     * 10000 ms display duration, refocusing 7 s in waits another 5 s for video and 10 s for
     * rotation.
     */
    fun onFocusChanged(focused: Boolean) {
        AdCarouselTransitionManager.log("FocusChanged() focused: $focused")
        transitionManager.focused = focused

        if (!focused) {
            transitionManager.stopPlayback()
        }
        transitionManager.scheduleDwellTasks()
    }

    companion object {
        private const val BRAND_LOGO_FADE_DURATION = 600L

        fun logDebug(msg: String) {
            EventHub.getInstance().debug("AdCarouselRowPresenter", msg)
        }
    }
}
