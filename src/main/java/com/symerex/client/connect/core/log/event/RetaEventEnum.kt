/*
 * Maps each analytics event to the name string sent with it and a flag marking heartbeat events.
 * Both properties are @JvmField, so Java callers read them as plain fields rather than through
 * getters. HEARTBEAT is the only entry that sets the flag; every other entry takes the false
 * default.
 */
package com.symerex.client.connect.core.log.event

/**
 * eventName is the text that goes out, so renaming a constant is harmless but editing a string
 * changes what gets reported.
 */
enum class RetaEventEnum(@JvmField val eventName: String, @JvmField val heartBeat: Boolean = false) {
    PLAYBACK_ENDED("Playback Ended"),
    APP_LAUNCHED("App Launched"),
    ERROR_EVENT("Error"),
    HEARTBEAT("Heartbeat", true),
    PROGRAM_ENDED("Program Ended"),
    BLACKOUT_SHOWN("Blackout Shown"),
    PLAYBACK_STARTED("Playback Started"),
    SCHEDULED_RECORDING("Scheduled Recording"),
    CANCELLED_RECORDING("Cancelled Recording"),
    DELETED_RECORDING("Deleted Recording"),
    UPDATED_RECORDING("Updated Recording"),
    FILTER_APPLIED("Filter Applied"),
    PARENTAL_CONTROLS_UPDATED("Parental Controls Updated"),
    EMERGENCY_ALERT_SHOWN("Emergency Alert Shown"),
    VIEWED_SCREEN("Viewed Screen"),
    FAVORITE_CHANNEL("Favorite Channel"),
    FAVORITE_MODE("Favorite Mode"),
    SIGNED_IN("Signed In"),
    SIGNED_OUT("Signed Out"),
    UPGRADE_STARTED("Upgrade Started"),
    UPGRADE_FINISHED("Upgrade Finished"),
    PIN_ENTERED("PIN Entered"),
    VID_SELECTED("VID Selected"),
    /**
     * The two OTT entries spell "Ott" and "OTT" differently, and anything that matches on
     * eventName must use the exact string.
     */
    SELECTED_OTT_PLATFORM("Selected Ott Platform"),
    CLICKED_OTT_PLATFORM("Clicked OTT Platform"),
    SELECTED_SEARCH_RESULT("Selected Search Result"),
    SEARCHED_FOR_CONTENT("Searched for Content"),
    LOCATION_CHECK("Location Check"),
    /**
     * The DEV_ prefix appears only in the constant name, and the event name has no such prefix.
     */
    DEV_STARTUP_PERFORMANCE("Startup Performance"),
    DEV_PLAYBACK_PERFORMANCE("Playback Performance"),
    DEV_TASK_PERFORMANCE("Task Performance"),
    EXIT_VIEWED_SCREEN("Exit Viewed Screen"),
    /**
     * The HPT names have no spaces, unlike most other entries.
     */
    HPT_VIEW_EVENT("HPTViewEvent"),
    HPT_CLICK_EVENT("HPTClickEvent"),
    HPT_ERROR_EVENT("HPTErrorEvent"),
    HPT_PLAYBACK_EVENT("HPTPlaybackEvent"),
    THIRD_PARTY_APP_LAUNCH_CLICK("Third Party App Launch Click"),
    CACHE_BUSTER("Cache Buster"),
    THIRD_PARTY_APP_USAGE_LOGS("ThirdPartyApp Usage Logs"),
    HPT_SUCCESS_EVENT("HPTSuccessEvent"),
    MULTIVIEW_PERFORMANCE_EVENT("Multiview Performance"),
    SSL_CERTIFICATE_ERROR_EVENT("SSL Certificate Error Event"),
}
