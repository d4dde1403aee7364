/*
 * Handles a successful IP lookup: it stores the response's address on the shared EchoIpChecker,
 * logs it and completes the emitter so the check finishes.
 */
package ipcheck

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.rest.data.WhatIsMyIpApiResponse
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.functions.Consumer

class IpResponseConsumer<T>(private val checker: EchoIpChecker, private val emitter: CompletableEmitter) : Consumer<Any> {
        override fun accept(response: Any) {
            // Any other response type throws ClassCastException, so nothing is stored and the
            // emitter is not completed.
            response as WhatIsMyIpApiResponse
            checker.ipAddress = response.ipAddress
            EventHub.getInstance().debug("EchoIPChecker", "IP Address: " + checker.ipAddress)
            emitter.onComplete()
        }
    }
