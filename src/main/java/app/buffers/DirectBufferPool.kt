/*
 * Pools direct ByteBuffers of one fixed size. A recycled buffer that has another capacity or is
 * not direct fails a check with IllegalStateException. A reused buffer is cleared and set back to
 * big-endian before it is lent out again.
 */
package app.buffers

import io.ktor.utils.io.pool.DefaultPool
import java.nio.ByteBuffer
import java.nio.ByteOrder

class DirectBufferPool(capacity: Int, private val bufferSize: Int) : DefaultPool<ByteBuffer>(capacity) {
    override fun produceInstance(): ByteBuffer {
        return ByteBuffer.allocateDirect(bufferSize)
    }

    override fun validateInstance(instance: ByteBuffer) {
        check(instance.capacity() == bufferSize)
        check(instance.isDirect)
    }

    override fun clearInstance(instance: ByteBuffer): ByteBuffer {
        instance.clear()
        instance.order(ByteOrder.BIG_ENDIAN)
        return instance
    }
}
