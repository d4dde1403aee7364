/*
 * Maps any throwable to the shared empty Observable, so an error ends that source silently instead
 * of reaching the subscriber.
 */
package com.symerex.client.connect.core.pcd

import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty
import io.reactivex.rxjava3.functions.Function

object EmptyOnErrorFunction : Function<Throwable, ObservableSource<Nothing>> {

    override fun apply(t: Throwable): ObservableSource<Nothing> {
        @Suppress("UNCHECKED_CAST")
        return ObservableEmpty.INSTANCE as ObservableSource<Nothing>
    }

}
