/*
 * Clears the disk cache from the component's dependencies as a sequencer step. It then sets a flag
 * shared across the process, and isCompleted reads that flag, so every later check reports the
 * step as done.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import app.connect.component.ConnectComponentImpl

class CacheClearTask(context: Context) : SequencerTask(context) {

    companion object {
        @JvmField
        var cacheCleared: Boolean = false
    }

    override fun isCompleted(): Boolean {
        return cacheCleared
    }

    override fun execute() {
        (AppManager.component as ConnectComponentImpl).appDependencies.diskCacheProvider.get().clear()
        cacheCleared = true
        taskComplete()
    }
}
