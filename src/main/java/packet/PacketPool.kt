package packet

import io.ktor.utils.io.core.internal.ChunkBuffer
import io.ktor.utils.io.pool.ObjectPool

/**
 * Pool of packet chunk buffers, backed by the shared chunk buffer pool.
 */
class PacketPool : ObjectPool<ChunkBuffer> by ChunkBuffer.Pool
