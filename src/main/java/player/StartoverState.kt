package player

import rx.functions.Action0

/**
 * State of the "start-over expired" alert: whether it is showing and the playback action to run
 * once it is dismissed.
 */
object StartoverState {
    @JvmField
    var action: Action0? = null

    @JvmField
    var shown = false
}
