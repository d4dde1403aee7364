package com.symerex.client.connect.tv.live

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.dispatch.ActionDispatcher
import app.mainmenu.TvBaseFragment
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.epg.EpgContentView
import com.symerex.client.connect.core.epg.EpgFragment
import com.symerex.client.connect.core.epg.EpgRowAdapter
import com.symerex.client.connect.core.epg.ProgramEntry
import com.symerex.client.connect.core.log.event.payload.ReferrerInfo

/** The TV live guide screen: it shows the program guide ([EpgFragment]) full screen. */
class LiveTvFragment : TvBaseFragment(), EpgContentView.ProgramClickHandler {

    @JvmField
    val guideFragment = EpgFragment()

    /** Where the user came from; copied into the analytics referrer when details open. */
    @JvmField
    val referrerInfo = ReferrerInfo()

    /** The guide's button column (favourites, replay, filter, local channels), over the guide's left side. */
    var transitionOverlay: TransitionOverlayLayout? = null

    /** One frame id for the fragment's life: the guide finds its container again (BACK from a filter's screen). */
    private val frameId = View.generateViewId()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val frame = object : FrameLayout(inflater.context) {
            // The focus back in the guide from the buttons (RIGHT from a button, the guide's reload) dismisses the overlay
            // as BACK does; not while the buttons give way to the filter list (the focus passes the guide on its way there).
            override fun requestChildFocus(child: View?, focused: View?) {
                super.requestChildFocus(child, focused)
                val overlay = transitionOverlay
                if (child !== overlay && overlay?.visibility == View.VISIBLE &&
                    overlay.findViewById<View>(R.id.overlay_layout)?.visibility == View.VISIBLE) {
                    overlay.dismiss(true)
                }
            }
        }
        frame.id = frameId
        return frame
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        childFragmentManager.beginTransaction().replace(view.id, guideFragment).commit()
        val overlay = TransitionOverlayLayout(view.context, null)
        overlay.visibility = View.GONE
        // Drawn over the guide, whose view the commit adds to the frame after it.
        overlay.translationZ = 1f
        overlay.contentHost = uiFragmentInterface
        overlay.listener = ActionDispatcher(this, 11)
        (view as ViewGroup).addView(overlay)
        transitionOverlay = overlay
    }

    /** OK on a program of the guide opens the program's info in its row. */
    override fun onProgramClick(rowIndex: Int, view: View, entry: ProgramEntry, channelId: String?) {
        val contentView = guideFragment.contentView as EpgContentView
        val row = contentView.findContainingViewHolder(view) as EpgRowAdapter.RowViewHolder
        contentView.inlinePresenter!!.loadInlineInfo(row.inlineContainer, view, entry, channelId)
    }

    /** LEFT from the channel column, where the guide has nothing further left, shows the overlay's buttons. */
    override fun handleOtherKeyDown(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT && view?.findFocus()?.id == R.id.channel_info) {
            TransitionOverlayLayout.show(transitionOverlay!!)
            return true
        }
        return super.handleOtherKeyDown(event)
    }

    /** The guide has the keys first; then BACK closes the overlay, back to the grid. */
    override fun handleKeyUp(event: KeyEvent): Boolean {
        if (guideFragment.handleKeyEvent(event)) return true
        if (event.keyCode == KeyEvent.KEYCODE_BACK && transitionOverlay!!.visibility == View.VISIBLE) {
            transitionOverlay!!.dismiss(true)
            return true
        }
        return super.handleKeyUp(event)
    }

    /** The guide is shown again in place (a deep link to live TV while it is open). */
    fun refresh() {
        guideFragment.refresh()
    }
}
