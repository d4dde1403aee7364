package com.symerex.client.connect.core.util.clientconfig

import org.json.JSONObject

/** Lays one client-config JSON layer over the values map. */
object EncodedMessage {
    /** Each top-level key of [json] replaces the map's value; JSON null is stored as null. */
    @JvmStatic
    fun merge(values: MutableMap<String, Any?>, json: JSONObject?) {
        if (json == null) return
        for (key in json.keys()) {
            values[key] = if (json.isNull(key)) null else json.get(key)
        }
    }
}
