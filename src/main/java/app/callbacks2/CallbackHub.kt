package app.callbacks2

import android.animation.ValueAnimator
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.view.View

import androidx.media3.exoplayer.mediacodec.MediaCodecUtil

import com.google.android.datatransport.runtime.synchronization.SynchronizationException
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.models.EpisodeGroups
import com.symerex.client.connect.core.models.PostrollContentModel
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.interceptors.CurlLoggerInterceptor
import platform.AppConfig

import java.lang.reflect.Constructor
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorsFactory
import androidx.media3.extractor.text.SubtitleParser

/**
 * One class implements many single-method callbacks; kind selects the behaviour where a method
 * serves more than one role, so each instance must be built with the kind its call site expects.
 */
class CallbackHub(val kind: Int)
    : z1.e_2<Any?>,
        z2.j_2.a_2.a_3,
        l3.a_2.a_3,
        ExtractorsFactory,
        n.a_2,
        t6.p_2.a_2<Any?, Any?>,
        w7.g_2.a_2,
        rx.functions.Func2<Any?, Any?, Any>,
        id.o_2.b_2,
        CurlLoggerInterceptor.Logger
{
    @Throws(ClassNotFoundException::class, NoSuchMethodException::class)
    fun b(): Constructor<out Extractor> {
        // The extractor class is looked up by name at runtime, so this throws
        // ClassNotFoundException when that decoder module is not on the classpath.
        return Class.forName("androidx.media3.decoder.midi.MidiExtractor")
                .asSubclass(Extractor::class.java)
                .getConstructor()
    }

    override fun accept(value: Any?) {
        (value as androidx.media3.exoplayer.drm.b_2.a_2).a()
    }

    override fun apply(value: Any?): Any? {
        // Kind 8 queries the database; every other kind treats the value as a Throwable and always
        // throws.
        return when(kind)
        {
            8 ->
            {
                val db = value as SQLiteDatabase
                // The join lists only contexts that have at least one event, and distinct removes
                // the repeats a context with several events would give.
                t6.p_2.I(db.rawQuery("" + // select unique context
                            "SELECT distinct t._id, t.backend_name, t.priority, t.extras" +
                            " FROM transport_contexts AS t" +
                            ", events AS e" +
                            " WHERE e.context_id = t._id", arrayOf<String>()), q2.o_2(6)) as List<*>
            }
            else ->
            {
                val e = value as Throwable
                // This never returns normally; the cause is kept so the original failure stays
                // visible.
                throw SynchronizationException("Timed out while trying to acquire the lock.", e)
            }
        }
    }

    // Always false, whatever the five arguments are.
    override fun h(i: Int, i1: Int, i2: Int, i3: Int, i4: Int) = false

    override fun createExtractors(): Array<Extractor> = arrayOf(b4.y_2())

    // Ignores the URI and headers and returns the same extractors as c().
    override fun createExtractors(uri: Uri, reponseHeaders: Map<String, List<String>>)
            = createExtractors()

    override fun onError(type: ErrorType)
    {
        when(kind)
        {
            // Kind 13 only closes the app and never restarts, whatever the config says.
            13 ->
            {
                ClientUtils.sendCloseAppBroadcast()
            }
            else ->
            {
                // Without restart, the controller is stopped before the close broadcast goes out.
                if(AppConfig.instance.restartOnError)
                {
                    val lifecycle = AppManager.lifecycle
                    AppLifecycle.restart(lifecycle, null, 3)
                }
                else
                {
                    AppManager.lifecycle.controller.stop()
                    ClientUtils.sendCloseAppBroadcast()
                }
            }
        }
    }

    // Codecs whose name starts with "OMX.google" score 1 and all others 0, so ranking by this
    // score prefers them.
    fun d(codecInfo: Any?): Int {
        return when
        {
            (codecInfo as androidx.media3.exoplayer.mediacodec.MediaCodecInfo).name.startsWith("OMX.google") -> 1
            else -> 0
        }
    }

    override fun g(animation: ValueAnimator, view: View)
    {
        view.translationX = animation.animatedValue as Float
    }

    // Kind 11 pairs the two lists into EpisodeGroups; other kinds compare by type, so a negative
    // result puts the first item earlier.
    override fun call(t1: Any?, t2: Any?): Any {
        return when(kind)
        {
            11 -> EpisodeGroups(t1 as List<ContentData>, t2 as List<ContentData>)
            else ->
            {
                val first = t1 as PostrollContentModel.TypedContent
                val second = t2 as PostrollContentModel.TypedContent
                first.type - second.type
            }
        }
    }

    // Both setters return this and ignore their argument.
    override fun setSubtitleParserFactory(session: SubtitleParser.Factory): ExtractorsFactory = this

    override fun experimentalSetTextTrackTranscodingEnabled(value: Boolean): ExtractorsFactory = this

    override fun log(message: String) {
        vg.a_2.a(message)
    }
}
