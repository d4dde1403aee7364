package com.symerex.client.connect.core.datasources

class ErrorForwarder<T>(@JvmField val emitter: li.o_2<ContentData>) : ni.f_2<Throwable> {

    /**
     * Any error from the upstream is passed to the emitter, which ends that stream.
     */
    override fun accept(t: Throwable) {
        emitter.onError(t)
    }
}
