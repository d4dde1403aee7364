/*
 * Checks that a newly posted status-bar notification moves the shared notification helper from
 * NONE to UNREAD. The helper comes from the app's dependencies, and NotificationService is built
 * and connected before any notification exists.
 */
package com.symerex.client.connect.tv.notification

import android.app.Notification
import android.os.Process
import android.service.notification.StatusBarNotification
import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.notification.NotificationHelper.NotificationState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsJobTest {

    @Test
    fun aNewNotificationMarksTheNotificationTabUnread() {
        val helper = (AppManager.appDependencies as ConnectComponentImpl).appDependencies.notificationHelperProvider.get()
        val service = Robolectric.buildService(NotificationService::class.java).create().get()
        service.onListenerConnected()
        assertEquals(NotificationState.NONE, helper.notificationState)

        val sbn = StatusBarNotification("com.example", "com.example", 1, null, Process.myUid(), 0, 0,
            Notification(), Process.myUserHandle(), System.currentTimeMillis())
        // The notification goes into the shadow's active list before onNotificationPosted, so the
        // service's active notifications include it when the callback runs.
        shadowOf(service).addActiveNotification(sbn)
        service.onNotificationPosted(sbn, null)
        assertEquals(NotificationState.UNREAD, helper.notificationState)
    }
}
