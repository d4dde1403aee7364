/*
 * Appends each accepted ContentData to the caller's list, then emits it through the given emitter.
 */
package com.symerex.client.connect.core.datasources

import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.core.ObservableEmitter

class ContentCollector<T>(@JvmField val collected: MutableList<ContentData>, emitter: ObservableEmitter<ContentData>) : Consumer<Any> {
    @JvmField
    val emitter: ObservableEmitter<ContentData>

    init {
        this.emitter = emitter
    }

    override fun accept(t: Any) {
        // A value that is not ContentData throws here, so nothing is stored or emitted.
        collected.add(t as ContentData)
        emitter.onNext(t)
    }
}
