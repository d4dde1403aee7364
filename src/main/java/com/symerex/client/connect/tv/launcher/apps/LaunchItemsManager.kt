/*
 * Serves the apps screen as a bound service: a client binds, takes this instance from LocalBinder,
 * then calls getLaunchItems off the main thread. A package broadcast marks the app set stale and
 * sends a local broadcast so the screen asks again. Launch times are kept in a SQLite table with
 * one row per component; recordLaunch writes them on an io thread and lastOpen reads them
 * synchronously.
 */
package com.symerex.client.connect.tv.launcher.apps

import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ResolveInfo
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.graphics.drawable.Drawable
import android.os.Binder
import android.os.IBinder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.symerex.client.connect.core.CallableAdapter
import com.symerex.client.connect.core.log.EventHub
import app.deferred.SwitchingCallback
import java.util.Date
import rx.Completable
import rx.Single
import rx.schedulers.Schedulers

/**
 * Bound service behind the TV apps screen: lists the installed leanback apps (cached until a
 * package changes) and remembers when each was last launched from here.
 */
class LaunchItemsManager : Service() {
    var apps: Set<AppItem> = emptySet()
    /**
     * Cleared by the package receiver whenever a package is added, removed or changed.
     */
    var appsLoaded = false
    private val binder = LocalBinder()
    /**
     * Null until databaseHelper first runs; closed in onDestroy.
     */
    private var helper: SQLiteOpenHelper? = null

    /**
     * Hands in-process clients this service instance directly, so it only works for binds from the
     * same process.
     */
    inner class LocalBinder : Binder() {
        val service: LaunchItemsManager
            get() = this@LaunchItemsManager
    }

    /** A package was added, removed or changed: reload on next request and tell the screen. */
    private val packageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The flag is cleared before the broadcast goes out, so a screen that reacts to it
            // reloads rather than getting the old set.
            appsLoaded = false
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(APP_LIST_INVALIDATED))
        }
    }

    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter(Intent.ACTION_PACKAGE_ADDED)
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED)
        // These package actions carry package: URIs; without this data scheme the filter would
        // match none of them.
        filter.addDataScheme("package")
        registerReceiver(packageReceiver, filter)
    }

    override fun onDestroy() {
        unregisterReceiver(packageReceiver)
        // The helper is closed only after the receiver is gone.
        helper?.close()
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder = binder

    /** Blocking; callers run it off the main thread. */
    fun getLaunchItems(): Set<LaunchItem> =
        Single.defer(CallableAdapter(this, 1) as java.util.concurrent.Callable<Single<Set<LaunchItem>>>)
            .toBlocking().value()

    fun loadBanner(info: ResolveInfo): Drawable? = info.activityInfo.loadBanner(packageManager)

    fun recordLaunch(item: LaunchItem) {
        // An item with no intent or component is skipped and nothing is written.
        val component = item.intent?.component ?: return
        // The Date is taken at call time, so the stored value is the launch time, not the later
        // write time.
        Completable.fromAction(LastOpenWriter(this, component, Date()))
            .subscribeOn(Schedulers.io())
            .subscribe(SwitchingCallback(2, this, component)) { e -> log("Could not store last open time: $e") }
    }

    /** Last launch time of the component in ms, 0 when never launched from here. */
    fun lastOpen(component: ComponentName): Long {
        databaseHelper().readableDatabase.query("app_items", arrayOf("last_open"), "component=?",
                arrayOf(component.flattenToString()), null, null, null).use {
            // The component is the primary key, so at most one row matches; with no row the result
            // is 0, which LaunchItemComparator sorts after every launched item.
            return if (it.moveToFirst()) it.getLong(0) else 0L
        }
    }

    /**
     * Synchronized so an io-thread write and a blocking read cannot each create their own helper.
     */
    @Synchronized
    fun databaseHelper(): SQLiteOpenHelper = helper ?: object : SQLiteOpenHelper(this, "launch_items.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE app_items (component TEXT PRIMARY KEY, last_open INTEGER)")
        }

        // Empty at version 1: raising the version would leave the old table as it is.
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }.also { helper = it }

    companion object {
        const val TAG = "LaunchItemsManager"
        const val APP_LIST_INVALIDATED = "LaunchItemsManager.APP_LIST_INVALIDATED"

        fun log(message: String) {
            EventHub.getInstance().debug(TAG, message)
        }
    }
}
