/*
 * Makes JSON parsing accept lenient syntax but fail on any object key the target type does not
 * declare.
 */
package com.torvatro.kmm.reta.api

import kotlinx.serialization.json.JsonBuilder

internal object JsonConfigBlock : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        builder.isLenient = true
        builder.ignoreUnknownKeys = false
    }
}
