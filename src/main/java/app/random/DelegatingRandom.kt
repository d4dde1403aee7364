package app.random

import kotlin.random.Random

/**
 * Routes the Kotlin Random API to a java.util.Random supplied by subclasses.
 */
abstract class DelegatingRandom : Random() {
    abstract val delegate: java.util.Random

    /**
     * The mask makes the result 0 when bitCount is 0, where a shift by 32
     * would otherwise keep all bits.
     */
    final override fun nextBits(bitCount: Int): Int {
        // For bitCount 8, the shift keeps the top 8 bits of a 32-bit value, giving 0..255.
        return (delegate.nextInt() ushr (32 - bitCount)) and (-bitCount shr 31)
    }

    final override fun nextInt(): Int {
        return delegate.nextInt()
    }

    final override fun nextLong(): Long {
        return delegate.nextLong()
    }
}
