package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.sequencer.task.SequencerTask

/**
 * Last login step: the analytics event context takes the logged-in profile and its in-home state.
 */
class AnalyticsContextTask(context: Context) : SequencerTask(context) {

    override fun execute() {
        val eventContext = EventHub.getInstance().eventContext
        eventContext.setProfileInfo()
        val inHome = (AppManager.appDependencies as ConnectComponentImpl).profileManager.isUserInHome
        eventContext.setInHome(if (inHome) "yes" else "no")
        taskComplete()
    }
}
