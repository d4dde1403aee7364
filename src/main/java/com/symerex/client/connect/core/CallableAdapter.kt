/*
 * Wraps one of several background jobs as a Callable, choosing the job by id and casting the held
 * object to the type that job needs. Id 2 reads recents for the repository's user, id 1 loads
 * launcher apps once, id 0 runs a task, and any other id runs an ObjectBox query.
 */
package com.symerex.client.connect.core

import android.content.Intent
import android.os.Trace
import com.symerex.client.connect.tv.launcher.apps.AppItem
import com.symerex.client.connect.tv.launcher.apps.LaunchItemsManager
import io.objectbox.query.Query
import app.recents.RecentsRepositoryImpl
import java.util.concurrent.Callable

class CallableAdapter constructor(
    val `object`: Any,
    val id: Int
) : Callable<Any?> {

    override fun call(): Any? {

        when (id) {
            2 -> {
                // The same repository object supplies both the cache and the user id passed to it.
                return (`object` as RecentsRepositoryImpl).cache.listByProfile(
                    (`object`).userId
                )
            }
            1 -> {
                val appsManager = `object` as LaunchItemsManager
                // The package query runs only while appsLoaded is false; later calls reuse the
                // stored set.
                if (!appsManager.appsLoaded) {
                    Trace.beginSection("updateAppList")
                    // The finally block closes the trace section even if the query or banner
                    // loading throws, and appsLoaded then stays false, so the next call tries
                    // again.
                    try {
                        // Finds each activity that handles MAIN in the LEANBACK_LAUNCHER category,
                        // with no extra flags.
                        val list = appsManager.packageManager.queryIntentActivities(
                            Intent("android.intent.action.MAIN")
                                .addCategory("android.intent.category.LEANBACK_LAUNCHER"),
                            0
                        )
                        // The set is sized to the result count, and items that compare equal
                        // collapse into one entry.
                        val set = HashSet<AppItem>(list.size)
                        for (info in list) {
                            set.add(AppItem(appsManager, info, appsManager.loadBanner(info)))
                        }
                        // The set is stored before the flag is raised, so a true flag always has
                        // apps assigned.
                        appsManager.apps = set
                        appsManager.appsLoaded = true
                    } finally {
                        Trace.endSection()
                    }
                }
                // Unlike the other branches, this result is wrapped in an rx Single.
                return rx.Single.just(appsManager.apps)
            }
            0 -> {
                (`object` as AppManagerTasks.BaseTask).perform()
                return Unit
            }
            else -> {
                // This cast is unchecked; findUnique returns the one matching object, or null when
                // nothing matches.
                val query = `object` as Query<Any>

                return query.findUnique()
            }
        }
    }
}
