/*
 * Shared pool of up to 128 byte arrays; each new array is 4096 bytes long.
 */
package app.buffers

import io.ktor.utils.io.pool.DefaultPool

object ByteArrayPools {

    private class BytePool(capacity: Int, private val bufferSize: Int) : DefaultPool<ByteArray>(capacity) {
        override fun produceInstance(): ByteArray {
            return ByteArray(bufferSize)
        }
    }

    val bytePool: DefaultPool<ByteArray> = BytePool(128, 4096)
}
