package androidx.emoji2.text

import app.recents.RecentsEntry
import recents.RecentsRepository

/**
 * Runnable that runs one of several steps, chosen by taskType, on the values it was built with.
 */
class RecentsEntrySaver(
    val taskType: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?
) : Runnable {
    override fun run() {
        when (taskType) {
            4 -> {
                // Saves every server recents entry for the profile; it runs inside one ObjectBox
                // transaction.
                val repository = second as RecentsRepository
                for (entry in first as List<RecentsEntry>) {
                    repository.save(third as String, entry)
                }
            }
        }
    }
}
