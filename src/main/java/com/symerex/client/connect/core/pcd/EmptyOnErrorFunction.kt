package com.symerex.client.connect.core.pcd

import io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty
import io.reactivex.rxjava3.functions.Function as FunctionBase

/**
 * Drops a failed section rather than failing the whole screen.
 */
object EmptyOnErrorFunction : FunctionBase<Throwable, Any> {

    override fun apply(t: Throwable): Any {
        return ObservableEmpty.INSTANCE
    }

}
