package platform

/**
 * How an exception is attached to another as suppressed, where the runtime may lack
 * Throwable.addSuppressed; this base looks the method up and does nothing without it.
 */
open class ExceptionStrategy {
    open fun suppress(cause: Throwable, exception: Throwable) {
        Throwable::class.java.methods.firstOrNull { it.name == "addSuppressed" }?.invoke(cause, exception)
    }
}
