package app.refresh

import io.reactivex.rxjava3.functions.Consumer

/**
 * Reports `false` to [downstream] when a refresh fails.
 */
class RefreshFailureHandler<T>(private val downstream: Consumer<Boolean>) : Consumer<Throwable> {
    /**
     * Any failure, whatever its type, is turned into a plain false; the throwable itself is
     * dropped.
     */
    override fun accept(it: Throwable) {
        downstream.accept(false)
    }
}
