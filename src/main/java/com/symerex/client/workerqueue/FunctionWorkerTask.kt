/*
 * Worker task whose computed result is whatever the given block returns.
 */
package com.symerex.client.workerqueue

class FunctionWorkerTask(queue: WorkerQueue, private val block: () -> Any) :
  WorkerQueue.WorkerTask<Any?>(queue) {

  override fun compute(): Any? {
    return block()
  }
}
