/*
 * Base pool whose close and recycle do nothing; subclasses supply borrow.
 */
package app.buffers

abstract class AbstractObjectPool<T> : ObjectPool<T> {
    final override fun close() = Unit
    override fun recycle(instance: T & Any) = Unit
}
