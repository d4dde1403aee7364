package app.wiring

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.util.Pair
import app.connect.component.ContextHolder
import app.crashreport.CrashlyticsReport
import com.google.android.datatransport.TransportScheduleCallback
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.bumptech.glide.load.Options as EncoderOptions
import com.bumptech.glide.load.ResourceEncoder
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.EncodeStrategy
import com.symerex.client.connect.core.pcd.PCDBackupStore
import com.symerex.client.connect.core.util.AppPreferences
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import gd.ActivityEventSink
import gd.EventSink
import gd.NoOpEventSink
import gd.ScreenEventSink
import com.bumptech.glide.load.resource.drawable.DrawableResource
import java.io.File
import javax.inject.Provider
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import x9.PendingTasks

/**
 * Which interface is used decides the roles of target and source; each method casts them to the
 * types it expects and throws ClassCastException on any other pairing.
 */
class DelegatingHandler(val target: Any, val source: Any) : ResourceEncoder<Any>, TransportScheduleCallback, Continuation<Any?, Any?>, Provider<Any> {
    override fun getEncodeStrategy(options: Options): EncodeStrategy =
        (source as ResourceEncoder<Any>).getEncodeStrategy(options)

    override fun encode(data: Resource<Any>, file: File, options: Options): Boolean {
        // The drawable must be a BitmapDrawable; its bitmap is wrapped with the target pool so the
        // source encoder can write it as a bitmap resource.
        val drawable = (data as DrawableResource).get()
        val bitmap = (drawable as BitmapDrawable).bitmap
        val bitmapResource = BitmapResource(bitmap, target as BitmapPool)
        return (source as ResourceEncoder<Any>).encode(bitmapResource as Resource<Any>, file, options)
    }

    override fun get(): Any {
        val contextHolder = target as ContextHolder
        val preferences = (source as Provider<*>).get() as AppPreferences
        return PCDBackupStore(preferences)
    }

    /**
     * A non-null exception fails the completer; otherwise the source report is the success value.
     */
    override fun onSchedule(exception: Exception?) {
        val completer = target as TaskCompletionSource<Any?>
        val crashlyticsReport = source as CrashlyticsReport
        if (exception != null) {
            completer.trySetException(exception)
        } else {
            completer.trySetResult(crashlyticsReport)
        }
    }

    override fun then(task: Task<Any?>): Any? {
        val pending = target as PendingTasks
        val taskInfo = source as Pair<*, *>
        // Locked on the pending object so removing the finished entry cannot race with other
        // threads that change the same map.
        synchronized(pending) { (pending.pending as MutableMap<Any?, Any?>).remove(taskInfo) }
        return task
    }

    /**
     * Target is the activity and source is a tracker built over three event sinks.
     */
    constructor(activity: Activity) : this(
        activity,
        listOf(
            arrayOf<EventSink>(ActivityEventSink(activity), ScreenEventSink(activity), NoOpEventSink())
        )
    )
}
