/*
 * Bundles three roles in one class. It maps a provider list to a map keyed by id, it acts as a
 * consumer that only casts its value to Unit, and it reads a JSON value by deferring to
 * JsonValueParser.
 */
package com.symerex.client.connect.core.ott

import android.util.JsonReader
import com.symerex.client.rest.data.OttProviderData
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import jsonparse.JsonValueParser

/**
 * Functions and mapping utilities for provider lists.
 */
internal class ProviderMapFunctions : Function<Any, Any>, Consumer<Any>, JsonValueParser.ValueReader {
    override fun apply(o: Any): Any {
        val input = o as List<*>
        val result = mutableMapOf<Any, Any>()
        for (`in` in input) {
            val data = `in` as OttProviderData
            // A repeated id overwrites the earlier entry, so the last one in the list wins.
            result[data.id] = data
        }
        return result
    }

    override fun accept(o: Any) {
        // The emitted value is ignored.
        o as Unit
    }

    override fun read(reader: JsonReader?): Any {
        return JsonValueParser.readValue(reader)
    }

    companion object {
        val MAPPER: ProviderMapFunctions = ProviderMapFunctions()
        val PARSER: ProviderMapFunctions = ProviderMapFunctions()
        val VALIDATOR: ProviderMapFunctions = ProviderMapFunctions()
    }
}
