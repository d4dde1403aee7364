package app.callbacks

import com.symerex.client.connect.core.log.EventHub

/**
 * Stream consumer picked by [kind]: kind 0 takes a screen's loaded items, which its earlier
 * callbacks already showed, and ignores them; kind 3 logs a failed channel-list subscription of
 * the media URL templates; kind 6 logs a failed load of a recently-watched card's channel EPG.
 */
class ActionDispatcher(private val kind: Int) : io.reactivex.rxjava3.functions.Consumer<Any> {
    override fun accept(value: Any) {
        when (kind) {
            3 -> EventHub.getInstance().error("MediaUrlBuilder", "Channel list changes failed: $value")
            6 -> EventHub.getInstance().error("RecentlyWatchedPresenter", "Channel EPG load failed: $value")
        }
    }
}
