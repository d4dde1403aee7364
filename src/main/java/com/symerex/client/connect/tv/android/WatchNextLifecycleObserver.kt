package com.symerex.client.connect.tv.android

import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.lifecycle.LifecycleListener
import com.symerex.client.connect.core.login.LoginStatus
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import app.recents.RecentsQuery

/**
 * Listens to lifecycle events that may result in content being pushed to the watch next service.
 *
 * Loading is triggered on backgrounding; foregrounding does nothing.
 */
class WatchNextLifecycleObserver constructor(private val watchNextController: WatchNextController)
    : LifecycleListener {

    /** Not used. */
    override fun onForeground(appInitiated: Boolean, configChange: Boolean) {}

    /** Trigger an recalculation of watch next entries upon backgrounding with respect to the
     * most recently watched content. When logged out, the watch next programs are cleared. */
    override fun onBackground(appInitiated: Boolean) {
        with(watchNextController) {
            // Any status other than LoggedIn, including transitional ones, clears the row instead
            // of loading.
            if (loginController?.loginStatus != LoginStatus.LoggedIn) {
                refreshWatchNext()
            } else {
                if (isWatchNextSupported()) {
                    WatchNextController.log("Initiating watch next data loading")
                    watchNextSubscription?.dispose();

                    val recentQuery: RecentsQuery = RecentsQuery().apply {
                        // This sets the string "false", not a boolean.
                        type = false.toString()
                        val refIdsSet = HashSet<String>()
                        // The set removes duplicates before the list is built; its order is not
                        // fixed.
                        refIdsSet.addAll(listOf(
                                "vod",
                                "recording",
                                "program"
                        ))
                        includeAll = true
                        refIds = ArrayList(refIdsSet)
                    }

                    watchNextSubscription = ContentDataSourceFactory
                            .createSource(ContentDataSource.Type.RECENTLY_WATCHED)
                            .load(recentQuery)
                            .take(clientConfig.getInt("watch_next_row_items_count").toLong())
                            .toList()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(WatchNextSyncConsumer(watchNextController),
                                    WatchNextSyncErrorHandler(watchNextController))

                }
            }
        }
    }
}
