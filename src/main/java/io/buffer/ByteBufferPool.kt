package io.buffer

import java.nio.ByteBuffer

/**
 * Source of reusable buffers; a buffer passed to recycle may later be returned by obtain again.
 */
interface ByteBufferPool {
    /**
     * Returns a [ByteBuffer] with the specified `capacity`.
     *
     * @param capacity The capacity of the [ByteBuffer] to return.
     * @return The [ByteBuffer].
     */
    fun obtain(capacity: Int): ByteBuffer

    /**
     * Returns the specified `buffer` to the pool.
     */
    fun recycle(buffer: ByteBuffer)
}
