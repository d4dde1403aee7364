/*
 * Wipes stored data at startup. Two databases are deleted by name on the calling thread, and then
 * the Room EPG tables are cleared on an IO thread. Success is handed to TaskDispatchRunnable and
 * failure to taskError.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import app.connect.component.ConnectComponentImpl
import app.deferred.TaskDispatchRunnable
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import io.reactivex.rxjava3.functions.Consumer

/**
 * Simple task that will reset the persistent data within the database.
 */
class DatabaseResetTask(context: Context) : SequencerTask(context) {
    override fun execute() {
        context.deleteDatabase("symerex-greendao-db")
        context.deleteDatabase("symerex-room-db")

        io.reactivex.rxjava3.core.Completable.fromAction { (AppManager.appDependencies as ConnectComponentImpl).epgRoomDatabaseProvider.get().clearAllTables() }.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .subscribe(TaskDispatchRunnable(this, 3), object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    taskError(e)
                }
            })
    }

    override fun isCompleted(): Boolean {
            // Example: a cleanup 2 minutes ago gives 120000 < 300000, so the reset counts as done.
            // With lastCleanupTime at its default 0 the time test fails, and only connectivity
            // decides.
            val timeSinceCleanup = System.currentTimeMillis() - lastCleanupTime
            // Skip the reset within 5 minutes of the last cleanup, or while offline.
            return timeSinceCleanup < 1000 * 60 * 5 || !(AppManager.getAppDependencies() as ConnectComponentImpl)
                    .networkManager
                    .connected
        }

    companion object {
        var lastCleanupTime: Long = 0
    }
}
