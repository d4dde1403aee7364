package com.symerex.client.connect.core

import android.view.View
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.settings.recording.SeriesRecordOptionsFragment

/*
 * The role of the merged DispatchRunnable for the series record options screen (show progress,
 * focus the selected series). No call site in the tree builds it, and the screen's members it uses
 * (loading tracker, model state, handler, controller) are absent, so it is kept here as it was, out
 * of the build; DispatchRunnable serves the ids its call sites use.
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
