/*
 * Wraps a Kotlin function as an RxJava 1 Func1 so InitMediaTask can pass it to flatMapCompletable;
 * call forwards its argument unchanged.
 */
package com.symerex.client.connect.core.sequencer.tasks

import rx.Completable
import rx.functions.Func1

@Suppress("NAME_SHADOWING")
class FunctionCallAdapter(val function: Function1<Any?, Completable>) : Func1<Any?, Completable> {
    override fun call(it: Any?): Completable {
        return this.function.invoke(it)
    }
}
