package com.symerex.client.connect.core.log

import com.google.gson.Gson

/**
 * Base of the info blocks that event payloads carry. toString gives the block as JSON, which is
 * how EventPayload reads its fields.
 */
abstract class BaseLogInfo {
    override fun toString(): String = GSON.toJson(this)

    private companion object {
        val GSON = Gson()
    }
}
