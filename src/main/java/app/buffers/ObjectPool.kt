package app.buffers

import java.io.Closeable

/**
 * A pool of objects which can be borrowed and recycled.
 */
interface ObjectPool<T> : Closeable {
    /**
     * Borrow a single instance from this pool.
     */
    fun borrow(): T

    /**
     * Recycle a single instance of the pool.
     */
    fun recycle(instance: T & Any)
}
