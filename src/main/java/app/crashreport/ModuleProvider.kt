package app.crashreport

import android.content.Context
import android.util.Log
import androidx.room.Room
import com.symerex.client.connect.core.ott.OTTDeeplinkHandler
import com.symerex.client.connect.core.ott.OttAppProvider
import com.symerex.client.connect.core.room.EPGRoomDatabase
import com.symerex.client.rest.MobiRestSettings
import com.symerex.client.rest.MobiRestURL
import credentials.ClearStateRequest
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Provider

private const val FIREBASE_CRASHLYTICS_TAG: String = "FirebaseCrashlytics"

/**
 * Provider whose behaviour depends on [kind]: it builds the OTT deeplink handler (2), the REST
 * URL helper (3) or the EPG room database (any other kind). The same class also serves as a
 * crash marker file (name in [target], file store in [dependency]) and, when created with the
 * no-argument constructor, as a store of custom crash attributes.
 */
class ModuleProvider : Provider<Any> {
    @JvmField
    val kind: Int

    @JvmField
    var target: Any?

    @JvmField
    val dependency: Any?

    constructor(kind: Int, target: Any?, provider: Provider<*>?) {
        this.kind = kind
        this.target = target
        this.dependency = provider
    }

    /**
     * The no-argument form is the attribute store: dependency holds a concurrent map, so get and
     * markerFile cannot be used on it.
     */
    constructor() {
        kind = 1
        target = null
        dependency = ConcurrentHashMap<String, String>()
    }

    /**
     * Creates a marker. If there is an error during creation, it is logged but not thrown.
     */
    fun create() {
        try {
            // createNewFile returns false when the marker already exists, so calling create twice
            // is harmless.
            markerFile.createNewFile()
        } catch (e: IOException) {
            // target is the marker's file name.
            Log.e(FIREBASE_CRASHLYTICS_TAG, "Error creating marker: ${target as String?}", e)
        }
    }

    val markerFile: File
        get() = File((dependency as ClearStateRequest).crashlyticsDirectory, target as String?)

    /**
     * Stores a custom attribute; at most 64 distinct keys are kept, a null value is stored as "".
     */
    fun setCustomAttribute(key: String?, value: String?) {
        if (key == null) {
            throw IllegalArgumentException("Custom attribute key must not be null.")
        }
        val sanitizedKey = sanitizeAttribute(key)
        @Suppress("UNCHECKED_CAST")
        val attributes = dependency as ConcurrentHashMap<String?, String?>
        // The cap only blocks new keys; once 64 are stored, an existing key can still be
        // overwritten.
        if (attributes.size >= 64 && !attributes.containsKey(sanitizedKey)) {
            if (Log.isLoggable(FIREBASE_CRASHLYTICS_TAG, Log.DEBUG)) {
                Log.d(FIREBASE_CRASHLYTICS_TAG, "Exceeded maximum number of custom attributes (64)", null)
            }
            return
        }
        // A null value is stored as an empty string instead of being dropped.
        val sanitizedValue = if (value == null) "" else sanitizeAttribute(value)
        attributes[sanitizedKey] = sanitizedValue
    }

    override fun get(): Any {
        val dependency = this.dependency
        when (kind) {
            2 -> {
                val ottAppProvider = (dependency as Provider<*>).get() as OttAppProvider
                return OTTDeeplinkHandler(ottAppProvider)
            }
            3 -> {
                val settings = (dependency as Provider<*>).get() as MobiRestSettings
                return MobiRestURL(settings)
            }
            else -> {
                val context = (dependency as Provider<*>).get() as Context
                val builder = Room.databaseBuilder(
                    context.applicationContext,
                    EPGRoomDatabase::class.java,
                    "symerex-room-db-v2"
                )
                // builder.f, g and h are set as shown before build; each get call of this kind
                // builds a new database.
                builder.allowMainThreadQueries()
                builder.fallbackToDestructiveMigration()
                return builder.build()
            }
        }
    }

    companion object {
        /**
         * Trims the value and cuts it to at most 1024 characters; null stays null.
         */
        @JvmStatic
        fun sanitizeAttribute(value: String?): String? {
            var result = value
            if (result != null) {
                // Trimming drops every character at or below space, so control characters go too;
                // "  ab\n" becomes "ab".
                result = result.trim { it <= ' ' }
                // Cutting happens after trimming, so a 1030-character value with three spaces at
                // each end ends as 1024 characters.
                if (result.length > 1024) {
                    result = result.substring(0, 1024)
                }
            }
            return result
        }
    }
}
