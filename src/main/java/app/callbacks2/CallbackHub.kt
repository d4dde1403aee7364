/*
 * Bundles several unrelated callbacks into one class, and the constructor argument kind picks how
 * the shared entry points behave. onError and call each branch on kind. Error handling either
 * closes the app or restarts or stops it, depending on AppConfig. The two-argument call either
 * builds EpisodeGroups from two content lists or compares two typed postroll entries. The other
 * methods are fixed helpers that kind does not affect.
 */
package app.callbacks2

import android.animation.ValueAnimator
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.view.View

import androidx.media3.exoplayer.mediacodec.MediaCodecUtil

import com.google.android.datatransport.runtime.synchronization.SynchronizationException
import com.symerex.client.connect.core.AppManager
import platform.AppConfig
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.models.EpisodeGroups
import com.symerex.client.connect.core.models.PostrollContentModel
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.interceptors.CurlLoggerInterceptor
import app.dialog.ErrorAlertDialog

import java.lang.reflect.Constructor
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorsFactory
import androidx.media3.extractor.text.SubtitleParser

class CallbackHub(val kind: Int)
    : rx.functions.Func2<Any?, Any?, Any>,
        ErrorAlertDialog.ErrorCallback,
        CurlLoggerInterceptor.Logger
// The roles R8 merged in from library lambdas (media3 drm and extractor factories, the
// datatransport event store, an animator update) have no call site here; the libraries run them.
{
    @Throws(ClassNotFoundException::class, NoSuchMethodException::class)
    fun midiExtractorConstructor(): Constructor<out Extractor> {
        // The class is loaded by name at runtime, so a missing class throws
        // ClassNotFoundException, and asSubclass throws ClassCastException if the class is not an
        // Extractor.
        return Class.forName("androidx.media3.decoder.midi.MidiExtractor")
                .asSubclass(Extractor::class.java)
                .getConstructor()
    }

    override fun onError(type: ErrorType)
    {
        // kind 13 closes the app directly; any other kind checks restartOnError first.
        when(kind)
        {
            13 ->
            {
                ClientUtils.sendCloseAppBroadcast()
            }
            else ->
            {
                if(AppConfig.instance.restartOnError)
                {
                    val lifecycle = AppManager.lifecycle
                    AppLifecycle.restart(lifecycle, null, 3)
                }
                else
                {
                    // The controller is stopped before the close broadcast is sent.
                    AppManager.lifecycle.controller.stop()
                    ClientUtils.sendCloseAppBroadcast()
                }
            }
        }
    }

    fun googleCodecScore(codecInfo: Any?): Int {
        // Scores 1 for codecs whose name starts with "OMX.google" and 0 otherwise; codecInfo must
        // be a MediaCodecInfo or the cast throws.
        return when
        {
            (codecInfo as androidx.media3.exoplayer.mediacodec.MediaCodecInfo).name.startsWith("OMX.google") -> 1
            else -> 0
        }
    }

    override fun call(t1: Any?, t2: Any?): Any {
        return when(kind)
        {
            11 -> EpisodeGroups(t1 as List<ContentData>, t2 as List<ContentData>)
            else ->
            {
                val first = t1 as PostrollContentModel.TypedContent
                val second = t2 as PostrollContentModel.TypedContent
                // Used as a comparator result: types 2 and 5 give -3, so the first entry orders
                // before the second, and equal types give 0.
                first.type - second.type
            }
        }
    }

    override fun log(message: String) {
        // Forwards each interceptor log line to OkHttp's platform logger.
        okhttp3.internal.platform.Platform.get().log(message)
    }
}
