/*
 * Runs the block while holding the shared lock, then records either its result in the collection
 * or its Throwable in the reference. Afterwards it signals the condition that runOnPoolBlocking
 * waits on.
 */
package com.symerex.client.util

import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.Lock
import kotlin.concurrent.withLock

internal class LockedBlockingTask<T>(
    private val lock: Lock,
    private val block: () -> T,
    private val resultContainer: MutableCollection<T>,
    private val throwable: AtomicReference<Throwable?>,
    private val condition: Condition
) : Runnable {

    override fun run() {
        lock.withLock {
            try {
                resultContainer.add(block())
            } catch (t: Throwable) {
                throwable.set(t)
            }
            // Sent in both outcomes while the lock is still held, so the waiter wakes only after
            // this task releases the lock.
            condition.signal()
        }
    }
}
