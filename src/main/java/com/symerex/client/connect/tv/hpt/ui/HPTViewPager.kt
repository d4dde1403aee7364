package com.symerex.client.connect.tv.hpt.ui

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent

import app.mainmenu.AdCarouselCallback
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.tv.hpt.model.AdDataModel
import com.symerex.client.connect.tv.hpt.util.AdsPresenter

/**
 * Overview:
 *      View Pager that handles infinite scrolling. This view pager uses scrolling left and right
 *      as means to trigger any desired events
 */
class HPTViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        AutoRotateViewPager2(context, attrs) {

    //Callback for the HPT viewPager to inform user attempted to move to the next image
    private var rotationCycleCompleteListener: AdCarouselCallback? = null
    //Swipe Callback to present Ad carousel on swipe right
    var beforePageChangeCallback: PagerExpansionListener? = null
        set(beforePageChangeCallback) {
            field = beforePageChangeCallback
        }

    fun setRotationCycleCompleteListener(listener: AdCarouselCallback?) {
        rotationCycleCompleteListener = listener
    }

    //ViewPager override to inform possible user attempt to move to the next ad row
    override fun scrollToNext() {
        // When true, the cached row replaces the UI and the normal one-step scroll is skipped.
        var callbackHandled = false
        //If the last item is shown
        val adapter = adapter
        if (adapter != null) {
            val count = adapter.itemCount
            // Only the last adapter position counts as the end of a rotation cycle.
            if (count >= 1 && count == currentItem + 1) {
                val listener = rotationCycleCompleteListener
                if (listener != null) {
                    val owner = listener.owner
                    val presenter = owner.adsPresenter!!
                    val adItems = owner.adDataModel!!.carouselRow!!.ads
                    val sharingContext = presenter.cachedRow
                    if (sharingContext != null && sharingContext.ads != null && !sharingContext.ads.isEmpty()) {
                        callbackHandled = true
                        EventHub.getInstance().info(AdsPresenter.TAG, "Cached Ad Data available. Refreshing UI")
                        presenter.listener.onAdRowSharingContextAvailable(
                                presenter.cachedRow,
                                false
                        )
                        // The cached row is cleared after use so it is applied only once.
                        presenter.cachedRow = null
                    } else {
                        // If all ads viewed, trigger an ad refresh.
                        if (adItems.all { it.isPreloaded }) {
                            EventHub.getInstance().info(AdsPresenter.TAG, "Triggering Ad refresh")
                            val onRefresh = presenter::getDefault
                            presenter.adDataModel.refresh(onRefresh, AdDataModel.ADRefreshType.ON_SCREEN_AD_REFRESH)
                        } else {
                            EventHub.getInstance().info(AdsPresenter.TAG, "All Ads Not viewed")
                        }
                    }
                }
            }
        }
        if (!callbackHandled) {
            scrollRelative(1)
        }
    }

    //consume long presses of DPAD_CENTER and the listed keys
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // A long press of center is swallowed so it does not reach the pager.
        if (KeyEvent.KEYCODE_DPAD_CENTER == event.keyCode && event.action == KeyEvent.ACTION_DOWN &&
                event.isLongPress) {
            return true
        }
        // These keys are consumed and never handled by this pager or its parents.
        if (listOf(
                        KeyEvent.KEYCODE_INFO,
                        KeyEvent.KEYCODE_MEDIA_RECORD,
                        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                        KeyEvent.KEYCODE_MEDIA_REWIND,
                        KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,
                        KeyEvent.KEYCODE_0,
                        KeyEvent.KEYCODE_1,
                        KeyEvent.KEYCODE_2,
                        KeyEvent.KEYCODE_3,
                        KeyEvent.KEYCODE_4,
                        KeyEvent.KEYCODE_5,
                        KeyEvent.KEYCODE_6,
                        KeyEvent.KEYCODE_7,
                        KeyEvent.KEYCODE_8,
                        KeyEvent.KEYCODE_9
                ).contains(event.keyCode)) {
            return true
        }

        if (event.action == KeyEvent.ACTION_UP) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    //let the callback collapse the view
                    beforePageChangeCallback?.onCollapse()
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    //if the current position isn't the last position

                    if (currentItem != itemCount - 1) {
                        //expand the views then scroll to the next position
                        beforePageChangeCallback?.onExpand()
                        // The callback expands first so the page change happens in the expanded
                        // state.
                        scrollToNext()
                    }
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    // If the current position isn't 0 move to the previous position
                    if (currentItem != 0) {
                        beforePageChangeCallback?.onExpand()
                        // A delta of 0 moves one page back.
                        scrollRelative(0)
                    }
                }
                else -> return super.dispatchKeyEvent(event)
            }
            // Handled key-ups return false so they are not reported as consumed.
            return false
        } else if (event.action == KeyEvent.ACTION_DOWN) {
            // Returning false without calling super keeps the base class from paging on key down
            // and from stopping rotation, so paging only happens on key up.
            return if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT || event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                //if KeyEvent.ACTION_DOWN and key is left or right don't pass the event on so the pager doesn't scroll
                false
            } else {
                //if KeyEvent.ACTION_DOWN and key is not left or right pass the event on
                super.dispatchKeyEvent(event)
            }
        }
        return super.dispatchKeyEvent(event)
    }

    //Callback told around every page change, see setPage
    private var pageChangeCallback: OnBeforePageChangedCallback? = null

    fun setBeforePageChangeCallback(callback: OnBeforePageChangedCallback?) {
        pageChangeCallback = callback
    }

    override fun setPage(pageTo: Int, smoothScroll: Boolean) {
        pageChangeCallback?.onBeforePageChanged()
        super.setPage(pageTo, smoothScroll)
        pageChangeCallback?.onPageChanged()
    }
}
