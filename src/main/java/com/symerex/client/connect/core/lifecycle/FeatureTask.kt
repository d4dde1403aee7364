/*
 * Runs one of several unrelated setup and UI jobs, chosen by an integer task type, as an Rx
 * Action0 on whatever thread invokes it. Each branch casts the untyped payload to the one type it
 * needs, so the caller must pair each type number with the matching object or the cast throws
 * ClassCastException. Branches share no state beyond what the payload objects hold.
 */
package com.symerex.client.connect.core.lifecycle

import android.app.Activity
import android.util.Log
import android.view.View
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.extensions.AppExtensionRegistry
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.models.PostrollContentModel
import com.symerex.client.connect.core.models.SeasonsModel
import com.symerex.client.connect.mobile.tablet.FeaturedFragment
import com.symerex.client.connect.mobile.util.PlaybackOptionsDialog
import com.symerex.talsara.MobiTalsaRa
import app.sort2.ContentComparator
import java.io.File
import app.recording.BaseRecordingsFragment
import rx.functions.Action0

/**
 * Multi-purpose task. [call] dispatches on [taskType] to the handler for [payload].
 */
class FeatureTask(val payload: Any?, val taskType: Int) : Action0 {
    override fun call() {
        when (taskType) {
            0 -> { val activity = payload as Activity; AppExtensionRegistry.initialize(activity) }
            // The copies are taken before clearing because clear would otherwise empty the source;
            // both lists end with the same elements in the same order.
            1 -> { // rebuild both lists in place
                val postroll = payload as PostrollContentModel
                val items = postroll.items
                val newItems = items.toList()
                val listeners = postroll.listeners
                val newListeners = listeners.toList()
                items.clear()
                items.addAll(newItems)
                listeners.clear()
                listeners.addAll(newListeners)
            }
            // Sorts the seasons in place with ContentComparator, then marks the model cached and
            // logs it.
            2 -> { val seasons = payload as SeasonsModel; seasons.seasons.sortWith(ContentComparator()); seasons.cached = true; EventHub.getInstance().debug("p", seasons.toString()) }
            3 -> { val fragment = payload as FeaturedFragment; fragment.progressBar.setVisibility(View.GONE) }
            4 -> { // fill the dialog with its options
                val dialog = payload as PlaybackOptionsDialog
                val items = dialog.options.items
                val listeners = dialog.options.listeners
                val views = dialog.views
                val owner = dialog.ownerActivity
                // The loader gets the option items, listeners, views and owner activity; the
                // spinner is hidden and the list shown only when views is not null.
                dialog.loader.bind(items, listeners, views, owner)
                dialog.views?.let {
                    it.optionsSpinner.setVisibility(View.GONE)
                    it.listLayout.setVisibility(View.VISIBLE)
                }
            }
            6 -> { // reset the data source and reload
                val fragment = payload as BaseRecordingsFragment
                // The first loader entry must be a ContentDataSource or the cast throws; the
                // source is reset and the adapter emptied before loadData runs.
                val dataSource = fragment.loader.first as ContentDataSource<*>
                dataSource.reset()
                fragment.rowsAdapter.clear()
                fragment.loadData()
            }
            else -> { // install an HTTP response cache if the platform offers one
                val talsaRa = payload as MobiTalsaRa
                try {
                    val file = File(talsaRa.appContext.cacheDir, "http")
                    // The cache class is looked up by name and its static install is invoked with
                    // a File and a primitive long, so a missing class, missing method or failed
                    // call is caught and logged instead of reaching the caller.
                    Class.forName("android.net.http.HttpResponseCache").getMethod("install", File::class.java, Long::class.javaPrimitiveType)
                        .invoke(null, file, 5242880L)
                } catch (e: Exception) {
                    Log.e("MobiTalsaRa", "httpResponseCacheNotAvailable with exception " + e.message)
                }
            }
        }
    }
}
