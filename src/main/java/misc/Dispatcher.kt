package misc

import com.adobe.mobile.Analytics
import android.app.AlertDialog
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.util.Base64
import android.widget.CheckBox
import com.facebook.imagepipeline.cache.AnimatedCache
import com.facebook.imagepipeline.cache.AnimationFrames
import com.facebook.imagepipeline.cache.ValueDescriptor
import com.fortcollins.tv.platform.R
import com.google.android.datatransport.runtime.synchronization.SynchronizationException
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent
import com.symerex.client.connect.mobile.AutoDateTimeToggleListener
import com.symerex.client.util.TimeUtils
import app.connect.component.ConnectComponentImpl
import container.ContainerExtractor
import com.google.android.datatransport.runtime.TransportContext
import app.dialog.BaseAlertDialog
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorsFactory
import functional.Combiner
import io.reactivex.rxjava3.functions.Consumer
import ly.count.android.sdk.ModuleLog
import androidx.media3.extractor.text.SubtitleParser
import playback3.PlaybackSessionModel
import com.google.android.datatransport.runtime.util.PriorityMapping
import app.search2.CursorLoader

/**
 * Implements several unrelated callbacks; [type] selects the behaviour where they share a method.
 */
class Dispatcher(val type: Int)
    : Combiner, ExtractorsFactory, ValueDescriptor<Any?>, CursorLoader.CursorCallback, ModuleLog.LogCallback, Consumer<Any>, BaseAlertDialog.ShowListener {

    /**
     * Cutoff sits 30 seconds before now in whole seconds, scaled to ms; at 1000 seconds it gives
     * 970000.
     */
    companion object {
        @JvmStatic
        fun getCutoffMillis(): Long {
            // 30 seconds before now, in milliseconds
            return (TimeUtils.currentTimeSeconds() - 30L) * 1000L
        }
    }

    /**
     * Maps each SDK log level onto the EventHub call of the same severity under one tag; any other
     * level is dropped.
     */
    override fun LogHappened(message: String, logLevel: ModuleLog.LogLevel) {
        when (logLevel) {
            ModuleLog.LogLevel.Verbose -> EventHub.getInstance().verbose("CountlySdk", message)
            ModuleLog.LogLevel.Info -> EventHub.getInstance().info("CountlySdk", message)
            ModuleLog.LogLevel.Debug -> EventHub.getInstance().debug("CountlySdk", message)
            ModuleLog.LogLevel.Warning -> EventHub.getInstance().warn("CountlySdk", message)
            ModuleLog.LogLevel.Error -> EventHub.getInstance().error("CountlySdk", message)
            else -> {}
        }
    }

    /**
     * Returns this, so calls can chain on the same instance.
     */
    override fun setSubtitleParserFactory(request: SubtitleParser.Factory): ExtractorsFactory {
        return this
    }

    override fun accept(value: Any) {
        (value as androidx.media3.exoplayer.source.p_2.b_2).b.release()
    }

    /**
     * type 5 treats the input as the cause of a db open timeout and always throws; any other type
     * reads transport rows from a Cursor.
     */
    override fun apply(input: Any): Any {
        when (type) {
            5 -> throw SynchronizationException(
                "Timed out while trying to open db.", input as Throwable
            )
            else -> {
                val cursor = input as Cursor
                val resources = ArrayList<Any>()
                // Columns 1 to 3 hold name, priority and Base64 payload; column 0 is not read.
                while (cursor.moveToNext()) {
                    val builder = TransportContext.builder()
                    builder.setBackendName(cursor.getString(1))
                    builder.setPriority(PriorityMapping.valueOf(cursor.getInt(2)))
                    val encoded = cursor.getString(3)
                    // A null payload column stays null rather than an empty array; flag 0 is
                    // Base64.DEFAULT.
                    builder.setExtras(if (encoded == null) null else Base64.decode(encoded, 0))
                    resources.add(builder.build())
                }
                return resources
            }
        }
    }

    /**
     * The bitmap is copied immutable with its own config, so later changes to the new value do not
     * reach the pair; a null bitmap stays null.
     */
    override fun combine(cachedValue: Any?, newValue: Any?): Any {
        val cachedAnimImage = (cachedValue as PlaybackSessionModel?)
        val bitmap = (newValue as Bitmap?)?.copy(newValue.config!!, false)
        return Pair(cachedAnimImage, bitmap)
    }



    /**
     * Each call builds a new single-element array.
     */
    override fun createExtractors(): Array<Extractor> {
        return arrayOf<Extractor>(
            ContainerExtractor(0)
        )
    }
    override fun experimentalSetTextTrackTranscodingEnabled(enabled: Boolean): ExtractorsFactory {
        return this
    }

    /**
     * Uri and headers are ignored; every call returns the same set of extractors.
     */
    override fun createExtractors(uri: Uri, headers: Map<String, List<String>>): Array<Extractor> {
        return createExtractors()
    }


    override fun getSizeInBytes(value: Any?): Int {
        return AnimatedCache.a(value as AnimationFrames)
    }


    override fun onShow(dialog: AlertDialog?) {
        // type 10 sets up the don't-show-again checkbox; every other type only records a Delete
        // Profile screen view.
        when (type) {
            10 -> {
                // Throws if dialog is null.
                val alertDialog = dialog!!.findViewById<CheckBox>(R.id.dialog_checkbox)!!

                // The cast only holds when the app dependencies are a ConnectComponentImpl.
                val connectConfig = (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig()
                alertDialog.hint = connectConfig.getResolvedString(R.string.do_not_show_again)
                alertDialog.setOnCheckedChangeListener(AutoDateTimeToggleListener())
            }
            else -> {
                Analytics.trackState("Delete Profile", null)
                EventHub.getInstance().publish(ViewedScreenEvent("Delete Profile"))
            }
        }

    }
}
