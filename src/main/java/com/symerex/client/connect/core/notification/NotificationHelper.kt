package com.symerex.client.connect.core.notification

import android.service.notification.StatusBarNotification
import com.symerex.client.connect.core.util.AppPreferences
import rx.Observable
import rx.subjects.BehaviorSubject

/**
 * Keeps the state of the TV notifications for the menu's notification tab: none, new since the
 * user last opened the panel (UNREAD), present but already seen (DISCOVERED), or just seen (SEEN).
 */
class NotificationHelper(val preferences: AppPreferences) {

    enum class NotificationState {
        NONE, DISCOVERED, UNREAD, SEEN
    }

    /** When the user last opened the notification panel, in wall-clock milliseconds. */
    var lastSeenTimestamp: Long = preferences.prefs.getLong("last_seen_notification_timestamp", 0L)

    var notificationState = NotificationState.NONE
        private set

    private val stateSubject = BehaviorSubject.create(NotificationState.NONE)

    /** The current state and every later change. */
    val notificationStateObservable: Observable<NotificationState> = stateSubject.asObservable()

    fun setState(state: NotificationState) {
        notificationState = state
        stateSubject.onNext(state)
    }

    /** Works out the state from the notifications active now. */
    fun updateActiveNotifications(notifications: Array<StatusBarNotification>?) {
        setState(
            when {
                notifications.isNullOrEmpty() -> NotificationState.NONE
                notifications.any { it.postTime > lastSeenTimestamp } -> NotificationState.UNREAD
                else -> NotificationState.DISCOVERED
            }
        )
    }
}
