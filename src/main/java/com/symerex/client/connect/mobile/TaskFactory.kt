package com.symerex.client.connect.mobile

import com.symerex.client.connect.core.AppManagerTasks.BaseTask
import com.symerex.client.connect.core.AppManagerTasks.ParallelTasks
import com.symerex.client.connect.core.AppManagerTasks.SequentialTasks

/**
 * Wraps the given tasks in a [ParallelTasks] group.
 */
fun createTask(vararg tasks: BaseTask): ParallelTasks {
    // The array is spread into the vararg constructor; an empty call gives an empty group.
    return ParallelTasks(*tasks)
}

/**
 * Wraps the given tasks in a [SequentialTasks] group.
 */
fun createTaskList(vararg tasks: BaseTask): SequentialTasks {
    // The list keeps the argument order, which is the order the tasks run in.
    return SequentialTasks(tasks.toList())
}
