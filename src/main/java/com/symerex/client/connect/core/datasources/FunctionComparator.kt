/*
 * Adapts a two-argument lambda into a java.util.Comparator by delegating compare.
 */
package com.symerex.client.connect.core.datasources

import java.util.Comparator

class FunctionComparator<T>(@JvmField val function: (T, T) -> Int) : Comparator<T> {
  override fun compare(o1: T, o2: T): Int {
    return function.invoke(o1, o2)
  }
}
