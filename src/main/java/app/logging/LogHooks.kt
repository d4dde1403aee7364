package app.logging

/**
 * Holds an optional listener that receives log messages and reported errors.
 */
object LogHooks {
    interface Listener {
        fun logMessage(message: String)
        fun reportError(throwable: Throwable)
    }

    /**
     * Volatile so a listener set on one thread is seen by others.
     */
    @JvmField
    @Volatile
    var listener: Listener? = null
}
