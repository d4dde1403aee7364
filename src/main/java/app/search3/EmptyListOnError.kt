/*
 * Rx error handler that turns any Throwable into an empty list.
 */
package app.search3

import io.reactivex.rxjava3.functions.Function

internal object EmptyListOnError : Function<Throwable, List<Any>> {
    override fun apply(t: Throwable): List<Any> {
        return emptyList<Any>()
    }
}
