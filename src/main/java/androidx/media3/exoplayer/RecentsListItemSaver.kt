package androidx.media3.exoplayer

import com.symerex.client.rest.data.RecentsListItem
import app.recents.RecentsEntry
import recents.RecentsRepository

/**
 * Shared runnable; [selector] picks which of the captured values are used and how.
 */
@Suppress("UNCHECKED_CAST")
class RecentsListItemSaver(val selector: Int, val first: Any?, val second: Any?, val third: Any?) : Runnable {
    override fun run() {
        when (selector) {
            // Kinds 0 and 1 were media3 lambdas R8 merged in (media source and drm event
            // forwarding); no call site here builds them.
            else -> {
                val recentsListItems = first as List<RecentsListItem>
                val repository = second as RecentsRepository
                val profileId = third as String
                // Each item is added on its own, in list order, under the same profile id; an
                // empty list adds nothing.
                for (item in recentsListItems) {
                    repository.save(profileId, RecentsEntry(item))
                }
            }
        }
    }
}
