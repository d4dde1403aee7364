package androidx.media3.exoplayer

import android.util.Pair
import com.symerex.client.rest.data.RecentsListItem
import mediaload.LoadDetails
import recents.RecentsRepository
import recentsdata.RecentItemEntity

/**
 * Shared runnable; [selector] picks which of the captured values are used and how.
 */
@Suppress("UNCHECKED_CAST")
class b1_2(val selector: Int, val first: Any?, val second: Any?, val third: Any?) : Runnable {
    override fun run() {
        when (selector) {
            0 -> {
                // The pair holds the period index first and the media period id second; the load
                // details may be null.
                val forwardingListener = first as j1_2.a_2
                val pair = second as Pair<*, *>
                val loadDetails = third as LoadDetails?
                val source = forwardingListener.`this$0`.h
                val index = pair.first as Int
                val mediaPeriodId = pair.second as androidx.media3.exoplayer.source.i_2.b_2
                source.D(index, mediaPeriodId, loadDetails)
            }

            1 -> {
                // The error may be null; it is passed on unchanged along with the event's two
                // fields.
                val eventInfo = first as androidx.media3.exoplayer.drm.b_2.a_2
                val drmListener = second as androidx.media3.exoplayer.drm.b_2
                val error = third as Exception?
                drmListener.G1(eventInfo.a, eventInfo.b, error)
            }

            else -> {
                val recentsListItems = first as List<RecentsListItem>
                val repository = second as RecentsRepository
                val profileId = third as String
                // Each item is added on its own, in list order, under the same profile id; an
                // empty list adds nothing.
                for (item in recentsListItems) {
                    repository.addRecent(profileId, RecentItemEntity(item))
                }
            }
        }
    }
}
