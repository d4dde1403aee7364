/*
 * Advances its queue whenever the task it is attached to finishes.
 */
package app.tasks2

class TaskQueueCallback(val queue: TaskQueue) : Task.Callback2 {
    override fun onDone() {
        queue.runNext()
    }
}
