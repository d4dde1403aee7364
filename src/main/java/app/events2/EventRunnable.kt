package app.events2

import talsara.TalsaRaController

/**
 * Main-thread step of a merged callback; [kind] selects the behaviour.
 */
class EventRunnable(private val kind: Int, private val target: Any, private val arg: Any) : Runnable {
    override fun run() {
        when (kind) {
            // The seek model is ready: a bubble with thumbnails is attached.
            6 -> (target as TalsaRaController).attachView(true)
            else -> throw UnsupportedOperationException("EventRunnable kind $kind")
        }
    }
}
