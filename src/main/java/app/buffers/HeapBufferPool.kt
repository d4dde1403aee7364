/*
 * Pools up to 2048 heap ByteBuffers of one fixed size. A recycled buffer is checked for size and
 * for being non-direct. A reused buffer is cleared and reset to big-endian so a borrower never
 * sees an earlier position, limit or byte order.
 */
package app.buffers

import io.ktor.utils.io.pool.DefaultPool
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A pool of heap [ByteBuffer]s, and their respective backing [ByteArray]s.
 */
class HeapBufferPool : DefaultPool<ByteBuffer>(2048) {
    /**
     * 512 * 8 + 2 gives 4098 bytes per buffer.
     */
    val bufferSize = 512 * 8 + 2

    override fun produceInstance(): ByteBuffer {
        return ByteBuffer.allocate(bufferSize)
    }

    override fun validateInstance(instance: ByteBuffer) {
        check(instance.capacity() == bufferSize)
        check(!instance.isDirect)
    }

    override fun clearInstance(instance: ByteBuffer): ByteBuffer {
        instance.clear()
        instance.order(ByteOrder.BIG_ENDIAN)
        return instance
    }
}
