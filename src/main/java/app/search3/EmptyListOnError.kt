package app.search3

import ni.g_2

/**
 * Error fallback that replaces any failure with an empty list, so the stream keeps going.
 */
internal object EmptyListOnError : g_2 {
    override fun apply(t: Any?): Any? {
        return emptyList<Any>()
    }
}
