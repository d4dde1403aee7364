/*
 * Acts either as a Glide transcoder or as a provider, and the meaning of first, second and third
 * depends on which. As a transcoder it turns a drawable resource into bytes by delegating to a
 * bitmap or GIF transcoder, and the fields are a bitmap pool and two transcoders. As a provider,
 * id selects which object get builds from the providers held in the fields.
 */
package app.transcode

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.google.android.datatransport.runtime.backends.CreationContextFactory_Factory
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.google.android.datatransport.runtime.dagger.internal.Factory
import com.google.android.datatransport.runtime.time.Clock
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import javax.inject.Provider

/**
 * Shared implementation that either transcodes drawables or, depending on [id],
 * builds one of several objects from the given providers.
 */
class SwitchingProvider(
    val id: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?
) : ResourceTranscoder<Drawable, ByteArray>, Factory<Any>, Provider<Any> {

    /**
     * Only BitmapDrawable and GifDrawable are handled; any other drawable yields null. A bitmap is
     * rewrapped in a BitmapResource backed by the pool in first before it goes to the transcoder
     * in second, while a GIF resource is passed to third unchanged.
     */
    @Suppress("UNCHECKED_CAST")
    override fun transcode(resource: Resource<Drawable>, options: Options): Resource<ByteArray>? {
        val drawable: Drawable = resource.get()
        if (drawable is BitmapDrawable) {
            return (second as ResourceTranscoder<Bitmap, ByteArray>).transcode(
                BitmapResource.obtain(drawable.bitmap, first as BitmapPool)!!,
                options
            )
        }
        if (drawable is GifDrawable) {
            return (third as ResourceTranscoder<GifDrawable, ByteArray>).transcode(
                resource as Resource<GifDrawable>,
                options
            )
        }
        return null
    }

    override fun get(): Any {
        val third = this.third
        val second = this.second
        val first = this.first
        // Id 1 builds a creation context factory from a context and two clocks. Any other id
        // builds a ProfileManager from second and third and ignores first. Each call creates a new
        // object.
        return when (this.id) {
            1 -> {
                val context = (first as Provider<*>).get() as Context
                val firstClock = (second as Provider<*>).get() as Clock
                val secondClock = (third as Provider<*>).get() as Clock
                CreationContextFactory_Factory.newInstance(context, firstClock, secondClock)
            }
            else -> {
                val config = (second as Provider<*>).get() as ClientConfig
                val preferences = (third as Provider<*>).get() as AppPreferences
                ProfileManager(config, preferences)
            }
        }
    }
}
