package blocking

/** Waits on the calling thread for a source that emits one item. */
object BlockingHelper {
    /** Returns the one item; a checked failure comes back wrapped in a RuntimeException. */
    @JvmStatic
    fun single(source: rx.Observable<*>): Any? = source.toBlocking().single()
}
