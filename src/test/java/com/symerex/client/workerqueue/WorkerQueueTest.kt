/*
 * Exercises WorkerQueue tasks whose bodies run on the queue's own thread, named after the queue. A
 * pending task accepts extra callbacks and rejects a second submission. Once it has run, it is
 * neither underway nor open to callbacks. A cancelled task reports through its cancel callback,
 * and runSync works only on the worker thread.
 */
package com.symerex.client.workerqueue

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class WorkerQueueTest {

    private val queue = WorkerQueue("test")

    private fun task() = object : WorkerQueue.WorkerTaskWithArg<Int, String>(queue) {
        override fun taskBody(arg: Int) = "r$arg on ${Thread.currentThread().name}"
    }

    @Test
    fun runsOnTheWorkerThreadAndRejectsADoubleSchedule() {
        val t = task()
        val done = CountDownLatch(2)
        val results = ArrayList<String>()
        // Argument 1 runs after 200 ms. That leaves time to add a second callback and try a second
        // submission while the task is still pending.
        t.scheduleOnQueue(1, 200, TimeUnit.MILLISECONDS, { synchronized(results) { results.add(it) }; done.countDown() })
        assertTrue(t.addCallback({ r: String -> synchronized(results) { results.add(r) }; done.countDown() }))
        assertTrue(runCatching { t.submitToQueue(2, { _: String -> }) }.exceptionOrNull() is IllegalStateException)

        assertTrue(done.await(5, TimeUnit.SECONDS))
        // Both callbacks got the result for argument 1, produced on the thread named test.
        assertEquals(listOf("r1 on test", "r1 on test"), results)
        assertFalse(t.isUnderwayOrScheduled())
        assertFalse(t.addCallback({ _: String -> }))
    }

    @Test
    fun cancelReportsCancelledAndRunSyncNeedsTheWorkerThread() {
        val t = task()
        val cancelled = CountDownLatch(1)
        // The hour's delay keeps the task pending so the cancel wins, and the first callback fails
        // the test if the body ever runs.
        t.scheduleOnQueue(1, 1, TimeUnit.HOURS, { throw AssertionError("ran") }, { cancelled.countDown() })
        assertTrue(t.tryToCancel())
        assertFalse(t.tryToCancel())
        assertTrue(cancelled.await(5, TimeUnit.SECONDS))

        // Called from the test thread, runSync throws. Submitted through queue.executor, it
        // returns the body's result.
        assertTrue(runCatching { t.runSync(3) }.exceptionOrNull() is IllegalThreadStateException)
        assertEquals("r4 on test", queue.executor.submit<String> { t.runSync(4) }.get(5, TimeUnit.SECONDS))
    }
}
