package androidx.media3.exoplayer

import com.symerex.client.connect.core.location.LocationChecker
import com.symerex.client.connect.core.log.EventHub
import rx.functions.Action1

/**
 * Shared callback; [selector] picks which use of the captured [target] a call is routed to.
 */
class MultiCallbackAdapter(val target: Any?, val selector: Int) : Action1<Any?> {
    override fun call(value: Any?) {
        when (selector) {
            // The location expiry timer fired: updates stop and the pending request gets no
            // location.
            2 -> {
                val checker = target as LocationChecker
                EventHub.getInstance().info("LocationChecker", "Location refresh expiry timer triggered")
                val listener = checker.locationListener
                checker.stopLocationUpdates()
                if (listener != null && !listener.subscriber.isUnsubscribed) {
                    listener.subscriber.onSuccess(null)
                }
            }
            // A playback start or stop of the media session failed: its state machine reports the error.
            3 -> app.session.ActionDispatcher(0, target, value).call()
            else -> throw IllegalStateException("MultiCallbackAdapter call $selector")
        }
    }
}
