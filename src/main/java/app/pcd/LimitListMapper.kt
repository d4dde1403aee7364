/*
 * Cuts a list to its first limit items and wraps it in a Single; shorter lists pass through whole.
 */
package app.pcd

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

class LimitListMapper<T, R> internal constructor(
    private val limit: Int
) : Function<List<T>, Single<List<T>>> {

    override fun apply(list: List<T>): Single<List<T>> {
        return Single.just(list.take(limit).toList())
    }
}
