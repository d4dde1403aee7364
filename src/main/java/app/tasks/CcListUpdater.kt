package app.tasks

import talsara.TalsaRaController

/**
 * Main-thread step of a merged callback; [kind] selects the behaviour. Only the kinds whose
 * behaviour is known from their call sites are written; any other kind throws.
 */
class CcListUpdater(private val kind: Int, private val target: Any, private val arg: Any) : Runnable {
    override fun run() {
        when (kind) {
            // Thumbnails started loading before any bubble was attached: one with images is attached.
            11 -> (target as TalsaRaController).attachView(true)
            else -> throw UnsupportedOperationException("CcListUpdater kind $kind")
        }
    }
}
