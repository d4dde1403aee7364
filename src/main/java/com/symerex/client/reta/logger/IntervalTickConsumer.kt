package com.symerex.client.reta.logger

import io.reactivex.rxjava3.functions.Consumer

class IntervalTickConsumer<T : Any>(private val logger: NetworkLogger) : Consumer<T> {
    /**
     * Each timer tick triggers a stored-message publish, which does nothing if the store is empty
     * or a publish job is already active.
     */
    override fun accept(t: T) {
        // The timer value itself is not needed.
        (t as Number).toLong()
        logger.publishStoredMessages()
    }
}
