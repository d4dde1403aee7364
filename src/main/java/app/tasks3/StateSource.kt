package app.tasks3

/** Something with a current state that it hands to a [Listener] on request. */
interface StateSource {
    fun currentState(): Int

    /** Told the state of a [StateSource]. */
    interface Listener {
        fun onState(state: Int)
    }
}
