package com.symerex.client.connect.core.deeplink

import vk.e_2

/**
 * Passes the input straight to the function; the index has no effect on the result.
 */
class ContentMapper(@JvmField val function: (Any?) -> Any?, @JvmField val index: Int) : e_2<Any?, Any?> {
    override fun call(t: Any?): Any? = function(t)
}
