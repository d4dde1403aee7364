/*
 * On non-TV devices sets a PlaybackCheckProvider as LogConstants.loginProvider; on TV the provider
 * already there is left as it is.
 */
package com.symerex.client.connect.mobile

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.AppManagerTasks.BaseTask
import com.symerex.client.connect.mobile.playback.PlaybackCheckProvider
import app.login.LogConstants

class PlaybackInitTask : BaseTask() {
    override fun perform() {
        if (!AppManager.isTv()) {
            LogConstants.loginProvider = PlaybackCheckProvider()
        }
    }
}
