package packet

import io.ktor.utils.io.core.internal.ChunkBuffer
import java.nio.ByteBuffer
import io.ktor.utils.io.pool.ObjectPool

/**
 * Byte packet for reading, backed by a chain of pooled chunk buffers.
 */
class ByteReadPacket(head: ChunkBuffer, remaining: Long, pool: ObjectPool<ChunkBuffer>)
    : BasePacket(head, remaining, pool) {

    /**
     * Shared empty packet with zero remaining bytes over the empty chunk.
     */
    companion object {
        /**
         * Empty packet instance.
         */
        @JvmField
        val Empty = ByteReadPacket(ChunkBuffer.Empty, 0L, ChunkBuffer.Pool)
    }

    /**
     * Marks the packet released on creation, so it is never treated as holding live pooled chunks.
     */
    init {
        if (!released) {
            released = true
        }
    }

    /**
     * Nothing is returned to the pool, so repeated releases are harmless.
     */
    override fun release() {
        // do nothing
    }

    /**
     * No further chunks are ever supplied; reads end at the head chain.
     */
    override fun nextChunk(): ChunkBuffer? = null

    override fun fill(destination: ByteBuffer) {
    }

    override fun toString(): String = "ByteReadPacket(${remaining} bytes remaining)"
}
