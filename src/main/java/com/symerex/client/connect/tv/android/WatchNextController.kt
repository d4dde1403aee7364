package com.symerex.client.connect.tv.android

import android.content.Context
import android.database.Cursor
import android.media.tv.TvContract
import android.os.Build
import android.provider.BaseColumns
import androidx.tvprovider.media.tv.TvContractCompat
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.DispatchRunnable
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.connect.component.ConnectComponentImpl
import app.connect.component.DependencyProvider
import app.recents.RecentsRepository

/**
 * Keeps the Android TV watch next row in step with recently watched content. Any provider query or
 * delete failure disables the feature for the life of this instance.
 */
class WatchNextController(context: Context, dp: DependencyProvider) {
    var loginController: LoginController? = null
    var registered = false

    internal var watchNextLoaded = false
    var disabled = false
    val recentsManager: RecentsRepository = (dp as ConnectComponentImpl).getProfileRepository()
    val clientConfig: ClientConfig = (dp as ConnectComponentImpl).getClientConfig()
    val api: WatchNextApi = WatchNextApi(context)
    internal var watchNextSubscription: Disposable? = null
    val lifecycleObserver = WatchNextLifecycleObserver(this)
    val loginObserver = WatchNextLoginObserver(this)

    /**
     * Watch next needs API 26 or later and is never used on Fire TV.
     */
    fun isWatchNextSupported() =
        !disabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                AppManager.getDeviceType() != DeviceType.FIRE_TV

    /**
     * Clears all watch next programs in the background
     */
    fun refreshWatchNext() = refrshWatchNextImpl()

    private fun refrshWatchNextImpl() {
        if (!isWatchNextSupported()) {
            return
        }
        // Only one load or clear runs at a time; a new request cancels the pending one.
        watchNextSubscription?.dispose()
        watchNextSubscription = Completable.fromAction { deleteAllPrograms() }
            .subscribeOn(Schedulers.io())
            .subscribe(DispatchRunnable(this, 10), { e -> logError("Failed to delete watch next data. ", e) })
    }

    /**
     * Clear out all programs in the watch next row. Every program is checked and deleted one by one.
     */
    fun deleteAllPrograms(delHidden: Boolean = true) {
        log("Deleting all watch next programs... Include hidden = $delHidden")

        // Identify all current programs
        val deleteTheseProgramIds = ArrayList<Long>()
        // Column order follows projection: 0 program id, 1 internal provider id, 2 the
        // flag read here.
        api.forEachCursorRow {
            val programId = it.getLong(0)
            val internalProviderIdColVal = it.getInt(2)

            // Unless hidden programs are included, only programs with a positive flag value are deleted.
            if (delHidden || internalProviderIdColVal > 0) {
                deleteTheseProgramIds.add(programId)
            }
        }

        // Delete the collected programs
        deleteTheseProgramIds.forEach { programId ->
            if (isWatchNextSupported()) {
                try {
                    api.context.contentResolver.delete(TvContractCompat.buildWatchNextProgramUri(programId), null, null)
                } catch (ex: Exception) {
                    disabled = true
                }
            }
        }
        // Reports the number collected, not the number actually deleted.
        log("Deleted ${deleteTheseProgramIds.size} programs. ")
    }

    fun logError(s: String, e: Throwable) { EventHub.getInstance().error("WatchNext", "$s w/error: $e")}

    inner class WatchNextApi constructor(val context: Context) {

        /**
         * The cursor is closed even when block throws.
         */
        private fun Cursor.forEachRow(block: (Cursor) -> Unit) {
            use {
                if (moveToFirst()) {
                    do {
                        block(this)
                    } while (moveToNext())
                }
            }
        }

        /** Execute given block once for each row in result set of the watch next programs query, if any.
         * If the query fails, then watch next support is disabled and block is not run. */
        fun forEachCursorRow(block: (Cursor) -> Unit) {
            val cursor: Cursor?
            try {
                cursor = context
                    .contentResolver.query(TvContractCompat.WatchNextPrograms.CONTENT_URI, projection, null, null, null, null)
            } catch (ex: Exception) {
                disabled = true
                log("Watch Next query failed with exception: $ex")
                return
            }
            // A null cursor means no rows and leaves support enabled.
            cursor?.forEachRow { row -> block(row) }
        }

    }

    companion object {
        /** Columns read from the Watch Next table: 0 program id, 1 internal provider id, 2 browsable. */
        val projection = arrayOf(BaseColumns._ID, TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID,
            TvContract.WatchNextPrograms.COLUMN_BROWSABLE)

        fun log(s: String) { EventHub.getInstance().debug("WatchNext", "$s")}

        /**
         * For example refType "vod" with contentId "42" gives "vod_42".
         */
        fun buildProgramKey(data: ContentData) = "${data.refType}_${data.contentId}"
    }
}
