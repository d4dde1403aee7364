/*
 * Serves several unrelated jobs from one object, whose meaning is set by the dependency it holds
 * and an integer kind. readCachedSettings loads a Crashlytics settings JSON file, using the
 * dependency as a Context. encode copies an InputStream into a file, borrowing its buffer from the
 * dependency as a Glide ArrayPool. get either builds a transport SchedulerConfig from a Clock
 * provider (kind 2) or returns a new AppConfig. The secondary constructors fill the dependency
 * with the ConnectComponentImpl login controller for kind 5, or with an empty SparseArray
 * otherwise. encode and get cast the dependency without a guard, so a mismatch throws
 * ClassCastException; readCachedSettings catches it and returns null.
 */
package androidx.media3.exoplayer.hls

import android.content.Context
import android.util.Log
import android.util.SparseArray

import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig
import com.google.firebase.crashlytics.internal.common.CommonUtils
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.login.LoginController
import app.connect.component.ConnectComponentImpl
import app.connect.component.RestClientModule
import platform.AppConfig
import credentials.ClearStateRequest
import com.bumptech.glide.load.Encoder as DataEncoder
import com.bumptech.glide.load.Options as EncodeOptions
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.google.android.datatransport.runtime.time.Clock

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.Scanner

import javax.inject.Provider

import org.json.JSONObject

/**
 * kind is mutable, so the branch get takes can change after construction while dependency stays
 * fixed.
 */
class p_2(
    val dependency: Any?,
    var kind: Int
) : DataEncoder<Any>, Provider<Any> {

    // Constructor for LoginController usage
    constructor(loginController: LoginController) : this(loginController, 5)

    // Kind 5 wraps the login controller; any other kind holds a SparseArray.
    constructor(i: Int) : this(
        when (i) {
            // Only kind 5 pulls the login controller; any other value, including 2, gets a fresh
            // SparseArray.
            5 -> (AppManager.appDependencies as ConnectComponentImpl).getLoginController()
            else -> SparseArray<Any?>()
        },
        i
    )

    /**
     * The no-argument form ends at kind 5 through the LoginController constructor.
     */
    constructor() : this((AppManager.appDependencies as ConnectComponentImpl).getLoginController())

    fun readCachedSettings(): JSONObject? {
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Reading cached settings...", null)
        }
        var settings: JSONObject? = null
        var fileInputStream: FileInputStream? = null
        try {
            // The settings file lives in the crashlytics directory taken from a ClearStateRequest
            // built on the Context dependency.
            val file = File(
                ClearStateRequest(dependency as Context, 6).crashlyticsDirectory,
                "com.crashlytics.settings.json"
            )
            if (file.exists()) {
                fileInputStream = FileInputStream(file)
                // The \A delimiter matches only the start of input, so the scanner yields the
                // whole file as one token. An empty file gives "", which JSONObject rejects, so
                // the catch logs it and null is returned.
                val settingsJson = Scanner(fileInputStream).useDelimiter("\\A").let { scanner ->
                    if (scanner.hasNext()) scanner.next() else ""
                }
                settings = JSONObject(settingsJson)
            } else {
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", "No cached settings found.", null)
                }
            }
        } catch (e: Exception) {
            // Any failure, including a wrong dependency type or malformed JSON, is logged and
            // leaves settings null. Callers therefore see null both when no file exists and when
            // reading fails.
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e)
        } finally {
            CommonUtils.closeOrLog(fileInputStream, "Error while closing settings cache file.")
        }
        return settings
    }

    override fun encode(data: Any, file: File, options: EncodeOptions): Boolean {
        val inputStream = data as InputStream?
        val bufferPool = dependency as ArrayPool
        val dataType: Class<ByteArray> = ByteArray::class.java
        // A 65536-byte (64 KiB) buffer is borrowed from the pool and handed back in finally, on
        // success or failure.
        val bytes = bufferPool.get(65536, dataType)

        var fos: FileOutputStream? = null
        return try {
            fos = FileOutputStream(file)
            while (true) {
                // Each read fills at most the buffer, and only bytesRead bytes are written. A
                // 100000-byte stream is copied as 65536 then 34464 bytes before read returns -1.
                val bytesRead = inputStream!!.read(bytes)
                if (bytesRead == -1) {
                    break
                }
                fos.write(bytes, 0, bytesRead)
            }
            fos.close()
            true
        } catch (e: IOException) {
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
            false
        } finally {
            if (fos != null) {
                try {
                    // The stream may already be closed on success. A close failure here is
                    // ignored, so it cannot replace the result.
                    fos.close()
                } catch (ignored: IOException) {
                }
            }
            bufferPool.put(bytes)
        }
    }

    override fun get(): Any? {
        when (kind) {
            2 -> {
                // Kind 2 expects a Provider whose get yields a Clock. A null Clock is rejected
                // only after the three configs are built.
                val clock = (dependency as Provider<*>).get() as Clock?
                val hashMap = HashMap<Priority, SchedulerConfig.ConfigValue>()
                val defaultPriority = Priority.DEFAULT
                val defaultConfig = SchedulerConfig.ConfigValue.builder()
                defaultConfig.setFlags(Collections.emptySet())
                // Deltas are in milliseconds: DEFAULT waits 30000 ms (30 s), HIGHEST 1000 ms (1 s)
                // and VERY_LOW 86400000 ms (24 h). All three cap the delay at 86400000 ms.
                defaultConfig.setDelta(30000L)
                defaultConfig.setMaxAllowedDelay(86400000L)
                hashMap.put(defaultPriority, defaultConfig.build())
                val highestPriority = Priority.HIGHEST
                val highestConfig = SchedulerConfig.ConfigValue.builder()
                highestConfig.setFlags(Collections.emptySet())
                highestConfig.setDelta(1000L)
                highestConfig.setMaxAllowedDelay(86400000L)
                hashMap.put(highestPriority, highestConfig.build())
                val veryLowPriority = Priority.VERY_LOW
                val veryLowConfig = SchedulerConfig.ConfigValue.builder()
                veryLowConfig.setFlags(Collections.emptySet())
                veryLowConfig.setDelta(86400000L)
                veryLowConfig.setMaxAllowedDelay(86400000L)
                // This second setFlags replaces the empty set from above, so VERY_LOW jobs carry
                // only the DEVICE_IDLE flag.
                veryLowConfig.setFlags(Collections.unmodifiableSet(HashSet(Arrays.asList(SchedulerConfig.Flag.DEVICE_IDLE))))
                hashMap.put(veryLowPriority, veryLowConfig.build())
                if (clock == null) {
                    throw NullPointerException("missing required property: clock")
                }
                // The map holds one entry per configured priority, so this throws if Priority
                // defines any value that has no config here.
                if (hashMap.keys.size < Priority.values().size) {
                    throw IllegalStateException("Not all priorities have been configured")
                }
                return SchedulerConfig.builder().setClock(clock).also { b -> hashMap.forEach { (p, v) -> b.addConfig(p, v) } }.build()
            }
            else -> {
                (dependency as RestClientModule).javaClass
                // Any kind other than 2 returns a new AppConfig on each call. The cast on the line
                // before throws first if the dependency is not a RestClientModule.
                return AppConfig()
            }
        }
    }
}
