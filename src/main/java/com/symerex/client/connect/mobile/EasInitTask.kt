/*
 * Registers an EAS lifecycle observer, backed by a new MobileEASController, with the app
 * lifecycle, but only on non-TV devices.
 */
package com.symerex.client.connect.mobile

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.AppManagerTasks.BaseTask
import com.symerex.client.connect.mobile.eas.MobileEASController
import app.eas.EasLifecycleObserver

class EasInitTask : BaseTask() {
    override fun perform() {
        if (!AppManager.isTv()) {
            AppManager.lifecycle.addObserver(EasLifecycleObserver(MobileEASController()))
        }
    }
}
