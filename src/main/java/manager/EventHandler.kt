package manager

/** A handler an [EventManagerBase] keeps; stopped when the heartbeat ends. */
interface EventHandler {
    fun stop()
}
