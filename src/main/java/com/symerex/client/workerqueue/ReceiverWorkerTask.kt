/*
 * Worker task that passes itself to its block and returns the block's result.
 */
package com.symerex.client.workerqueue

class ReceiverWorkerTask(queue: WorkerQueue, private val block: (WorkerQueue.WorkerTask<Any?>) -> Any?) :
  WorkerQueue.WorkerTask<Any?>(queue) {

  override fun compute(): Any? {
    return block(this)
  }
}
