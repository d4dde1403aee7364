/*
 * Serves as either a Glide resource encoder or an injection provider, depending on what target and
 * source hold. As an encoder, source is the wrapped ResourceEncoder and target is a BitmapPool,
 * and drawable resources are unwrapped to their bitmap and re-encoded as bitmap resources. As a
 * provider, source supplies AppPreferences, and each get call builds a new PCDBackupStore from
 * them.
 */
package app.wiring

import android.graphics.drawable.BitmapDrawable
import app.connect.component.ContextHolder
import com.bumptech.glide.load.ResourceEncoder
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.EncodeStrategy
import com.symerex.client.connect.core.pcd.PCDBackupStore
import com.symerex.client.connect.core.util.AppPreferences
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.drawable.DrawableResource
import java.io.File
import javax.inject.Provider
import com.bumptech.glide.load.resource.bitmap.BitmapResource

class DelegatingHandler(val target: Any, val source: Any) : ResourceEncoder<Any>, Provider<Any> {
    override fun getEncodeStrategy(options: Options): EncodeStrategy =
        (source as ResourceEncoder<Any>).getEncodeStrategy(options)

    override fun encode(data: Resource<Any>, file: File, options: Options): Boolean {
        val drawable = (data as DrawableResource).get()
        // A drawable that is not a BitmapDrawable fails here with ClassCastException.
        val bitmap = (drawable as BitmapDrawable).bitmap
        val bitmapResource = BitmapResource(bitmap, target as BitmapPool)
        return (source as ResourceEncoder<Any>).encode(bitmapResource as Resource<Any>, file, options)
    }

    override fun get(): Any {
        val contextHolder = target as ContextHolder
        val preferences = (source as Provider<*>).get() as AppPreferences
        return PCDBackupStore(preferences)
    }

    // The other roles R8 merged in (Crashlytics' report-send callback, a task-map continuation
    // and an activity event tracker over sinks) have no call site here.
}
