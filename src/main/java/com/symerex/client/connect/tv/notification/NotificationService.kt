/*
 * Notification listener that keeps NotificationHelper in sync with the active notifications. After
 * the system connects, and after each relevant post or removal, it pushes the full active set. The
 * connected flag gates every push. On disconnect it asks for a rebind on Android N and later.
 */
package com.symerex.client.connect.tv.notification

import analytics.AnalyticsTracker
import android.content.ComponentName
import android.os.Build
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.notification.NotificationHelper
import app.connect.component.ConnectComponentImpl

class NotificationService : NotificationListenerService() {
    private val notificationHelper: NotificationHelper

    /**
     * Set on connect and cleared on disconnect; callbacks arriving while false are ignored.
     */
    private var connected = false

    init {
        this.notificationHelper =
            (AppManager.appDependencies as ConnectComponentImpl).appDependencies.notificationHelperProvider.get()
    }

    private fun updateNotifications() {
        try {
            if (this.connected) {
                // Sends the whole active set each time, not just the changed notification.
                notificationHelper.updateActiveNotifications(this.getActiveNotifications())
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
            EventHub.getInstance()
                .error("NotificationListener", "Exception in updateNotifications: $e")
        }
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        EventHub.getInstance().debug("NotificationListener", "#onListenerConnected()")
        // Set before the first push because updateNotifications does nothing while disconnected.
        this.connected = true
        this.updateNotifications()
    }

    override fun onListenerDisconnected() {
        EventHub.getInstance().info("NotificationListener", "#onListenerDisconnected()")
        this.connected = false

        // requestRebind exists only from API 24, so older versions request no rebind.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requestRebind(ComponentName(this, NotificationService::class.java))
        }
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?, rankingMap: RankingMap?) {
        // Notifications AnalyticsTracker deems irrelevant trigger neither logging nor an update.
        if (AnalyticsTracker.isRelevantNotification(sbn) && connected) {
            // Only the logging is guarded, so the update still runs if building the log text
            // fails.
            try {
                EventHub.getInstance().info("NotificationListener", "#onNotificationPosted() " + (sbn?.let { it.toString() }))
            } catch (e: Exception) {
                EventHub.getInstance().error("NotificationListener",
                    "Error #onNotificationPosted(): $e")
            }
            this.updateNotifications()
        }
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?, rankingMap: RankingMap?, reason: Int) {
        if (AnalyticsTracker.isRelevantNotification(sbn) && connected) {
            try {
                EventHub.getInstance()
                    .debug("NotificationListener", "#onNotificationRemoved() " + (sbn?.let { it.toString() }))
            } catch (e: Exception) {
                EventHub.getInstance().error("NotificationListener", "Error #onNotificationRemoved(): $e")
            }
            this.updateNotifications()
        }
    }
}
