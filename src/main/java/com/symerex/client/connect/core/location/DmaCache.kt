package com.symerex.client.connect.core.location

import rx.Observable
import rx.subjects.BehaviorSubject

/** Holds the latest DMA name; [observable] gives it now and on every change. */
class DmaCache {
    private val subject = BehaviorSubject.create<String?>()

    val observable: Observable<String?>
        get() = subject.asObservable().distinctUntilChanged()

    /** The latest DMA name; null before any was put. */
    val value: String?
        get() = subject.value

    fun put(dma: String?) {
        subject.onNext(dma)
    }
}
