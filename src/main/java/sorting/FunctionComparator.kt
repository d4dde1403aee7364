/*
 * Adapts a two-argument Kotlin function to Comparator by delegating compare to it.
 */
package sorting


class FunctionComparator<T>(val compareFn: Function2<T, T, Int>) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareFn.invoke(o1, o2)
    }
}
