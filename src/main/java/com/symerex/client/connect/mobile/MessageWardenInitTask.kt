/*
 * Installs a new MessageWarden as MobileAppManager's shared instance, replacing any earlier one.
 */
package com.symerex.client.connect.mobile

import com.symerex.client.connect.core.AppManagerTasks.BaseTask

class MessageWardenInitTask : BaseTask() {
    override fun perform() {
        MobileAppManager.messageWarden = MessageWarden()
    }
}
