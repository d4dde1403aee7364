/*
 * Holds three optional reflected methods, a mutable shared slot and an EMPTY holder with all three
 * null.
 */
package util.reflect

import java.lang.reflect.Method

object ReflectionCache {
    @JvmField
    var cachedMethods: MethodHolder? = null

    @JvmField
    val EMPTY = MethodHolder(null, null, null)

    class MethodHolder(
        @JvmField val getMethod: Method?,
        @JvmField val setMethod: Method?,
        @JvmField val removeMethod: Method?
    )
}
