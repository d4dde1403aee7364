package io.buffer

import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Helpers for ByteBuffer operations that leave the caller's buffer positions and limits unchanged.
 */
object ByteBufferUtils {
    /** A pre-allocated empty, [big endian][ByteOrder.BIG_ENDIAN] buffer. */
    @JvmField
    val EMPTY_BUFFER: ByteBuffer = ByteBuffer.allocate(0).order(ByteOrder.BIG_ENDIAN)
    /**
     * Transfers buffer from one ByteBuffer to another given the start and length.
     *
     * @param srcBuffer the source ByteBuffer read from.
     * @param dstBuffer the destination ByteBuffer written to.
     * @param srcOffset the offset to start reading from in the source ByteBuffer.
     * @param length the number of bytes to transfer.
     * @param dstOffset the offset to start writing to in the destination ByteBuffer.
     */
    @JvmStatic
    fun copyBytes(srcBuffer: ByteBuffer,
                  dstBuffer: ByteBuffer,
                  srcOffset: Int,
                  length: Int,
                  dstOffset: Int) {
        // The direct array copy is only used when both buffers expose a writable backing array;
        // offsets are shifted by arrayOffset for sliced buffers.
        if (srcBuffer.hasArray() && dstBuffer.hasArray() && !srcBuffer.isReadOnly && !dstBuffer.isReadOnly) {
            System.arraycopy(srcBuffer.array(),
                    srcBuffer.arrayOffset() + srcOffset,
                    dstBuffer.array(),
                    dstBuffer.arrayOffset() + dstOffset,
                    length)
        } else {
            // Duplicates share content but have their own position and limit, so the originals are
            // not moved. Example: srcOffset 4 and length 8 give a window over bytes 4 to 11.
            val srcDup = srcBuffer.duplicate().apply {
                (this as Buffer).position(srcOffset); (this as Buffer).limit(srcOffset + length)
            }
            val dstDup = dstBuffer.duplicate().apply {
                (this as Buffer).position(dstOffset)
            }
            dstDup.put(srcDup)
        }
    }
}
