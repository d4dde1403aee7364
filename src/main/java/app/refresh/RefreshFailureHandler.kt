package app.refresh

import ni.f_2

/**
 * Reports `false` to [downstream] when a refresh fails.
 */
class RefreshFailureHandler<T>(private val downstream: f_2<Boolean>) : f_2<Throwable> {
    /**
     * Any failure, whatever its type, is turned into a plain false; the throwable itself is
     * dropped.
     */
    override fun accept(it: Throwable) {
        downstream.accept(false)
    }
}
