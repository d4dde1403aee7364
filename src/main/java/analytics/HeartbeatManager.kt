/*
 * Counts start and stop callers so that a single repeating heartbeat runs while any caller is
 * active and reporting is enabled. The first start records startTime and subscribes to a
 * sixty-second interval whose first tick comes at once; each tick goes to HeartbeatConsumer, which
 * reads startTime back from this manager. The last stop publishes one final heartbeat with the
 * same start time, disposes the subscription and stops the event manager's handlers. Both methods
 * are synchronized, so the count and the observer change together.
 */
package analytics

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.session.HeartbeatEvent
import com.symerex.client.connect.core.recording.HeartbeatRecordingsHandler
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.observers.LambdaObserver
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Observable
import manager.EventManagerBase
import java.util.concurrent.TimeUnit

class HeartbeatManager {

    internal var heartbeatObserver: LambdaObserver<*>? = null
    internal var subscriberCount = 0
    internal var startTime: Long = 0

    @Synchronized
    fun start() {
        // The postfix increment runs only when reporting is enabled, because && skips it
        // otherwise. Its old value 0 marks the first caller: three starts leave the count at 3,
        // and only the first of them subscribes.
        if (ClientUtils.isRetaReportingEnabled() && subscriberCount++ == 0) { // start first time
            startTime = TimeUtils.currentTimeMillis()
            heartbeatObserver = Observable.interval(0L, 60L, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((HeartbeatConsumer(this)), HeartbeatRecordingsHandler.errorHandler, Functions.EMPTY_ACTION) as io.reactivex.rxjava3.internal.observers.LambdaObserver<*>
        }
    }

    @Synchronized
    fun stop() {
        if (subscriberCount == 0) {
            return // already stopped
        }
        // The prefix decrement reaches 0 only for the caller that balances the first start.
        // Earlier stops just lower the count.
        if (ClientUtils.isRetaReportingEnabled() && --subscriberCount == 0) { //last subscriber
            EventHub.getInstance().publish(HeartbeatEvent(startTime))
            if(heartbeatObserver != null && !heartbeatObserver!!.isDisposed) heartbeatObserver!!.dispose()
            if (EventManagerBase.isInitialized()) {
                val manager = EventManagerBase.getInstance()
                try {
                    for (handler in manager.handlers) {
                        (handler as manager.EventHandler).stop()
                    }
                } catch (e: Exception) {
                    manager.logger?.error("RetaSDK", "Exception ::", e)
                }
            }
        }
    }
}
