package com.symerex.client.connect.core.models

import kotlin.jvm.internal.Ref

/**
 * Starts a generator's shared counter: sets it to [start] and supplies it as the state.
 */
class IntRefSupplier(private val counter: Ref.IntRef, private val start: Int) : io.reactivex.rxjava3.functions.Supplier<Ref.IntRef> {
    override fun get(): Ref.IntRef {
        counter.element = start
        return counter
    }
}
