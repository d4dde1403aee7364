/*
 * Holds the client configuration as a key-value map that subclasses fill through loadDefaults or
 * initialize. Every typed getter calls checkInitialized first and then casts the stored entry, so
 * an entry of the wrong type throws. getConfig and getObjectOfType read string entries as JSON.
 */
package com.symerex.client.connect.core.util.clientconfig

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.symerex.client.connect.core.AppManager
import app.connect.component.ConnectComponentImpl
import io.reactivex.rxjava3.subjects.PublishSubject
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import platform.AppConfig
import java.lang.reflect.Type

abstract class ClientConfig {

    /**
     * Subclasses replace this map as a whole, and LinkedHashMap keeps entries in insertion order.
     */
    @JvmField
    var values: MutableMap<String, Any?> = LinkedHashMap()
    private val gson by lazy { Gson() }

    abstract val changeSubject: PublishSubject<Boolean>
    
    /**
     * Returns false both for absent keys and for keys stored with a null value.
     */
    fun hasKey(key: String): Boolean {
        checkInitialized()
        return values[key] != null
    }
    
    /**
     * An empty map counts as uninitialized, so a config that loaded zero keys also throws here.
     */
    fun checkInitialized() {
        if (values.isEmpty()) {
            throw IllegalStateException("ClientConfig initialize must finish before trying to get a key!")
        }
    }
    
    fun getBoolean(key: String): Boolean {
        checkInitialized()
        return values[key] as Boolean
    }
    
    /**
     * Reads a JSON string such as {"default":1,"managed":{"default":2,"kids":3}}. When the app is
     * managed and the UX mode is kids it returns 3, for another mode it returns 2, and with no
     * managed object it returns 1. An empty string or malformed JSON gives null, and getString
     * throws if the entry is not a String.
     */
    fun <T> getConfig(key: String): T? {
        val jsonStr = getString(key)
        if (jsonStr.isEmpty()) {
            return null
        }

        try {
            val cfg = JSONObject(jsonStr)
            val defaultValue = cfg.opt("default")
            val managed = AppConfig.settings.isManaged
            val typeAgnosticJson = if (managed) {
                cfg.optJSONObject("managed")
            } else {
                cfg.optJSONObject("unmanaged")
            }

            if (typeAgnosticJson == null) {
                return defaultValue as T?
            }

            val defaultObj = typeAgnosticJson.opt("default")
            val foundDefault = defaultObj ?: defaultValue
            // The mode lookup needs AppManager.appDependencies to be a ConnectComponentImpl,
            // otherwise this cast throws.
            val mode = (AppManager.appDependencies as ConnectComponentImpl).profileManager.uXMode

            val uxModeObj = typeAgnosticJson.opt(mode)
            return (uxModeObj ?: foundDefault) as T?
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
        return null
    }
    
    fun getDouble(key: String): Double {
        checkInitialized()
        return values[key] as Double
    }
    
    fun getInt(key: String): Int {
        checkInitialized()
        return values[key] as Int
    }

    /** Whole numbers may be parsed as Int or Long; either is widened. */
    fun getLong(key: String): Long {
        checkInitialized()
        return (values[key] as Number).toLong()
    }
    
    fun getJsonArray(key: String): JSONArray {
        checkInitialized()
        return values[key] as JSONArray
    }

    fun getJsonObject(key: String): JSONObject {
        checkInitialized()
        return values[key] as JSONObject
    }

    /**
     * Wraps the class as a Type and delegates to getObjectOfType.
     */
    fun getObjectOfClass(clazz: Class<*>, key: String): Any? =
        TypeToken.get(clazz).type.let {getObjectOfType<Any?>(key, it)}

    /**
     * Returns the raw value stored for [key], or null if there is none.
     *
     * @throws IllegalStateException if the config has not been initialized yet.
     */
    fun getRaw(key: String): Any? {
        checkInitialized()
        return values[key]
    }

    /**
     * Parses the string entry with Gson. T is not checked against type, so a mismatch only shows
     * up where the caller uses the result.
     */
    fun <T> getObjectOfType(key: String, type: Type): T {
        checkInitialized()
        val json = getString(key)
        return gson.fromJson(json, type)
    }
    
    fun getString(key: String): String {
        checkInitialized()
        return values[key] as String
    }
    
    /** The DRM RM server URL, read from the entry "drm_rm_server_url". */
    val drmRMServerURL: java.net.URL
        get() = java.net.URL(getString("drm_rm_server_url"))

    interface ConfigCallback {
        fun onCompleted()
        fun onError(throwable: Throwable)
    }
    
    abstract fun loadDefaults(context: Context)

    abstract fun initialize(context: Context, callback: ClientConfig.ConfigCallback?)
}
