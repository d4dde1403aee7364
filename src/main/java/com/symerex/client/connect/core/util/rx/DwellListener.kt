package com.symerex.client.connect.core.util.rx

import rx.Observable
import rx.subjects.BehaviorSubject

/** Holds a value; its observers get the current value on subscribing and each value set after. */
class DwellListener<T>(initial: T) {
    private val subject = BehaviorSubject.create(initial)

    val value: T
        get() = subject.value

    val observable: Observable<T>
        get() = subject.asObservable()

    fun set(value: T) {
        subject.onNext(value)
    }
}
