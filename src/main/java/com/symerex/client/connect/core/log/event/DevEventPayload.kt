package com.symerex.client.connect.core.log.event

import com.google.gson.JsonParser
import com.symerex.client.connect.core.util.ErrorLogAndJson.toJsonObject
import kotlinx.serialization.json.JsonObject
import java.util.concurrent.ConcurrentHashMap

/**
 * Payload of the developer (performance) events. Unlike EventPayload, no event template narrows
 * it: every field of the info blocks put in is sent.
 */
class DevEventPayload {

    class Builder(val event: RetaEventEnum) {
        private val fields = ConcurrentHashMap<String, Any>()

        /** Adds the fields of an info block, read from its JSON form (see BaseLogInfo). */
        fun put(info: Any): Builder {
            val json = JsonParser.parseString(info.toString())
            if (json.isJsonObject) {
                for ((key, value) in json.asJsonObject.entrySet()) {
                    if (value.isJsonPrimitive) {
                        val primitive = value.asJsonPrimitive
                        fields[key] = if (primitive.isNumber) primitive.asNumber else if (primitive.isBoolean) primitive.asBoolean else primitive.asString
                    } else if (!value.isJsonNull) {
                        fields[key] = value.toString()
                    }
                }
            }
            return this
        }

        fun put(key: String, value: String): Builder {
            fields[key] = value
            return this
        }

        fun buildRetaPayload(): JsonObject = fields.toJsonObject()
    }
}
