package com.symerex.client.connect.core

import android.view.View
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.settings.recording.SeriesRecordOptionsFragment

/*
 * Role of the merged DispatchRunnable that no call site in the tree builds (kind 14), and whose
 * members are absent from SeriesRecordOptionsFragment (loadingTracker, handler, controller) and its
 * model (currentState). Kept here as it was, out of the build; the kinds the call sites use are
 * served by DispatchRunnable itself.
 */
internal class DispatchRunnableDetachedRoles(val `object`: Any, val id: Int) : io.reactivex.rxjava3.functions.Action {

    override fun run() {
        when (id) {
            14 -> {
                val fragment = `object` as SeriesRecordOptionsFragment
                val holder = fragment.viewHolder
                if (holder != null) {
                    holder.progressView.visibility = View.VISIBLE
                }
                // The progress view is shown before the model is checked, so the spinner is
                // visible whether or not a series is already selected.
                fragment.loadingTracker.start()
                if (fragment.model.currentState().selectedSeries != null) {
                    if (AppManager.instance.featureConfig().isAutoFocusEnabled()) {
                        // The focus post goes out only when a series is selected and auto-focus is
                        // enabled, and it is delayed by 1000 ms.
                        fragment.handler.postDelayed(y.a_2(fragment, 17), 1000L)
                    }
                } else {
                    // With no selected series, focus goes straight to the focus view. Either
                    // holder or view being null skips this silently.
                    fragment.viewHolder?.focusView?.requestFocus()
                }
                (fragment.controller as TvControllerFragment).refresh()
            }
        }
    }
}
