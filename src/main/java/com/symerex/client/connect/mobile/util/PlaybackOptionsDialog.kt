/*
 * Shows a full-screen dialog listing an asset's playback options, built in two phases. onCreate
 * inflates the overlay, wraps its root in a DorvaNex.Holder and starts fetching the options'
 * details on an IO thread, with the outcome delivered on the main thread. onStart, which runs
 * after onCreate, shows the spinner, hides the list, wires the close button and records an
 * analytics state. A failed fetch is logged and the dialog dismisses itself.
 */
package com.symerex.client.connect.mobile.util

import com.adobe.mobile.Analytics
import android.app.Activity
import android.os.Bundle
import android.view.View
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.lifecycle.FeatureTask
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.models.PostrollContentModel
import com.symerex.client.connect.core.presenters.FunctionAdapterAction
import app.ui.FullScreenDialog
import dorvanex.LiveDorvaNex
import dorvanex.DorvaNex
import rx.schedulers.Schedulers

/**
 * A dialog that loads and presents the playback options of an asset.
 */
class PlaybackOptionsDialog(
    activity: Activity,
    val options: PostrollContentModel,
    keepScreenOn: Boolean,
) : FullScreenDialog(activity) {

    val loader: LiveDorvaNex
    /**
     * Null until onCreate builds the holder; onStart reaches it through a safe call, so nothing is
     * touched while it is unset.
     */
    var views: DorvaNex.Holder? = null

    init {
        this.loader = LiveDorvaNex(keepScreenOn)
        setOwnerActivity(activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.assets_options_overlay)
        views = DorvaNex.Holder(findViewById(R.id.playback_options_overlay_layout))
        // Wrapping in a Completable drops any emitted items, so only completion or an error
        // reaches the subscribers below.
        val observable = rx.Completable.fromObservable(options.fetchDetails())
        observable.subscribeOn(Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(FeatureTask(this, 4), FunctionAdapterAction({ error: Any? ->
                EventHub.getInstance().error("c", "Error while loading Playback Options: " + error)
                // Dismissing on error keeps the user from being left on a spinner with the list
                // still hidden.
                this.dismiss()
            }, 2))
    }

    override fun onStart() {
        super.onStart()
        views?.let {
            it.optionsSpinner.visibility = View.VISIBLE
            it.closeButton.setOnClickListener(androidx.media3.ui.i_2(this, 11))
            it.listLayout.visibility = View.GONE
        }
        // Sent on every start, so a dialog that is hidden and shown again is tracked each time.
        Analytics.trackState("Play Options", null)
    }

}
