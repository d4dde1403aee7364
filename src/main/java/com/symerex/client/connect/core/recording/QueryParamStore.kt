package com.symerex.client.connect.core.recording

import android.net.Uri

/**
 * Query parameters of a REST request, kept as a map of names to plain string values.
 */
open class QueryParamStore() {

    @JvmField
    val params = HashMap<String, String>()

    constructor(values: Map<String, String>) : this() {
        params.putAll(values)
    }

    /**
     * Subclasses narrow the names they accept; a name that is not allowed is dropped.
     */
    open fun isAllowed(key: String): Boolean = true

    /**
     * A null value removes the parameter; [encode] URL-encodes the value before it is stored.
     */
    @JvmOverloads
    fun putValue(key: String, value: String?, encode: Boolean = false) {
        if (!isAllowed(key)) return
        if (value == null) params.remove(key) else params[key] = if (encode) Uri.encode(value) else value
    }

    @JvmOverloads
    fun putParam(key: String, value: String?, encode: Boolean = false) = putValue(key, value, encode)

    @JvmOverloads
    fun addParam(key: String, value: String?, encode: Boolean = false) = putValue(key, value, encode)

    @JvmOverloads
    fun setParam(key: String, value: String?, encode: Boolean = false) = putValue(key, value, encode)

    fun setListParam(key: String, value: String?) = putValue(key, value, false)

    fun getParam(key: String): String? = params[key]

    fun getValue(key: String): String? = params[key]

    /**
     * Reads "a=1&b=2", with or without a leading "?"; [decode] URL-decodes names and values.
     */
    fun parseQuery(query: String?, decode: Boolean) {
        if (query.isNullOrEmpty()) return
        for (pair in query.removePrefix("?").split('&')) {
            if (pair.isEmpty()) continue
            val at = pair.indexOf('=')
            val key = if (at < 0) pair else pair.substring(0, at)
            val value = if (at < 0) "" else pair.substring(at + 1)
            putValue(if (decode) Uri.decode(key) else key, if (decode) Uri.decode(value) else value, false)
        }
    }

    fun parseUrl(url: String?) {
        if (url == null) return
        val at = url.indexOf('?')
        if (at >= 0) parseQuery(url.substring(at + 1), true)
    }

    companion object {
        @JvmStatic
        fun putParam(store: QueryParamStore, key: String, value: Any?) = store.putValue(key, value?.toString(), false)

        @JvmStatic
        fun putIntParam(store: QueryParamStore, key: String, value: Int) = store.putValue(key, value.toString(), false)

        @JvmStatic
        fun putLongParam(store: QueryParamStore, key: String, value: Long) = store.putValue(key, value.toString(), false)

        /**
         * Sets the value only when the store does not hold the name yet.
         */
        @JvmStatic
        fun putDefault(store: QueryParamStore, key: String, value: Any?) {
            if (!store.params.containsKey(key)) putParam(store, key, value)
        }
    }
}
