package app.tasks

import talsara.TalsaRaController

/**
 * Main-thread step of a merged callback; [kind] selects the behaviour.
 */
class IndexedRunnable(private val kind: Int, private val target: Any, private val arg: Any) : Runnable {
    override fun run() {
        when (kind) {
            // The seek index was not found: a text-only bubble is attached.
            7 -> (target as TalsaRaController).attachView(false)
            else -> throw UnsupportedOperationException("IndexedRunnable kind $kind")
        }
    }
}
