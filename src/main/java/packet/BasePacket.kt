package packet

import io.ktor.utils.io.core.internal.ChunkBuffer
import io.ktor.utils.io.pool.ObjectPool
import java.nio.ByteBuffer

/**
 * Packet over a chain of chunk buffers taken from [pool], with [remaining] bytes left to read.
 */
abstract class BasePacket(val head: ChunkBuffer, val remaining: Long, val pool: ObjectPool<ChunkBuffer>) {
    var released = false

    open fun release() {
        released = true
    }

    abstract fun nextChunk(): ChunkBuffer?

    abstract fun fill(destination: ByteBuffer)
}
