/*
 * Walks a JSONArray's elements in index order, reading the array's length again on each hasNext
 * call.
 */
package com.symerex.client.util

import org.json.JSONArray

internal class JsonArrayIterator(private val array: JSONArray) : Iterator<Any> {
    private var index = 0

    override fun hasNext(): Boolean = index < array.length()

    override fun next(): Any = array[index++]
}
