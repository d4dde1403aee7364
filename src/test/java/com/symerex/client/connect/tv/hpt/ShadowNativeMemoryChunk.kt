package com.symerex.client.connect.tv.hpt

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Test stand-in for the native layer of Fresco's pooled image memory: the imagepipeline JNI library is not on the
 * test JVM, so an image download (a hero ad's prefetch) fails in the pool. With the class's package instrumented
 * (the test's @Config), each chunk is a byte array found by the address it was handed out at.
 */
@Implements(className = "com.facebook.imagepipeline.memory.NativeMemoryChunk", isInAndroidSdk = false)
class ShadowNativeMemoryChunk {
    companion object {
        private val chunks = ConcurrentSkipListMap<Long, ByteArray>()
        private val next = AtomicLong(1L shl 20)

        /** The chunk holding [address] and the offset of [address] in it. */
        private fun at(address: Long): Pair<ByteArray, Int> {
            val chunk = chunks.floorEntry(address)!!
            return chunk.value to (address - chunk.key).toInt()
        }

        @JvmStatic
        @Implementation
        fun __staticInitializer__() {
        }

        @JvmStatic
        @Implementation
        fun nativeAllocate(size: Int): Long {
            val address = next.getAndAdd(size + 16L)
            chunks[address] = ByteArray(size)
            return address
        }

        @JvmStatic
        @Implementation
        fun nativeFree(address: Long) {
            chunks.remove(address)
        }

        @JvmStatic
        @Implementation
        fun nativeCopyToByteArray(address: Long, target: ByteArray, offset: Int, count: Int) {
            val (chunk, from) = at(address)
            System.arraycopy(chunk, from, target, offset, count)
        }

        @JvmStatic
        @Implementation
        fun nativeCopyFromByteArray(address: Long, source: ByteArray, offset: Int, count: Int) {
            val (chunk, to) = at(address)
            System.arraycopy(source, offset, chunk, to, count)
        }

        @JvmStatic
        @Implementation
        fun nativeMemcpy(target: Long, source: Long, count: Int) {
            val (to, toOffset) = at(target)
            val (from, fromOffset) = at(source)
            System.arraycopy(from, fromOffset, to, toOffset, count)
        }

        @JvmStatic
        @Implementation
        fun nativeReadByte(address: Long): Byte {
            val (chunk, offset) = at(address)
            return chunk[offset]
        }
    }
}
