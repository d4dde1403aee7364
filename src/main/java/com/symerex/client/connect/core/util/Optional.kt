/*
 * Sealed type with None and Some(value); Some may itself hold null.
 */
package com.symerex.client.connect.core.util

sealed class Optional<out T> {

    data object None: Optional<Nothing>()

    class Some<T>(@JvmField val value: T): Optional<T>()
}
