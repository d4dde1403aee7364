package app.progress

/**
 * Told the animated fraction, from 0 to 1, on each frame of an animation it follows.
 */
interface FractionListener {
    fun onFraction(fraction: Float)
}
