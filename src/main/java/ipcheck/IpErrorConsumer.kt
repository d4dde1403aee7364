/*
 * Handles a failed IP lookup by logging the error at debug level and passing it to the Completable
 * emitter as its error.
 */
package ipcheck

import com.symerex.client.connect.core.log.EventHub
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.functions.Consumer

class IpErrorConsumer<T>(private val emitter: CompletableEmitter) : Consumer<Any> {
    override fun accept(error: Any) {
        // A value that is not a Throwable throws ClassCastException here, before anything is
        // logged.
        error as Throwable
        EventHub.getInstance().debug("EchoIPChecker", error.toString())
        emitter.onError(error)
    }
}
