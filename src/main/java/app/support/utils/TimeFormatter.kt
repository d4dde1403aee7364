/*
 * Gathers unrelated helpers, most of them static members of the companion object: little-endian
 * and zlib byte handling, buffer copying, WebP and ISO media header checks, kotlinx.serialization
 * serializer selection, log4j-style property substitution and reflective class loading,
 * poster/wallpaper/thumbnail fallbacks, and localized date, time-range and duration text. The
 * class itself answers many callback interfaces with fixed replies, and the companion helpers need
 * no instance. The property helpers form one chain: instantiateFromProperty calls
 * getResolvedProperty, which calls substituteVariables, which consults getSystemProperty before
 * the given Properties; instantiateByClassName then builds the object, and configureFromUrl reuses
 * it. serializerForValue and serializerForCollection recurse into each other. The date and
 * duration formatters cast AppManager.appDependencies to ConnectComponentImpl for localized
 * strings, so that component must be set before they run.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.support.utils

import android.content.ContentResolver
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import android.util.JsonReader
import android.util.Log
import android.view.View

import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.serializerOrNull
import androidx.lifecycle.LifecycleOwner

import com.adobe.mobile.StaticMethods
import com.fortcollins.tv.platform.R
import com.google.android.gms.common.util.concurrent.NamedThreadFactory
import com.google.android.gms.tasks.Task
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.core.util.ImageUtils
import com.symerex.client.rest.data.ImageData
import com.symerex.client.util.TimeUtils
import com.symerex.client.util.StringUtils
import com.torvatro.kmm.reta.connection.ConnectionObserver

import app.errors.ErrorCodeBuilder


import app.typeinfo.TypeInfo
import io.ktor.utils.io.ByteBufferChannel
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.bits.copyTo
import io.ktor.utils.io.core.Buffer
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InterruptedIOException
import java.io.UnsupportedEncodingException
import java.lang.reflect.InvocationTargetException
import java.net.URL
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.Properties
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import java.util.zip.Inflater

import kotlin.coroutines.Continuation

import kotlinx.coroutines.DispatchedTask
import kotlinx.coroutines.Empty
import kotlinx.coroutines.IncompleteStateBox
import kotlinx.coroutines.internal.DispatchedContinuation
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.internal.ArrayListSerializer
import kotlinx.serialization.internal.LinkedHashMapSerializer
import kotlinx.serialization.internal.LinkedHashSetSerializer
import kotlinx.serialization.internal.serializerNotRegistered
import kotlinx.coroutines.internal.Symbol

import io.reactivex.rxjava3.core.Single

import app.localization.LocalizedStrings

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

import org.apache.log4j.Level
import org.apache.log4j.PropertyConfigurator
import org.apache.log4j.helpers.Loader
import org.apache.log4j.helpers.LogLog
import org.apache.log4j.spi.Configurator
import org.apache.log4j.spi.LoggerRepository


import app.connect.component.ConnectComponentImpl

import app.connect.search.SearchResults

import rx.BackpressureOverflow
import rx.exceptions.MissingBackpressureException
import rx.functions.Action1

import app.activitylaunch.SchedulerProvider

import app.recents.RecentsEntry
import app.recents.RecentsQuery
import app.recents.RecentsRepository


/**
 * Implements a Task continuation, Rx error consumers, a search-result mapper, a connection
 * observer, a scheduler provider, a cookie jar, a recents repository and a backpressure strategy.
 * All of them give fixed answers: schedulers come from RxJava, errors are logged or raised, reads
 * return empty or null results, and writes keep nothing. The class is open, so a subclass can
 * override any reply. The class declares no fields, so instances carry no state.
 */
open class TimeFormatter :
    com.google.android.gms.tasks.Continuation<Any?, Any?>,
    Consumer<Throwable>,
    Function<SearchResults, List<ContentData>>,
    ConnectionObserver,
    SchedulerProvider,
    CookieJar,
    RecentsRepository,
    BackpressureOverflow.Strategy,
    Action1<Throwable> {

    /**
     * Background work goes to RxJava's shared I/O scheduler. mainThread() is the counterpart for
     * delivering results.
     */
    override fun io(): io.reactivex.rxjava3.core.Scheduler {
        return io.reactivex.rxjava3.schedulers.Schedulers.io()
    }

    /**
     * Logs the throwable at error level under the recording manager's tag and swallows it, so a
     * stream ending in this consumer never rethrows. The message text is fixed whatever stream
     * actually failed.
     */
    override fun accept(throwable: Throwable) {
        EventHub.getInstance()
            .error(
                RecordingManager.TAG,
                "Failed to load usage summary after all attempts to retry/fallback: $throwable"
            )
    }

    /**
     * Contents that StringUtils.hasItems rejects (null or empty) become an empty list, so
     * downstream operators never receive null. Otherwise the response's own list is returned, not
     * a new one.
     */
    override fun apply(response: SearchResults): List<ContentData> {
        val contents = response.contents
        return if (!StringUtils.hasItems(contents)) emptyList() else contents
    }

    /**
     * Delivers onto the Android main thread through AndroidSchedulers, pairing with io() for work
     * that must touch views.
     */
    override fun mainThread(): io.reactivex.rxjava3.core.Scheduler {
        return io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()
    }

    /**
     * Nothing is ever stored, so every lookup misses and callers must handle null.
     */
    override fun findItem(refId: String): RecentsEntry? {
        return null
    }

    override fun call(throwable: Throwable) {
        rx.plugins.RxJavaPlugins.getInstance().getErrorHandler().javaClass
    }

    /**
     * Returns null instead of an observable, so a caller must null-check before subscribing.
     */
    override fun changes(): io.reactivex.rxjava3.core.Observable<Boolean>? {
        return null
    }

    /**
     * Cookies from responses are discarded. Because loadForRequest also returns an empty list,
     * this jar never stores or sends a cookie.
     */
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {}

    /**
     * This method, fetchAll and fetchSnapshot each emit one empty list and then complete, never an
     * error.
     */
    override fun fetchRecents(query: RecentsQuery): Single<List<RecentsEntry>> {
        return Single.just(Collections.emptyList())
    }

    override fun fetchAll(): Single<List<RecentsEntry>> {
        return Single.just(Collections.emptyList())
    }

    // The Crashlytics session-file parser R8 merged in here (h(JsonReader)) is the library's own.

    override fun fetchSnapshot(): Single<List<RecentsEntry>> {
        return Single.just(Collections.emptyList())
    }

    @Throws(MissingBackpressureException::class)
    override fun mayAttemptDrop(): Boolean {
        // As an overflow strategy this never allows a drop. The first overflow raises
        // MissingBackpressureException, which reaches the subscriber as a stream error.
        throw MissingBackpressureException("Overflowed buffer")
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        return emptyList()
    }

    /**
     * With nothing stored, every position reads as zero, the start of the item.
     */
    override fun getPosition(refId: String): Long {
        return 0L
    }

    /**
     * start() and stop() do nothing and hold nothing between them, so they may be called in any
     * order or repeatedly.
     */
    fun start() {}

    fun stop() {}

    override fun getAll(): List<RecentsEntry> {
        return Collections.emptyList()
    }

    /**
     * Nothing is persisted. The returned Single emits false whatever the list contains, including
     * an empty list.
     */
    override fun saveRecents(items: ArrayList<*>): Single<*> {
        return Single.just(false)
    }

    override fun clear() {}

    /**
     * A failed task is logged together with its exception. Success and failure both return null,
     * so the next step in the task chain gets a null result rather than an error from here.
     */
    override fun then(task: Task<Any?>): Any? {
        if (!task.isSuccessful) {
            Log.e("FirebaseCrashlytics", "Error fetching settings.", task.exception)
        }
        return null
    }

    companion object {

        // ISO base media brands accepted by the container sniffer
        @JvmField
        val SUPPORTED_BRANDS =
            intArrayOf(
                1769172845, 1769172786, 1769172787, 1769172788, 1769172789, 1769172790, 1769172793,
                1635148593, 1752589105, 1751479857, 1635135537, 1836069937, 1836069938, 862401121, 862401122,
                862417462, 862417718, 862414134, 862414646, 1295275552, 1295270176, 1714714144, 1801741417,
                1295275600, 1903435808, 1297305174, 1684175153, 1769172332, 1885955686)

        /**
         * Dropping the low byte with ushr 8 matches a brand by its upper three bytes alone, so any
         * last byte passes the first case. The heic value passes only when isHeifSupported is
         * true. With the flag false it falls through to the linear scan of SUPPORTED_BRANDS, where
         * it passes only if listed.
         */
        @JvmStatic
        fun isSupportedBrand(brand: Int, isHeifSupported: Boolean): Boolean =
            when {
                // any brand of the "3gp" family
                brand ushr 8 == 3368816 -> true
                // "heic"
                brand == 1751476579 && isHeifSupported -> true
                else -> {
                    SUPPORTED_BRANDS.any { it == brand }
                }
            }

        /**
         * A null uri, any scheme other than content, or any authority other than MediaStore's
         * gives false. A file uri pointing into media storage is therefore rejected.
         */
        @JvmStatic
        fun isMediaStoreUri(uri: Uri?): Boolean =
            (
                uri != null && ContentResolver.SCHEME_CONTENT == uri.scheme &&
                    MediaStore.AUTHORITY == uri.authority
                )

        @JvmStatic
        fun bytesMatchString(str: String, bytes: ByteArray): Boolean {
            if (bytes.size != str.length) return false
            for (i in bytes.indices) {
                if (str[i].toByte() != bytes[i]) return false
            }
            return true
        }

        @JvmStatic
        @Throws(IOException::class)
        fun deflate(bytes: ByteArray): ByteArray {
            // BEST_SPEED favours speed over ratio. The use block closes the DeflaterOutputStream,
            // which flushes the final compressed data, so toByteArray is only complete after that
            // block. The Deflater is supplied from outside, so closing the stream does not end it;
            // the finally block calls end() to free its native memory even when writing throws.
            val deflater = Deflater(Deflater.BEST_SPEED)
            val outputStream = ByteArrayOutputStream()
            try {
                DeflaterOutputStream(outputStream, deflater).use { zipStream ->
                    zipStream.write(bytes)
                }
            } finally {
                deflater.end()
            }
            return outputStream.toByteArray()
        }

        // Appends up to maxSize readable bytes of `other` to `buffer`, releasing the end gap if needed
        @JvmStatic
        fun transferBytes(
            buffer: Buffer,
            other: Buffer,
            maxSize: Int
        ): Int {
            // Copies the smaller of other's unread byte count and maxSize. If the room before
            // limit is not larger than that, the end gap after limit is counted in. Example:
            // capacity 100, limit 92, writePosition 90, 5 readable bytes and maxSize 10 give copy
            // 5 and room 2; 100-92+2=10 is at least 5, and 90+5-92=3 > 0, so the gap is released
            // first. Too little total room throws before either buffer changes.
            val copyLength = minOf(other.writePosition - other.readPosition, maxSize)
            val limit = buffer.limit
            val writePosition = buffer.writePosition
            val writeRemaining = limit - writePosition
            if (writeRemaining <= copyLength) {
                val capacity = buffer.capacity
                if (capacity - limit + writeRemaining < copyLength) {
                    throw IllegalArgumentException(
                        "Can't append buffer: not enough free space at the end"
                    )
                }
                if (writePosition + copyLength - limit > 0) {
                    buffer.releaseEndGap()
                }
            }

            val readPosition = other.readPosition
            // Raw memory is copied from other's read position to this buffer's write position.
            // Then other's read position and this buffer's write position both advance by the same
            // count, keeping them consistent. The return value is the number of bytes moved, which
            // can be 0.
            other.memory.copyTo(buffer.memory, readPosition, copyLength, writePosition)

            other.discardExact(copyLength)
            buffer.commitWritten(copyLength)

            return copyLength
        }

        /**
         * SENTINEL_X and SENTINEL_Y are distinct instances whose only meaning is their identity,
         * since the class holds no fields.
         */
        @JvmField
        val SENTINEL_X = TimeFormatter()

        @JvmField
        val SENTINEL_Y = TimeFormatter()

        // media3's MP4 sniffer (parseContainer over an ExtractorInput) that R8 merged in here is the
        // library's own; no caller here.

        // major brand plus minor version
        private const val FTYP_HEADER_LENGTH = 8

        private const val FTYP_MINOR_VERSION_LENGTH = 4

        private const val FTYP_COMPATIBLE_BRAND_LENGTH = 4

        private const val MAX_FTYP_LENGTH = 4096L

        private const val BOX_LARGE_SIZE: Long = 1

        private const val BOX_EXTEND_TO_END: Long = 0

        private const val TYPE_mdat = 1835295092

        private const val TYPE_moof = 1836019558

        private const val TYPE_moov = 1836019574

        private const val TYPE_mvex = 1836475768

        private const val TYPE_ftyp = 1718909296

        @JvmStatic
        @Throws(IOException::class)
        fun inflateBytes(
            inputStream: FileInputStream,
            compressedLength: Int,
            inflatedLength: Int
        ): ByteArray {
            // Inflates a zlib stream of compressedLength bytes into a new array of exactly
            // inflatedLength bytes. Input is fed in 2048-byte chunks. The loop stops when the
            // inflater finishes, asks for a dictionary, or has consumed compressedLength bytes.
            // The checks at the end require both the full byte count and a finished inflater, so
            // truncated data or a dictionary stream ends in IllegalStateException. The finally
            // block frees the inflater's native memory on every path.
            val inflater = Inflater()
            try {
                val chunkSize = 2048
                val inflatedBytes = ByteArray(inflatedLength)
                val chunk = ByteArray(chunkSize)
                var totalBytesRead = 0
                var totalInflatedBytes = 0
                while (!inflater.finished() &&
                    !inflater.needsDictionary() &&
                    totalBytesRead < compressedLength
                ) {
                    val bytesRead = inputStream.read(chunk)
                    // read returning -1 means the stream ended early. This fails before the empty
                    // chunk would be fed, and the message reports how far reading got.
                    check(!(bytesRead < 0)) {
                        "Invalid zip data. Stream ended after $totalBytesRead bytes. Expected " +
                            "$compressedLength bytes"
                    }
                    inflater.setInput(chunk, 0, bytesRead)
                    try {
                        // Each inflate call writes at the running offset and is capped at the
                        // space left. Output beyond inflatedLength is therefore never written;
                        // such a stream stays unfinished and fails the finished() check below.
                        totalInflatedBytes +=
                            inflater.inflate(
                                inflatedBytes,
                                totalInflatedBytes,
                                inflatedLength - totalInflatedBytes
                            )
                    } catch (ze: DataFormatException) {
                        // Corrupt data surfaces as an unchecked IllegalStateException carrying
                        // only the original message.
                        throw IllegalStateException(ze.message)
                    }
                    totalBytesRead += bytesRead
                }
                check(totalBytesRead == compressedLength) {
                    "Didn't read enough bytes during decompression. expected=" +
                        "$compressedLength actual=$totalBytesRead"
                }
                check(inflater.finished()) { "Inflater did not finish" }
                return inflatedBytes
            } finally {
                inflater.end()
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readLittleEndian(inputStream: InputStream, byteCount: Int): Long {
            // Builds the value lowest byte first. Bytes 0x34 then 0x12 with byteCount 2 give
            // 0x1234 = 4660. Masking with 0xFF before shifting makes byte 0xFF add 255 instead of
            // -1.
            val data = readFully(inputStream, byteCount)
            var value: Long = 0
            for (i in 0 until byteCount) {
                val unsignedByte = data[i].toLong() and 0xFF
                value += (unsignedByte shl (8 * i))
            }
            return value
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeLittleEndian(
            outputStream: ByteArrayOutputStream,
            value: Long,
            byteCount: Int
        ) {
            // Mirrors readLittleEndian: byte i holds bits 8*i to 8*i+7. Bits above byteCount*8 are
            // dropped, so 0x12345 written with 2 bytes gives 0x45 then 0x23.
            val bytes = ByteArray(byteCount)
            for (i in 0 until byteCount) {
                bytes[i] = ((value shr (8 * i)) and 0xFF).toByte()
            }
            outputStream.write(bytes)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readFully(inputStream: InputStream, byteCount: Int): ByteArray {
            // Loops because one read may return fewer bytes than asked for. Reaching end of stream
            // before byteCount bytes throws IllegalStateException. A byteCount of 0 returns an
            // empty array without reading.
            val ret = ByteArray(byteCount)
            var totalBytesRead = 0
            while (totalBytesRead < byteCount) {
                val bytesRead = inputStream.read(ret, totalBytesRead, byteCount - totalBytesRead)
                check(bytesRead >= 0) {
                    "Not enough bytes to read: $byteCount"
                }
                totalBytesRead += bytesRead
            }
            return ret
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readUnsignedShort(inputStream: InputStream): Int {
            // The two bytes are masked, so the result is always 0..65535. Bytes 0xFF 0xFF give
            // 65535, never -1.
            return readLittleEndian(inputStream, 2).toInt()
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeShortLittleEndian(
            outputStream: ByteArrayOutputStream,
            value: Int
        ) {
            // Only the low 16 bits are written, so 70000 produces the same bytes as 4464.
            writeLittleEndian(outputStream, value.toLong(), 2)
        }

        @JvmStatic
        fun createIidExecutor(): ThreadPoolExecutor {
            // With core size 0, maximum 1 and an unbounded queue, submissions are queued and one
            // worker starts when none is running. Tasks therefore run one at a time in submission
            // order, and the queue never rejects. An idle worker exits after 30 seconds, leaving
            // no thread until the next task. Threads are named through NamedThreadFactory.
            return ThreadPoolExecutor(
                0,
                1,
                30L,
                TimeUnit.SECONDS,
                LinkedBlockingQueue(),
                NamedThreadFactory("firebase-iid-executor")
            )
        }

        @JvmStatic
        internal fun <T> dispatchResume(delegate: DispatchedTask<T>, continuation: Continuation<T>, undispatched: Boolean) {
            // takeState is read once, and both the exception check and the success value come from
            // that same state. With undispatched set, the continuation must be a
            // DispatchedContinuation (otherwise the cast throws), and it resumes in the current
            // call frame. Otherwise resumeWith hands the result to the continuation.
            val state = delegate.takeState()
            val exception = delegate.getExceptionalResult(state)
            val result =
                if (exception != null) {
                    Result.failure(exception)
                } else {
                    Result.success(delegate.getSuccessfulResult<T>(state))
                }
            if (undispatched) {
                (continuation as DispatchedContinuation<T>).resumeUndispatchedWith(result)
            } else {
                continuation.resumeWith(result)
            }
        }

        @JvmStatic
        fun unwrapCompletion(obj: Any?): Any? {
            // Unwraps a boxed incomplete state to its inner state. Any other value, null included,
            // is returned unchanged.
            return (obj as? IncompleteStateBox)?.state ?: obj
        }

        @JvmStatic
        fun instantiateByClassName(
            superClass: Class<*>,
            className: String?,
            defaultValue: Any?
        ): Any? {
            // A null className returns defaultValue without loading anything. A loaded class that
            // does not extend or implement superClass is logged with both class loaders and yields
            // defaultValue. newInstance needs an accessible no-argument constructor. The four
            // caught exception types are logged and fall through to defaultValue, while Errors
            // propagate.
            if (className != null) {
                try {
                    val classObj = Loader.loadClass(className)
                    if (!superClass.isAssignableFrom(classObj)) {
                        LogLog.error(
                            "A \"$className\" object is not assignable to a \"${superClass.name}\" variable."
                        )
                        LogLog.error("The class \"${superClass.name}\" was loaded by ")
                        LogLog.error("[${superClass.classLoader}] whereas object of type ")
                        LogLog.error("\"${classObj.name}\" was loaded by [${classObj.classLoader}].")
                        return defaultValue
                    }
                    return classObj.newInstance()
                } catch (e: ClassNotFoundException) {
                    LogLog.error("Could not instantiate class [$className].", e)
                } catch (e: IllegalAccessException) {
                    LogLog.error("Could not instantiate class [$className].", e)
                } catch (e: InstantiationException) {
                    LogLog.error("Could not instantiate class [$className].", e)
                } catch (e: RuntimeException) {
                    LogLog.error("Could not instantiate class [$className].", e)
                }
            }

            return defaultValue
        }

        @JvmStatic
        fun instantiateFromProperty(
            props: Properties,
            key: String,
            superClass: Class<*>
        ): Any? {
            // The value has ${} references resolved and then every leading and trailing char at or
            // below the space character trimmed. It is instantiated with a null default, so any
            // failure yields null, as does a missing key.
            val value: String? = getResolvedProperty(key, props)
            if (value == null) {
                LogLog.error("Could not find value for key $key")
                return null
            }
            return instantiateByClassName(superClass, value.trim { it <= ' ' }, null)
        }

        @JvmStatic
        fun getSystemProperty(key: String): String? {
            return try {
                // Any Throwable, for example a SecurityException, gives null with only a debug
                // log. Callers such as substituteVariables then fall back to the given Properties.
                System.getProperty(key, null)
            } catch (x: Throwable) {
                LogLog.debug("Was not allowed to read system property \"$key\".")
                return null
            }
        }

        @JvmStatic
        fun getResolvedProperty(key: String, props: Properties): String? {
            // A missing key gives null. Otherwise ${} references are substituted. An unclosed
            // brace is logged, and the raw value is returned unchanged rather than dropped.
            val value = props.getProperty(key)
            if (value == null) {
                return null
            }
            val result: String =
                try {
                    substituteVariables(value, props)
                } catch (e: IllegalArgumentException) {
                    LogLog.error("Bad option value [$value].", e)
                    return value
                }
            return result
        }

        @JvmStatic
        fun isInRange(value: Long, lower: Long, upper: Long): Boolean {
            // The range is half-open: isInRange(0, 0, 10) is true, isInRange(10, 0, 10) is false,
            // and lower >= upper is always false.
            return lower <= value && value < upper
        }

        @JvmStatic
        @Throws(IOException::class)
        fun skipHeader(fileInputStream: InputStream) {
            // Reads and discards four single bytes. Unlike readFully, it does not check for end of
            // stream.
            fileInputStream.read()
            fileInputStream.read()
            fileInputStream.read()
            fileInputStream.read()
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readVp8Dimensions(fileInputStream: InputStream): Pair<Int, Int>? {
            // Skips 7 bytes, then requires the next three to equal fixed values; otherwise it
            // returns null with those bytes already consumed. Width and height follow, each as two
            // little-endian bytes, so 0x80 0x02 reads as 640.
            fileInputStream.skip(7L)
            val header0 = fileInputStream.read() and 0xFF
            val header1 = fileInputStream.read() and 0xFF
            val header2 = fileInputStream.read() and 0xFF
            if (header0 != 157 || header1 != 1 || header2 != 42) return null

            val width = (fileInputStream.read() and 0xFF) or
                ((fileInputStream.read() and 0xFF) shl 8)
            val height = (fileInputStream.read() and 0xFF) or
                ((fileInputStream.read() and 0xFF) shl 8)
            return Pair(width, height)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readVp8lDimensions(fileInputStream: InputStream): Pair<Int, Int>? {
            // After four discarded bytes, one signature byte must match or null is returned. The
            // next four bytes pack two 14-bit fields, each stored as the value minus one. Width is
            // byte0 plus the low 6 bits of byte1 shifted 8. Height is the top 2 bits of byte1,
            // byte2 shifted 2, and the low 4 bits of byte3 shifted 10. Bytes 0xFF, 0xC3, 0x01,
            // 0x00 give width 1+1023=1024 and height 1+(3|4)=8.
            skipHeader(fileInputStream)
            val magic: Int = fileInputStream.read() and 0xFF
            if (magic != 0x2f) {
                return null
            }
            val width: Int
            val height: Int
            val byte0: Int = fileInputStream.read() and 0xFF
            val byte1: Int = fileInputStream.read() and 0xFF
            val byte2: Int = fileInputStream.read() and 0xFF
            val byte3: Int = fileInputStream.read() and 0xFF
            // Kotlin's infix and, shl and shr share one precedence and group left to right. `byte1
            // and 0x3F shl 8` therefore masks first and then shifts.
            width = 1 + (byte0 or (byte1 and 0x3F shl 8))
            height =
                1 +
                    ((byte3 and 0x0F shl 10) or (byte2 shl 2) or (byte1 and 0xC0 shr 6))
            return Pair(width, height)
        }

        @JvmStatic
        fun serializerForValue(value: Any?, module: SerializersModule): KSerializer<Any> {
            return when (value) {
                // A null value maps to the nullable String serializer. Lists, Sets and Maps derive
                // element serializers through serializerForCollection, so listOf(1, 2) gives
                // ArrayListSerializer over Int. Any other value uses the module's contextual
                // serializer first and then the class's own serializer.
                null -> String.serializer().nullable as KSerializer<Any>
                is List<*> -> ArrayListSerializer(
                    serializerForCollection(value, module)
                        as KSerializer<Any>
                ) as KSerializer<Any>
                is Array<*> -> {
                    // A non-empty Array returns the serializer of its first element, not a list
                    // serializer. An empty Array returns a list-of-String serializer.
                    val first = value.firstOrNull()
                    if (first != null) serializerForValue(first, module)
                    else
                        (
                            ArrayListSerializer(
                                String.serializer()
                            )
                                as KSerializer<Any>
                        )
                }
                is Set<*> -> LinkedHashSetSerializer(
                    serializerForCollection(value, module)
                        as KSerializer<Any>
                ) as KSerializer<Any>
                is Map<*, *> -> {
                    // Keys and values are chosen separately, and each side must be uniform.
                    // mapOf("a" to 1) gives LinkedHashMapSerializer over String and Int.
                    val keySerializer = serializerForCollection(value.keys, module)
                    val valueSerializer =
                        serializerForCollection(value.values, module)
                    LinkedHashMapSerializer(
                        keySerializer as KSerializer<Any>,
                        valueSerializer as KSerializer<Any>
                    ) as KSerializer<Any>
                }
                else ->
                    (
                        module.getContextual(value::class)
                            ?: kotlinx.serialization.serializerOrNull(value::class.java)
                            ?: run {
                                // serializerNotRegistered reports the class as unregistered; the
                                // NullPointerException after it runs only if that call returns.
                                value::class.serializerNotRegistered()
                                throw NullPointerException()
                            }
                        ) as KSerializer<Any>
            }
        }

        @JvmStatic
        fun serializerForCollection(
            collection: Collection<*>,
            module: SerializersModule
        ): KSerializer<*> {
            // Null elements are skipped, and one serializer is kept per distinct serial name.
            // listOf(1, "a") therefore yields two names and throws IllegalStateException through
            // error(). An empty or all-null collection falls back to String. If any element is
            // null and the chosen serializer is not already nullable, it is wrapped, so listOf(1,
            // null) gives nullable Int.
            val serializers =
                collection.mapNotNull { it?.let { serializerForValue(it, module) } }
                    .distinctBy { it.descriptor.serialName }

            if (serializers.size > 1) {
                error(
                    "Serializing collections of different element types is not yet supported. " +
                        "Selected serializers: ${serializers.map { it.descriptor.serialName }}"
                )
            }

            val selected: KSerializer<*> = serializers.firstOrNull() ?: String.serializer()
            return if (selected.descriptor.isNullable) {
                selected
            } else {
                val containsNull = collection.any { it == null }
                if (containsNull) (selected as KSerializer<Any>).nullable else selected
            }
        }

        @JvmStatic
        fun setLifecycleOwner(
            view: View,
            viewLifecycleOwner: LifecycleOwner?
        ) {
            // Stores the owner as a view tag under the view_tree_lifecycle_owner id, where later
            // tag lookups on this view find it. Passing null clears it.
            view.setTag(R.id.view_tree_lifecycle_owner, viewLifecycleOwner)
        }

        @JvmStatic
        fun substituteVariables(value: String, props: Properties): String {
            // Example: for "a${x}b", with x missing from system properties, props x = "${y}" and y
            // = "1", the recursive call resolves x to "1" and the result is "a1b". i marks the
            // first character not yet copied into sbuf.
            var i = 0
            val sbuf = StringBuffer()
            while (true) {
                val j = value.indexOf("\${", i)
                // we don't have a variable reference
                if (j == -1) {
                    // we add the rest of the String as it has no variables
                    // in the rest of String (or it has no variables at all)
                    if (i == 0) {
                        // nothing was substituted, return the original string
                        return value
                    } else {
                        // otherwise return processed buffer
                        return sbuf.append(value.substring(i, value.length)).toString()
                    }
                } else {
                    // we append the string from our start marker (i) to our variable start marker (j)
                    // to our processed buffer (sbuf)
                    sbuf.append(value.substring(i, j))
                }
                // we search for the closing variable marker
                val k = value.indexOf('}', j)
                // The first '}' after the opening ends the reference, so braces do not nest: in
                // "${a${b}}" the key becomes "a${b".
                if (k == -1) {
                    throw IllegalArgumentException(
                        "\"" + value + "\" has no closing brace. Opening brace at position " + j + "."
                    )
                } else {
                    // The key lies between "${" and "}", so "${}" gives an empty key.
                    val vkey = value.substring(j + 2, k)
                    // first look the variable up in the system properties
                    var resolved: String? = getSystemProperty(vkey)
                    if (resolved == null) {
                        // otherwise fall back to the given properties
                        resolved = props.getProperty(vkey)
                    }
                    // An unresolved key appends nothing, so its whole ${...} reference disappears
                    // from the output.
                    if (resolved != null) {
                        // if we found a value then we try to resolve any variables that
                        // it may contain
                        resolved = substituteVariables(resolved, props)
                        // append the resolved value to the processed buffer
                        sbuf.append(resolved)
                    }
                }
                // set i to the end of the last searched string
                i = k + 1
            }
        }

        /**
         * FALSE_FLAG and TRUE_FLAG are created on first access under lazy's default synchronized
         * mode. Every later read returns the same instance.
         */
        val FALSE_FLAG: Any by lazy<Any> { Empty(false) }

        val TRUE_FLAG: Any by lazy<Any> { Empty(true) }

        @JvmStatic
        fun configureFromUrl(
            url: URL,
            clazzName: String?,
            repository: LoggerRepository?
        ) {
            // URL.getFile includes any query string, so a trailing query hides the .xml ending and
            // the default properties configurator is used. An explicit clazzName always wins. If
            // it cannot be instantiated as a Configurator, the error is logged and nothing is
            // configured at all.
            val resourceStr = url.file
            var configuratorClassName = clazzName
            if (configuratorClassName == null && resourceStr != null &&
                resourceStr.endsWith(".xml")
            ) {
                configuratorClassName = "org.apache.log4j.xml.DOMConfigurator"
            }
            val configurator: Configurator?

            if (configuratorClassName != null) {
                LogLog.debug("Preferred configurator class: $configuratorClassName")
                configurator =
                    instantiateByClassName(
                        Configurator::class.java,
                        configuratorClassName,
                        null
                    ) as
                        Configurator?
                if (configurator == null) {
                    LogLog.error("Could not instantiate configurator [$configuratorClassName].")
                    return
                }
            } else {
                configurator = PropertyConfigurator()
            }
            configurator.doConfigure(url, repository)
        }

        @JvmStatic
        fun getImageOfType(
            data: ContentData,
            type: String
        ): ImageData? {
            // An image whose id is empty counts as missing. Every fallback below therefore skips
            // images without an id.
            val selectedImage = ImageUtils.getImageData(data, type)

            return if (selectedImage != null && StringUtils.isNotEmpty(selectedImage.id)) selectedImage
            else null
        }

        @JvmStatic
        fun getPosterOrFallback(data: ContentData): ImageData? {
            // Tries poster, then wallpaper, then thumbnail. It still returns null when none of the
            // three has an id.
            var selectedImage = getImageOfType(data, "poster")

            if (selectedImage == null) selectedImage = getImageOfType(data, "wallpaper")

            return if (selectedImage != null && StringUtils.isNotEmpty(selectedImage.id)) selectedImage
            else getImageOfType(data, "thumbnail")
        }

        @JvmStatic
        fun getWallpaperOrFallback(data: ContentData): ImageData? {
            // Tries wallpaper, then thumbnail, then poster. It may return null.
            var selectedImage = getImageOfType(data, "wallpaper")

            if (selectedImage == null || !StringUtils.isNotEmpty(selectedImage.id)) {
                selectedImage = getImageOfType(data, "thumbnail")
            }
            return selectedImage ?: getImageOfType(data, "poster")
        }

        @JvmStatic
        fun getThumbnailOrDefault(data: ContentData): ImageData {
            // Tries thumbnail, then wallpaper, then poster. It never returns null: an empty
            // ImageData comes last.
            var selectedImage = getImageOfType(data, "thumbnail")
            if (selectedImage == null) {
                val fallbackType = "wallpaper"
                if (fallbackType == "poster") {
                    selectedImage = getImageOfType(data, "poster")
                    if (selectedImage == null) {
                        selectedImage = getImageOfType(data, "wallpaper")
                    }
                } else if (fallbackType == "wallpaper") {
                    selectedImage = getImageOfType(data, "wallpaper")
                    if (selectedImage == null) selectedImage = getImageOfType(data, "poster")
                } else {
                    selectedImage = ImageData()
                }
            }
            return selectedImage ?: ImageData()
        }

        /** The card image for the content type: a channel's thumbnail (its logo), else the wallpaper with its fallbacks. */
        @JvmStatic
        fun findBestImage(data: ContentData): ImageData? =
            if (data.dataType === ContentData.Type.CHANNEL) getImageOfType(data, "thumbnail") else getWallpaperOrFallback(data)

        /** The best image, or an empty ImageData (the placeholder shows) when the content has none. */
        @JvmStatic
        fun findFallbackImage(data: ContentData): ImageData = findBestImage(data) ?: ImageData()

        @JvmStatic
        fun formatTimeRange(`in`: Long, out: Long): String {
            // The start time shows minutes only when they are non-zero and never carries an AM/PM
            // marker; the end time carries one. A range from 9:00 to 10:30 today gives "9 - 10:30
            // AM". Any day suffix is chosen from the end time alone.
            val builder = StringBuilder()
            val currentCalendar = Calendar.getInstance()
            var tmpCalendar = TimeUtils.toCalendar(`in`)
            val dateFormat =
                if (tmpCalendar!!.get(Calendar.MINUTE) > 0) "h:mm" else "h"
            val dateText: String = TimeUtils.format(dateFormat, tmpCalendar.time)

            builder.append(dateText)
            builder.append(" - ")
            val outCalendar = TimeUtils.toCalendar(out)
            val dateFormat2 =
                if (outCalendar!!.get(Calendar.MINUTE) > 0) "h:mm a" else "h a"
            val dateText2: String = TimeUtils.format(dateFormat2, outCalendar.time)

            builder.append(dateText2)

            // Yesterday is now minus one calendar day. isSameDay then decides whether the end
            // falls on that day.
            tmpCalendar = TimeUtils.toCalendar(currentCalendar.timeInMillis)
            tmpCalendar!!.add(Calendar.DAY_OF_YEAR, -1)

            if (TimeUtils.isSameDay(tmpCalendar, outCalendar)) {
                builder.append(' ')
                    .append(
                        (AppManager.appDependencies as ConnectComponentImpl)
                            .networkConfig
                            .getResolvedString(R.string.yesterday_text)
                    )
            } else {
                tmpCalendar = TimeUtils.toCalendar(currentCalendar.timeInMillis)
                tmpCalendar!!.add(Calendar.DAY_OF_YEAR, 1)

                if (TimeUtils.isSameDay(tmpCalendar, outCalendar)) {
                    builder.append(' ')
                        .append(
                            (AppManager.appDependencies as ConnectComponentImpl)
                                .networkConfig
                                .getResolvedString(R.string.tomorrow_text)
                        )
                } else if (currentCalendar[Calendar.YEAR] == outCalendar[Calendar.YEAR]) {
                    // A same-year end gets a month-and-day suffix only when its day of year
                    // differs from today, so a range ending today has no suffix.
                    if (currentCalendar[Calendar.DAY_OF_YEAR] != outCalendar[Calendar.DAY_OF_YEAR]
                    ) {
                        builder.append(' ')

                        val dtFormatSingleDay = "MMM dd"
                        builder.append(
                            TimeUtils.format(
                                dtFormatSingleDay,
                                outCalendar.time
                            )
                        )
                    }
                } else {
                    // An end in a different year gets month, day and year. This also covers a
                    // yesterday or tomorrow that crosses a year boundary only when isSameDay
                    // failed above.
                    builder.append(' ')

                    val dtFormatMultiDay = "MMM dd, yyyy"
                    builder.append(
                        TimeUtils.format(
                            dtFormatMultiDay,
                            outCalendar.time
                        )
                    )
                }
            }
            return builder.toString()
        }

        @JvmStatic
        fun formatRelativeDay(millis: Long): String {
            val retStr: String

            // Checks in order: yesterday, today, tomorrow, within the coming week, and otherwise
            // month and day. Each of the first three returns a localized word from the network
            // config.
            val currentTime = TimeUtils.getCurrentTime()
            val inCalendar = TimeUtils.toCalendar(millis)

            var tmpCalendar = TimeUtils.toCalendar(currentTime)
            tmpCalendar!!.add(Calendar.DAY_OF_YEAR, -1)
            if (TimeUtils.isSameDay(tmpCalendar, inCalendar)) {
                retStr = (AppManager.appDependencies as ConnectComponentImpl)
                    .networkConfig
                    .getResolvedString(R.string.yesterday_text)
            } else if (TimeUtils.isSameDay(TimeUtils.toCalendar(currentTime), inCalendar)
            ) {
                retStr = (AppManager.appDependencies as ConnectComponentImpl)
                    .networkConfig
                    .getResolvedString(R.string.today_text)
            } else {
                tmpCalendar = TimeUtils.toCalendar(currentTime)
                tmpCalendar!!.add(Calendar.DAY_OF_YEAR, 1)
                if (TimeUtils.isSameDay(tmpCalendar, inCalendar)) {
                    retStr = (AppManager.appDependencies as ConnectComponentImpl)
                        .networkConfig
                        .getResolvedString(R.string.tomorrow_text)
                } else {
                    // The upper bound is midnight at the start of the day seven days ahead. The
                    // lower bound is exactly now plus one day. Dates two to six days ahead
                    // therefore show a weekday name, and the seventh day and beyond show month and
                    // day.
                    val nextWeekCalendar =
                        TimeUtils.toCalendar(currentTime)
                    nextWeekCalendar!!.add(Calendar.DAY_OF_YEAR, 7)
                    nextWeekCalendar[Calendar.HOUR_OF_DAY] = 0
                    nextWeekCalendar[Calendar.MINUTE] = 0
                    nextWeekCalendar[Calendar.SECOND] = 0
                    nextWeekCalendar[Calendar.MILLISECOND] = 0
                    tmpCalendar = TimeUtils.toCalendar(currentTime)
                    tmpCalendar!!.add(Calendar.DAY_OF_YEAR, 1)

                    // within the coming week only the weekday name is shown
                    if (tmpCalendar.before(inCalendar) &&
                        inCalendar!!.before(nextWeekCalendar)
                    ) {
                        retStr = TimeUtils.format("EEEE", inCalendar.time)
                    } else {
                        var dtformat = "MMMM d"
                        // Only the language is compared, so every French locale, whatever its
                        // region, gets the day-before-month order.
                        if (Locale.getDefault().language ==
                            Locale.FRENCH.language
                        ) {
                            dtformat = "d MMMM"
                        }
                        retStr = TimeUtils.format(dtformat, inCalendar!!.time)
                    }
                }
            }

            return retStr
        }

        @JvmStatic
        fun formatShortDate(date: Date): String {
            // Day and month have no leading zeros. The year has two digits. French locales put the
            // day first.
            var format = "M/d/yy"
            if (Locale.getDefault().language == Locale.FRENCH.language) {
                format = "d/M/yy"
            }
            return TimeUtils.format(format, date)
        }

        @JvmStatic
        fun formatDuration(durationSec: Int): String? {
            // Negative input is clamped to 0. 3725 seconds splits into 1 hour, 2 minutes and 5
            // seconds: a singular hour string, a plural minutes string and a plural seconds
            // string, joined by StringUtils.concatenate. 3600 gives only the hour part.
            val durationSec = Math.max(0, durationSec)
            val hours = durationSec / 3600
            val mins = (durationSec / 60) % 60
            val secs = durationSec % 60

            var retStr: String? = ""
            val resources: LocalizedStrings = (AppManager.appDependencies as ConnectComponentImpl).networkConfig
            if (hours > 0) {
                val hourTempString =
                    resources.getStringWithReplacements(
                        if (hours > 1) {
                            R.string.accessibility_time_hours
                        } else {
                            R.string.accessibility_time_hour
                        },
                        ImmutableMap.ofOne(
                            "{QUANTITY}",
                            hours.toString()
                        ) as Map<String, String>
                    )

                retStr = StringUtils.concatenate(retStr, hourTempString)
            }

            if (mins > 0) {
                val minutesTempString =
                    resources.getStringWithReplacements(
                        if (mins > 1) {
                            R.string.accessibility_time_minutes
                        } else {
                            R.string.accessibility_time_minute
                        },
                        ImmutableMap.ofOne(
                            "{QUANTITY}",
                            mins.toString()
                        ) as Map<String, String>
                    )

                retStr = StringUtils.concatenate(retStr, minutesTempString)
            }

            // The seconds part also appears for a zero duration, so the result is never empty.
            // With 0 the check secs > 1 fails, and the singular resource is filled with quantity
            // 0.
            if (secs > 0 || durationSec == 0) {
                val secondsTempString =
                    resources.getStringWithReplacements(
                        if (secs > 1) {
                            R.string.accessibility_time_seconds
                        } else {
                            R.string.accessibility_time_second
                        },
                        ImmutableMap.ofOne(
                            "{QUANTITY}",
                            secs.toString()
                        ) as Map<String, String>
                    )

                retStr = StringUtils.concatenate(retStr, secondsTempString)
            }
            return retStr
        }

        /**
         * NO_OWNER and the other Symbol fields are named marker objects. Each is a separate
         * instance, and its name only labels it.
         */
        @JvmField
        val NO_OWNER: Any = Symbol("NO_OWNER")

        @JvmField
        val SENTINEL_C = TimeFormatter()

        @JvmField
        val SENTINEL_B = TimeFormatter()

        @JvmField
        val SENTINEL_D = TimeFormatter()

        @JvmField
        val SEALED: Any = Symbol("SEALED")

        @JvmField
        val TOO_LATE_TO_CANCEL: Any = Symbol("TOO_LATE_TO_CANCEL")

        @JvmField
        val COMPLETING_RETRY: Any = Symbol("COMPLETING_RETRY")

        @JvmField
        val COMPLETING_WAITING_CHILDREN: Any = Symbol("COMPLETING_WAITING_CHILDREN")

        @JvmField
        val COMPLETING_ALREADY: Any = Symbol("COMPLETING_ALREADY")

        @JvmStatic
        fun parseBoolean(value: String?, dfault: Boolean): Boolean {
            // The value is trimmed and compared case-insensitively, so " TRUE " gives true.
            // Anything other than true or false, such as "yes" or an empty string, returns dfault.
            return if (value == null) {
                dfault
            } else if ("true".equals(value.trim { it <= ' ' }, ignoreCase = true)) {
                true
            } else if ("false".equals(value.trim { it <= ' ' }, ignoreCase = true)) {
                false
            } else dfault
        }

        @JvmStatic
        fun toLevel2(sArg: String?, defaultLevel: Level?): Level? {
            // A null argument returns defaultLevel. "NULL" in any case returns null rather than
            // the default. A name the built-in levels do not match also returns defaultLevel.
            if (sArg == null) {
                return defaultLevel
            }
            val s = sArg.trim { it <= ' ' }

            val hashIndex = s.indexOf('#')

            // no class name specified : use standard Level class
            if (hashIndex == -1) {
                return when {
                    "NULL".equals(s, ignoreCase = true) ->
                        null
                    // Uppercasing uses the default locale on every comparison.
                    s.uppercase(Locale.getDefault()) == "ALL" -> Level.ALL
                    s.uppercase(Locale.getDefault()) == "DEBUG" -> Level.DEBUG
                    s.uppercase(Locale.getDefault()) == "INFO" ||
                        s.uppercase(Locale.getDefault()) == "\u0130NFO" -> Level.INFO
                    s.uppercase(Locale.getDefault()) == "WARN" -> Level.WARN
                    s.uppercase(Locale.getDefault()) == "ERROR" -> Level.ERROR
                    s.uppercase(Locale.getDefault()) == "FATAL" -> Level.FATAL
                    s.uppercase(Locale.getDefault()) == "OFF" -> Level.OFF
                    s.uppercase(Locale.getDefault()) == "TRACE" -> Level.TRACE
                    else -> defaultLevel
                }
            } // specified class name
            else {
                // "X#pkg.MyLevel" splits into level name "X" and class "pkg.MyLevel".
                val className = s.substring(hashIndex + 1)
                val levelName = s.substring(0, hashIndex)

                // This is degenerate case but you never know.
                if ("NULL".equals(levelName, ignoreCase = true)) {
                    return null
                }
                LogLog.debug(
                    "toLevel:class=[$className]:pri=[$levelName]"
                )

                try {
                    // The class must declare a public static toLevel(String, Level). It is invoked
                    // with a null receiver, and its result is cast to Level; a non-Level result
                    // raises ClassCastException, caught below.
                    val customLevel = Loader.loadClass(className)

                    // get a ref to the specified class' static method
                    // toLevel(String, org.apache.log4j.Level)
                    val toLevelMethod =
                        customLevel.getMethod(
                            "toLevel",
                            String::class.java,
                            Level::class.java
                        )

                    // now call the toLevel method
                    val o =
                        toLevelMethod.invoke(
                            null,
                            levelName,
                            defaultLevel
                        )

                    return o as Level?
                } catch (e: ClassNotFoundException) {
                    LogLog.warn("custom level class [$className] not found.")
                } catch (e: NoSuchMethodException) {
                    LogLog.warn(
                        "custom level class [$className] does not have a class function toLevel(String, Level)",
                        e
                    )
                } catch (e: InvocationTargetException) {
                    // When the reflected call was interrupted, the thread's interrupt flag is set
                    // again so later code can still see it.
                    if (e.targetException is InterruptedException ||
                        e.targetException is InterruptedIOException
                    ) {
                        Thread.currentThread().interrupt()
                    }
                    LogLog.warn(
                        "custom level class [$className] could not be instantiated",
                        e
                    )
                } catch (e: ClassCastException) {
                    LogLog.warn(
                        "class [" + className + "] is not a subclass of org.apache.log4j.Level",
                        e
                    )
                } catch (e: IllegalAccessException) {
                    LogLog.warn(
                        "class [$className] cannot be instantiated due to access restrictions",
                        e
                    )
                } catch (e: RuntimeException) {
                    LogLog.warn(
                        "class [$className], level [$levelName] conversion failed.",
                        e
                    )
                }
                // Every caught failure falls through to this default.
                return defaultLevel
            }
        }

        // Looks up a download cached under the MD5 hash of the given url
        @JvmStatic
        fun getCachedFile(url: String?): File? {
            // file stays null throughout. A hit returns a new File in the adbdownloadcache folder,
            // and every miss, empty url or unusable folder returns null. The folder is created if
            // absent; if creation fails, nothing is searched.
            val file: File? = null
            if (url != null && url.length >= 1) {
                var cacheDir: File? = File(StaticMethods.getCacheDirectory(), "adbdownloadcache")
                if (!cacheDir!!.exists() && !cacheDir.mkdir()) {
                    cacheDir = null
                }
                if (cacheDir != null) {
                    val names = cacheDir.list()
                    if (names != null && names.size >= 1) {
                        val hash: String?
                        if (url.length >= 1) {
                            hash = try {
                                // The hash is the url's UTF-8 bytes run through MD5 and written as
                                // lowercase hex. Each byte is zero-padded to two digits, giving 32
                                // characters.
                                val digest = MessageDigest.getInstance("MD5")
                                digest.update(url.toByteArray(charset("UTF-8")))
                                val bytes = digest.digest()
                                val builder = StringBuilder()
                                for (b in bytes) {
                                    var hex = Integer.toHexString(b.toInt() and 0xff)
                                    while (hex.length < 2) {
                                        hex = "0$hex"
                                    }
                                    builder.append(hex)
                                }
                                builder.toString()
                            } catch (e: NoSuchAlgorithmException) {
                                StaticMethods.logErrorFormat("Cached Files - unable to get md5 hash (%s)", e.message)
                                null
                            } catch (e: UnsupportedEncodingException) {
                                StaticMethods.logErrorFormat("Cached Files - Unsupported Encoding: UTF-8 (%s)", e.message)
                                null
                            }
                        } else {
                            hash = null
                        }
                        for (name in names) {
                            // A cached file matches when its name, with the last extension
                            // removed, equals the hash. The first match in listing order wins.
                            if (name.substring(0, name.lastIndexOf('.')) == hash) {
                                return File(cacheDir, name)
                            }
                        }
                        return file
                    }
                    cacheDir.absolutePath
                }
            }
            return file
        }

        @JvmStatic
        fun bytesToString(bytes: ByteArray): String {
            val builder = StringBuilder()
            for (b in bytes) {
                // Produces one char per byte. Bytes 0 to 127 map to the same ASCII char.
                builder.append((b.toShort().toInt() and 0xffff).toChar())
            }
            return builder.toString()
        }

        @JvmStatic
        fun serializerForTypeInfo(module: SerializersModule, typeInfo: TypeInfo): KSerializer<Any> {
            // For a generic type, one with type arguments, the module resolves the full KType
            // first. Otherwise, or when that fails, the class is looked up through the module's
            // contextual serializers and then through its own generated serializer; an unknown
            // class is reported through serializerNotRegistered.
            val kotlinType = typeInfo.kotlinType
            if (kotlinType != null) {
                val serializer =
                    if (kotlinType.arguments.isEmpty()) null else module.serializerOrNull(kotlinType)
                if (serializer != null) {
                    return serializer as KSerializer<Any>
                }
            }
            val type = typeInfo.type
            var serializer = module.getContextual(type) as KSerializer<Any>?
            if (serializer == null) {
                serializer = kotlinx.serialization.serializerOrNull(type.java) as KSerializer<Any>?
                if (serializer == null) {
                    type.serializerNotRegistered()
                    throw NullPointerException()
                }
            }
            // Only the class-based path needs this wrap. A nullable String? thus gets a serializer
            // that accepts null.
            if (kotlinType != null && kotlinType.isMarkedNullable) {
                return serializer.nullable as KSerializer<Any>
            }
            return serializer
        }

        @JvmStatic
        fun tripleToList(triple: Triple<*, *, *>): List<*> {
            // Keeps the order first, second, third. Null components stay in the list.
            return listOf(triple.first, triple.second, triple.third)
        }

        @JvmStatic
        fun createReadChannel(content: ByteArray): ByteReadChannel {
            val length = content.size
            // The channel's content covers the whole array, from index 0 to its length.
            val buffer = ByteBuffer.wrap(content, 0, length)
            return ByteBufferChannel(buffer)
        }

        @JvmStatic
        fun clearMessageImages() {
            // The messageImages folder is created if it is missing. If it cannot be created, the
            // method returns. Each entry is then deleted, and a failed delete is ignored.
            var dir: File? = File(StaticMethods.getCacheDirectory(), "messageImages")
            if (!dir!!.exists() && !dir.mkdir()) {
                dir = null
            }
            if (dir == null) {
                return
            }
            val files = dir.listFiles()
            if (files != null && files.size > 0) {
                for (file in files) {
                    if (file.delete()) {
                    } else {
                    }
                }
            }
        }

        @JvmStatic
        fun formatError(code: Int, message: String?, throwable: Throwable): String? {
            // message must be non-null, or !! throws NullPointerException. The subcode is set
            // before the throwable is recorded, and describe() produces the returned text.
            val error = ErrorCodeBuilder(message!!)
            error.subcode = code
            error.recordError(throwable)
            return error.describe()
        }
    }
}
