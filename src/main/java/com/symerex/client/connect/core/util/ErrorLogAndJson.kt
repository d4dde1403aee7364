package com.symerex.client.connect.core.util

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.util.DeviceUtils
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.util.concurrent.ConcurrentHashMap

/**
 * Helpers for writing errors to the event log and turning maps into JSON objects.
 */
object ErrorLogAndJson {

    /** Writes the error message and, when there is an error, its stack trace to the log */
    @JvmStatic
    fun logError(tag: String, message: String?, error: Throwable?) {
        // The text reads "Error calling <message>"; with no error, the trailing part is the
        // literal "null".
        EventHub.getInstance().error(tag, "Error calling $message: ${error?.message}")
        error?.let { EventHub.getInstance().error(tag, DeviceUtils.getStackTraceString(it)) }
    }

    /** Converts a [ConcurrentHashMap] into a [JsonObject]. */
    @JvmStatic
    fun ConcurrentHashMap<String, Any>.toJsonObject(): JsonObject =
        JsonObject(mapValues { (_, v: Any) ->
            when (v) {
                is String  -> JsonPrimitive(v)
                is Number  -> JsonPrimitive(v)
                is Boolean -> JsonPrimitive(v)
                is JsonObject -> v
                else       -> JsonPrimitive(v.toString())
            }
        })
}
