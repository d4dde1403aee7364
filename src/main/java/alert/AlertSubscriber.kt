/*
 * Bridges the emergency alert screen to RxJava: when a subscriber arrives, the renderer is given
 * the channel, the alert id and a callback object, and is then pushed as a UI fragment through the
 * service's player, cast to FragmentNavigator. The renderer later reports back through that
 * callback. Dismissal completes the stream with no item. Force-tune emits the channel and then
 * completes.
 */
package alert

import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.tv.FragmentNavigator
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

class AlertSubscriber (private val navigator: EasAlertService, private val renderer: EanAlertRenderer, private val channel: EpgChannel?, private val alertId: String) : ObservableOnSubscribe<Any> {
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        EventHub.getInstance().debug("EANAlertRenderer", "Channel : $channel")
        renderer.setCurrentChannel(channel)
        renderer.setAlertId(alertId)
        // The callback lives only in the renderer, so each subscription replaces the previous one.
        // Nothing is emitted until the user or the timer acts.
        renderer.setAlertEmitter(object : EanAlertRenderer.AlertEmitter {
            override fun onComplete() {
                emitter.onComplete()
            }

            override fun onSuccess(channel: EpgChannel) {
                emitter.onNext(channel)
                emitter.onComplete()
            }
        })
        (navigator.player as FragmentNavigator).pushUIFragment(renderer, true)
    }
}
