/*
 * Acts as a javax.inject Provider whose behaviour is fixed by an integer kind chosen at
 * construction, with two untyped slots, primary and secondary, whose contents depend on that kind.
 * Kinds 2 and 3 build a media URL builder or an HTTP cache through get(). Kind 0 prints both slots
 * in toString(), the IBinder constructor sets kind 1 and wraps the binder, and the no-argument
 * constructor sets kind 5 with two concurrent maps used by the timer members. Members cast the
 * slots to the types their kind expects, so callers must stick to members that match the kind they
 * built.
 */
package app.loaders

import android.content.Context
import android.os.IBinder
import android.os.Messenger
import android.os.RemoteException
import android.util.Log
import app.captions.MediaUrlBuilder
import app.connect.component.ContextHolder
import app.connect.component.RestClientModule
import com.google.android.gms.cloudmessaging.zza as zzj
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.DeviceInfo
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import credentials.AnonymousCredentials
import performance.PerformanceTask
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Provider

class ProviderFactory<T> : Provider<T> {
    private val kind: Int
    @JvmField val primary: Any?
    @JvmField val secondary: Any?

    constructor(kind: Int, primary: Any?, secondary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Kind 5: primary maps task ids to PerformanceTask records for the timer methods, and
     * secondary maps task ids to longs read through timestamps and getStoredLong.
     */
    constructor() {
        this.kind = 5
        this.primary = ConcurrentHashMap<String, PerformanceTask>()
        this.secondary = ConcurrentHashMap<String, Long>()
    }

    @Throws(RemoteException::class)
    constructor(token: IBinder) {
        this.kind = 1
        val descriptor = token.interfaceDescriptor
        if ("android.os.IMessenger" == descriptor) {
            this.primary = Messenger(token)
            this.secondary = null
        } else {
            if (!"com.google.android.gms.iid.IMessengerCompat".equals(descriptor)) {
                val interfaceName = descriptor.toString()
                Log.w(
                    "MessengerIpcClient",
                    if (interfaceName.isNotEmpty())
                        "Invalid interface descriptor: ".plus(interfaceName)
                    else
                        "Invalid interface descriptor: "
                )
                throw RemoteException()
            }
            this.secondary = zzj(token)
            this.primary = null
        }
    }

    /**
     * Each call builds a new instance. Kinds 2 and 3 have their own builders, and every other kind
     * takes the else branch, which needs a ContextHolder in primary and returns a DeviceInfo.
     */
    override fun get(): T {
        return when (kind) {
            2 -> buildMediaUrlBuilder(primary as AnonymousCredentials, secondary as Provider<Context>)
            3 -> buildOkHttpCache(primary as RestClientModule, secondary as Provider<Context>)
            else -> buildGsonConverter(primary as ContextHolder, secondary as Provider<ClientConfig>)
        } as T
    }

    override fun toString(): String {
        return when (kind) {
            0 -> "${primary as String}, ${secondary as String}"
            else -> super.toString()
        }
    }


    /**
     * Reads the context from the provider on each call and passes the private "url_templates"
     * preferences along with AppManager's app info and EPG repository.
     */
    private fun buildMediaUrlBuilder(module: AnonymousCredentials, context: Provider<Context>) =
            MediaUrlBuilder(
                    context.get().getSharedPreferences("url_templates", Context.MODE_PRIVATE),
                    AppManager.appInfo, AppManager.mainController.epgRepository)

    /**
     * The cache sits in a fixed folder under the context's cache directory and is capped at 10 ×
     * 1024 × 1024 = 10,485,760 bytes.
     */
    private fun buildOkHttpCache(module: RestClientModule, context: Provider<Context>) =
            okhttp3.Cache(File(context.get().cacheDir, "symerex_http_cache"), 10L * 1024L * 1024L)

    private fun buildGsonConverter(module: ContextHolder, config: Provider<ClientConfig>) =
            DeviceInfo(module.context as AppManager)

    /**
     * Replaces any task already stored under the same id, so starting again discards the earlier
     * start.
     */
    fun startTimer(taskId: String) {
        (primary as ConcurrentHashMap<String, PerformanceTask>)[taskId] = PerformanceTask(taskId).apply { recordStart() }
    }

    /**
     * An unknown id returns without error.
     */
    fun stopTimer(taskId: String) {
        ((primary as ConcurrentHashMap<String, PerformanceTask>)[taskId] ?: return).recordEnd()
    }

    /**
     * Returns endTime − startTime, or -1 when the id is unknown, endTime is 0 or below, or endTime
     * precedes startTime. For example, start 1000 and end 1500 give 500, while endTime 0 gives -1.
     */
    fun getElapsedTime(taskId: String): Long {
        val elapsed = (primary as ConcurrentHashMap<String, PerformanceTask>)[taskId]?.run { if (endTime < startTime || endTime <= 0L) null else endTime - startTime }
        return elapsed ?: -1L
    }

    /** Kind 5's stored longs by task id, such as the wall-clock and uptime stamps of the start. */
    @Suppress("UNCHECKED_CAST")
    val timestamps: MutableMap<String, Long>
        get() = secondary as ConcurrentHashMap<String, Long>

    /**
     * Returns -1 when nothing is stored under the id.
     */
    fun getStoredLong(taskId: String): Long = (secondary as ConcurrentHashMap<String, Long>)[taskId] ?: -1L
}
