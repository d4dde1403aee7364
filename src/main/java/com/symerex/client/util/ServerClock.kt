package com.symerex.client.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import com.symerex.client.connect.core.util.ConnectivityProbe
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * Wall clock corrected by the offset to the server's clock. The offset is taken from the HTTP
 * Date header of a probe request while the clock runs (app in foreground), and dropped when the
 * device time changes.
 */
class ServerClock private constructor() {
    /** Server time minus device time, in milliseconds. */
    @Volatile @JvmField var delta = 0L
    /** elapsedRealtime of the last successful sync; 0 before any. */
    @Volatile var epoch = 0L
        private set
    val validity = Validity(TimeUnit.HOURS.toMillis(1))
    @Volatile private var running = false

    class Validity(private val maxAgeMillis: Long) {
        fun isValid(epoch: Long): Boolean = epoch > 0 && SystemClock.elapsedRealtime() - epoch < maxAgeMillis
    }

    fun currentTimeMillis(): Long = System.currentTimeMillis() + delta
    fun now(): Long = currentTimeMillis()
    val time: Long get() = currentTimeMillis()
    val currentTime: Long get() = currentTimeMillis()
    /** Server time in seconds. */
    val serverTime: Long get() = currentTimeMillis() / 1000

    fun start() {
        running = true
        if (validity.isValid(epoch)) return
        Thread({ sync() }, TAG).start()
    }

    fun disable() {
        running = false
    }

    private fun sync() {
        try {
            val client = OkHttpClient.Builder().callTimeout(10, TimeUnit.SECONDS).build()
            val sent = System.currentTimeMillis()
            client.newCall(Request.Builder().head().url(ConnectivityProbe.probeUrl).build()).execute().use { response ->
                val date = response.headers.getDate("Date") ?: return
                if (!running) return
                // The header has whole seconds; half the round trip is added to the sent time.
                val received = System.currentTimeMillis()
                delta = date.time - (sent + (received - sent) / 2)
                epoch = SystemClock.elapsedRealtime()
            }
        } catch (e: Exception) {
            // The device clock stays in use until a later start() syncs.
        }
    }

    fun registerTimeChangeReceiver(context: Context) {
        val filter = IntentFilter(Intent.ACTION_TIME_CHANGED)
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED)
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                delta = 0L
                epoch = 0L
                if (running) start()
            }
        }, filter)
    }

    companion object {
        private const val TAG = "ServerClock"
        private val instance = ServerClock()

        @JvmStatic
        fun getInstance(): ServerClock = instance
    }
}
