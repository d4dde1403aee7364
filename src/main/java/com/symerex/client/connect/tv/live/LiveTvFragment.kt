package com.symerex.client.connect.tv.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.mainmenu.TvBaseFragment
import com.symerex.client.connect.core.epg.EpgFragment
import com.symerex.client.connect.core.log.event.payload.ReferrerInfo

/** The TV live guide screen: it shows the program guide ([EpgFragment]) full screen. */
class LiveTvFragment : TvBaseFragment() {

    @JvmField
    val guideFragment = EpgFragment()

    /** Where the user came from; copied into the analytics referrer when details open. */
    @JvmField
    val referrerInfo = ReferrerInfo()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val frame = FrameLayout(inflater.context)
        frame.id = View.generateViewId()
        return frame
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        childFragmentManager.beginTransaction().replace(view.id, guideFragment).commit()
    }

    /** The guide is shown again in place (a deep link to live TV while it is open). */
    fun refresh() {
        guideFragment.refresh()
    }
}
