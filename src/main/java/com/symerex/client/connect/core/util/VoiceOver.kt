/*
 * Sends spoken-feedback announcements through the system AccessibilityManager, with delayed ones
 * posted on the main looper. A system property read once at construction can switch announcements
 * off. Otherwise they follow whether accessibility is currently enabled. isTalkBackEnabled
 * additionally requires an enabled spoken-feedback service whose id contains talkback, ignoring
 * case.
 */
package com.symerex.client.connect.core.util

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import com.symerex.client.connect.core.log.EventHub
import rx.Observable

class VoiceOver(context: Context) {

    internal val accessibilityManager: AccessibilityManager =
        context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Reads the property by reflection through SystemProperties.get. Any failure is logged and
     * leaves the value null, which counts as not disabled. Only DISABLE, in any letter case, turns
     * announcements off.
     */
    private val disabledByProperty: Boolean = run {
        var value: String? = null

        try {
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getDeclaredMethod("get", String::class.java)

            value = get.invoke(null, "debug.symerex.accessibility") as String?
        } catch (e: Exception) {
            EventHub.getInstance().error("e", "Error reading system property: {}", e)
        }

        EventHub.getInstance().debug("e", "Read system property: {} value: {}", "debug.symerex.accessibility", value)

        "DISABLE".equals(value, true)
    }

    /**
     * Checked on every read, so accessibility being switched on or off later takes effect without
     * recreating this object.
     */
    val isAnnounceEnabled: Boolean
        get() {
            return (!disabledByProperty && accessibilityManager.isEnabled)
        }

    // Get the talkback accessibility service.
    private val services: List<AccessibilityServiceInfo>
        get() = Observable.from(accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN))
            .filter { service -> service.id.contains("talkback", true) }
            .toList()
            .toBlocking()
            .first()

    /**
     * Each read rebuilds the service list with a blocking RxJava query on the calling thread.
     */
    val isTalkBackEnabled: Boolean
        get() = isAnnounceEnabled &&
                services.isNotEmpty()

    /**
     * The enabled check runs when posting and again inside announce once the delay ends, so a
     * change in between is respected.
     */
    fun announceDelayed(delayMillis: Long, message: String) {
        if (isAnnounceEnabled) {
            handler.postDelayed(
                    Runnable {
                        announce(message)
                    },
                    delayMillis
            )
        }
    }

    fun announce(message: String) {
        if (isAnnounceEnabled) {
            // Generate an AccessibilityEvent and dispatch it
            val event = AccessibilityEvent.obtain()
            // The event carries the message as its text, with the announcement type, and is sent
            // straight through the accessibility manager.
            event.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
            event.text.add(message)
            accessibilityManager.sendAccessibilityEvent(event)
        }
    }
}
