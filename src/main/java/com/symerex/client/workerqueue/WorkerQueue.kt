/*
 * Runs tasks on a single named worker thread, with an optional delay, and reports each outcome
 * through callbacks that are themselves submitted to that same thread. WorkerTaskWithArg holds all
 * the state: a lock held while the body runs, the pending Future, a run counter and the callback
 * list. WorkerTask fixes the argument to Unit and delegates to it. Scheduling registers a
 * callback, increments the counter and gives run that value, so a run that was cancelled or
 * replaced can detect it and return.
 */
package com.symerex.client.workerqueue

import java.util.ArrayList
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class WorkerQueue(name: String) {
  /**
   * Every scheduled run and every callback executes on this one thread, so they never overlap.
   */
  val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { runnable -> WorkerThread(runnable, name) }

  /**
   * assertOnWorkerThread only tests for this type, so a WorkerThread belonging to any queue passes
   * that check.
   */
  inner class WorkerThread(runnable: Runnable, name: String) : Thread(runnable, name)

  /** A task on this queue that computes [body]. */
  fun <RESULT> createFunctionTask(body: () -> RESULT): WorkerTask<RESULT> = object : WorkerTask<RESULT>(this)
  {
    override fun compute(): RESULT = body()
  }

  /** A task on this queue whose [body] receives the task itself, e.g. to reschedule it. */
  fun createReceiverTask(body: (WorkerTask<Unit>) -> Unit): WorkerTask<Unit> = object : WorkerTask<Unit>(this)
  {
    // Here this is the anonymous WorkerTask, so body can call scheduleOnQueue on it to repeat
    // itself.
    override fun compute() = body(this)
  }

  abstract class WorkerTask<out RESULT>(queue: WorkerQueue)
  {
    /**
     * All scheduling state lives in this inner task, and the WorkerTask methods forward to it with
     * Unit as the argument.
     */
    val task = object : WorkerTaskWithArg<Unit,RESULT>(queue)
    {
      override fun taskBody(arg: Unit): RESULT
      {
        return compute()
      }
    }

    fun scheduleOnQueue(delay: Long, timeUnit: TimeUnit, onComplete: (RESULT) -> Unit = {}, onCancelled: () -> Unit = {})
    {
      task.scheduleOnQueue(Unit, delay, timeUnit, onComplete, onCancelled)
    }

    /**
     * This overload takes a lambda that ignores the result; the inner overload wraps it and
     * schedules it with zero delay.
     */
    fun submitToQueue(onComplete: () -> Unit, onCancelled: () -> Unit = {}): Unit = task.submitToQueue(Unit, onComplete, onCancelled)

    fun submitToQueue(onComplete: (RESULT) -> Unit, onCancelled: () -> Unit = {}): Unit = task.submitToQueue(Unit, onComplete, onCancelled)

    fun addCallback(onComplete: (RESULT) -> Unit, onCancelled: () -> Unit = {}): Boolean = task.addCallback({ result -> onComplete(result) }, onCancelled)

    abstract fun compute(): RESULT
  }

  data class CallbackPair<RESULT : Any?>(val onResult: (RESULT) -> Unit, val onCancelled: () -> Unit)

  abstract class WorkerTaskWithArg<ARG : Any?, out RESULT : Any?>(private val queue: WorkerQueue)  {
    /**
     * Guarded by its own monitor rather than taskLock, so addCallback can run on any thread while
     * the body holds taskLock.
     */
    private val callbacks: MutableList<CallbackPair<RESULT>> = ArrayList()

    /**
     * run holds this lock while the body executes. Because the lock is reentrant, the body can
     * reschedule its own task from the worker thread.
     */
    private val taskLock = ReentrantLock()
    /**
     * Non-null from scheduling until run starts or a cancel succeeds; a non-null value is what
     * marks the task as scheduled.
     */
    private var futureTask: Future<*>? = null
    /**
     * Worked example: the task is scheduled as 1, then cancelled and rescheduled as 2. If run(1)
     * still reaches its check, it finds 2 and does nothing.
     */
    private var scheduledCount = 0

    private fun assertOnWorkerThread() {
      if (Thread.currentThread() !is WorkerThread) {
        throw IllegalThreadStateException("Must call from worker thread")
      }
    }

    private fun <A: Any?> assertTaskNotUnderwayOrScheduledAndThen(action: () -> A): A {
      // This fails only when another thread holds the lock, which means the body is running
      // elsewhere.
      if (!taskLock.tryLock()) {
        throw IllegalStateException("tried to schedule task instance that is already underway. cancel it first.")
      }
      try {
        if (null != futureTask) {throw IllegalStateException("tried to schedule task instance that is already scheduled. cancel it first.")}
        return action()
      } finally {
        taskLock.unlock()
      }
    }

    private fun Lock.tryLock(action: () -> Unit): Boolean {
      if (tryLock()) {
        try {
          action()
          return true
        }
        finally {
          unlock()
        }
      }
      return false
    }

    private fun run(index: Int, arg: ARG) {
      assertOnWorkerThread()
      val pending = ArrayList<CallbackPair<RESULT>>()
      // If the body throws, every pending callback gets onCancelled instead, and the exception is
      // rethrown into the executor's Future.
      val result = try {
        taskLock.withLock {
          // a stale run (rescheduled or cancelled meanwhile) does nothing
          if (index != scheduledCount || futureTask == null) {
            return
          }
          // Cleared before the body runs, so the body may schedule this task again.
          futureTask = null
          synchronized(callbacks) {
            pending.addAll(callbacks)
            callbacks.clear()
          }
          try {
            taskBody(arg)
          } finally {
            // callbacks added while the body ran belong to this run unless the body rescheduled
            if (null == futureTask) {
              synchronized(callbacks) {
                pending.addAll(callbacks)
                callbacks.clear()
              }
            }
          }
        }
      } catch (e: Throwable) {
        pending.forEach {
          callback ->
          queue.executor.submit(Runnable(callback.onCancelled))
        }
        throw e
      }

      // Callbacks fire for every result, null included.
      pending.forEach {
        callback ->
        queue.executor.submit(Runnable { callback.onResult(result) })
      }
    }

    fun addCallback(onResult: (RESULT) -> Unit, onCancelled: () -> Unit = {}): Boolean =
    synchronized(callbacks) {
      // Once the task has run and was not rescheduled, the callback is refused and the caller gets
      // false.
      if (isUnderwayOrScheduled()) {
        callbacks.add(CallbackPair(onResult, onCancelled))
        true
      } else {
        false
      }
    }

    fun isUnderwayOrScheduled(): Boolean {
      // a lock held elsewhere means the task body is running
      var underwayOrScheduled = true
      // If tryLock fails, the body is running on another thread and the result stays true.
      taskLock.tryLock {
        underwayOrScheduled = null != futureTask
      }
      return underwayOrScheduled
    }

    abstract fun taskBody(arg: ARG): RESULT

    /**
     * Runs the body at once on the worker thread, and only if nothing is scheduled. Incrementing
     * scheduledCount invalidates any older run.
     */
    fun runSync(arg: ARG): RESULT = assertTaskNotUnderwayOrScheduledAndThen {
      assertOnWorkerThread()
      val result = taskLock.withLock {
        ++scheduledCount
        taskBody(arg)
      }
      synchronized(callbacks) {
        callbacks.forEach {
          callback ->
          queue.executor.submit(Runnable { callback.onResult(result) })
        }
        callbacks.clear()
      }
      result
    }

    fun scheduleOnQueue(arg: ARG, delay: Long, timeUnit: TimeUnit, onComplete: (RESULT) -> Unit = {}, onCancelled: () -> Unit = {}) {
      // Holding this monitor makes adding onComplete and creating the Future one step as
      // addCallback sees it.
      synchronized(callbacks) {
        assertTaskNotUnderwayOrScheduledAndThen {
          callbacks.add(CallbackPair(onComplete, onCancelled))
          val count = ++scheduledCount
          futureTask = queue.executor.schedule(Runnable { run(count, arg) }, delay, timeUnit)
        }
      }
    }

    fun submitToQueue(arg: ARG, onComplete: () -> Unit = {}, onCancelled: () -> Unit = {}): Unit = submitToQueue(arg, { _ -> onComplete() }, onCancelled)

    /**
     * Returns false without waiting if the body is running on another thread, if nothing is
     * scheduled, or if cancel(false) fails because the run has started.
     */
    fun tryToCancel(): Boolean {
      var cancelled = false
      taskLock.tryLock {
        if (futureTask?.cancel(false) == true) {
          futureTask = null

          synchronized(callbacks) {
            callbacks.forEach {
              callback ->
              queue.executor.submit(Runnable(callback.onCancelled))
            }
            callbacks.clear()
          }
          cancelled = true
        }
      }
      return cancelled
    }

    fun submitToQueue(arg: ARG, onComplete: (RESULT) -> Unit = {}, onCancelled: () -> Unit = {}): Unit = scheduleOnQueue(arg, 0L, TimeUnit.SECONDS, onComplete, onCancelled)

    fun addCallback(onComplete: () -> Unit, onCancelled: () -> Unit = {}): Boolean = addCallback({ _ -> onComplete() }, onCancelled)
  }
}
