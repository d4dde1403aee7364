package com.symerex.client.connect.tv.live.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.lifecycle.SessionManager
import com.symerex.client.connect.tv.TvControllerFragment
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * Shows timed info on quick channel changing.
 */
class QuickChannelInfoFragment : BaseHelpFragment() {

    private var popupSubscription: Subscription? = null

    override val fragmentName: String
        get() = QuickChannelInfoFragment::class.java.simpleName

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.quick_channel_info_dialog, container, false)
    }

    /**
     * The timer starts again on every start, so each return to the screen waits the full five
     * seconds.
     */
    override fun onStart() {
        super.onStart()
        // Marks the info as shown and removes the fragment after five seconds
        popupSubscription = Observable.timer(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // This flag is set only when the timer completes, not if the fragment stops
                    // first.
                    SessionManager.getInstance().sessionData["quickChannelChangeInfoShown"] = true
                    // The overlay is added without a back-stack entry: the controller that holds it removes it.
                    (parentFragment as? TvControllerFragment)?.dismissHelperOverlay()
                }
    }

    override fun onStop() {
        super.onStop()
        // Cancelling the timer here stops the flag write and the pop from running after the
        // fragment has stopped.
        popupSubscription?.unsubscribe()
        popupSubscription = null
    }

    companion object {
        @JvmField
        val UNSET = 0
    }

}
