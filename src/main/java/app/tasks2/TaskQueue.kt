/*
 * Runs queued tasks one at a time from the head. Each started task gets a TaskQueueCallback whose
 * onDone calls runNext, skippable tasks are dropped without running, and onEmpty fires whenever no
 * task remains.
 */
package app.tasks2

import com.symerex.client.connect.core.log.EventHub
import kotlin.Unit
import java.util.LinkedList

class TaskQueue {
    val tasks = LinkedList<Task>()

    // invokes when the queue runs empty
    var onEmpty: (() -> Unit)? = null

    fun runNext(){
        val nextTask = tasks.pollFirst()
        EventHub.getInstance().debug("DevDebug", "runNextTask(): $nextTask")

        if(nextTask == null){
            onEmpty?.invoke()
            return
        }

        if(nextTask.canSkip()){
            runNext()
        }
        else{
            nextTask.completionCallback = TaskQueueCallback(this)
            nextTask.run()
        }
    }
}
