/*
 * Publishes a heartbeat event that carries the manager's start time on every tick of the interval
 * stream, and ignores the tick number itself.
 */
package analytics

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.session.HeartbeatEvent
import io.reactivex.rxjava3.functions.Consumer

class HeartbeatConsumer(private val manager: HeartbeatManager) : Consumer<Long> {

    override fun accept(aLong: Long) {
        EventHub.getInstance().publish(HeartbeatEvent(manager.startTime))
    }
}
